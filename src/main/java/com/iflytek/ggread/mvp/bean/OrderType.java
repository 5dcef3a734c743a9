/*
 * The price can be set but has no getter here; type and description are the readable parts.
 */
package com.iflytek.ggread.mvp.bean;

import java.io.Serializable;

/**
 * One way to buy a chapter, as the order list returns it: its type code, its price and the text
 * shown to the user. Passed to the purchase screen in an ArrayList extra.
 */
public class OrderType implements Serializable {

    /**
     * A fixed value keeps the serialized list in an intent extra readable across compatible
     * changes to this class.
     */
    private static final long serialVersionUID = 1L;

    private String type;
    private float price;
    private String description;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
