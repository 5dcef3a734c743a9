/*
 * Every field has a setter, but only id can be read back. GuGuRechargeActivity uses the id to ask
 * for the recharge's state, and the carrier details stay inside the object. All values are
 * strings, price included, so nothing is converted here.
 */
package com.iflytek.ggread.mvp.bean;

/**
 * A recharge the server created: its id and the carrier details to complete it (SMS port and
 * message, or a page url).
 */
public class RechargeRecord {

    private String id;
    private String carrier;
    private String type;
    private String price;
    private String port;
    private String message;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
