/*
 * Values are set once in the constructor and there are no setters. Name, type and id can be read
 * back, while icon is stored with no getter here.
 */
package com.iflytek.ggread.mvp.bean;

/**
 * A listening voice: shown name, icon drawable name, engine type ("local" or "cloud") and the
 * voice id the speech engine takes.
 */
public class Host {

    private String name;
    private String icon;
    private String type;
    private String id;

    public Host(String name, String icon, String type, String id) {
        this.name = name;
        this.icon = icon;
        this.type = type;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }
}
