/*
 * Holds the signed-in user's fields. They are public, so code can read and write them directly as
 * well as through the getters and setters, and the full constructor fills every one in a single
 * call. The third-party pair names the sign-in platform and the account name there. The register
 * flag is read through getRegister rather than an is-style getter.
 */
package com.alnedex.hmreader.app.bean;

/**
 * The signed-in user (table USER).
 */
public class User {

    /**
     * Boxed, so it can be left null, unlike the primitive register flag.
     */
    public Long id;

    public String userId;

    public String userName;

    public String phoneNum;

    public String userAvatar;

    public String thirdPartyPlatformName;

    public String thirdPartyUserName;

    /**
     * False when the no-argument constructor is used.
     */
    public boolean register;

    public User() {
    }

    /**
     * Takes every field in declaration order, so arguments of the same String type must be passed
     * in exactly this order.
     */
    public User(Long id, String userId, String userName, String phoneNum, String userAvatar, String thirdPartyPlatformName, String thirdPartyUserName, boolean register) {
        this.id = id;
        this.userId = userId;
        this.userName = userName;
        this.phoneNum = phoneNum;
        this.userAvatar = userAvatar;
        this.thirdPartyPlatformName = thirdPartyPlatformName;
        this.thirdPartyUserName = thirdPartyUserName;
        this.register = register;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getThirdPartyPlatformName() {
        return thirdPartyPlatformName;
    }

    public void setThirdPartyPlatformName(String thirdPartyPlatformName) {
        this.thirdPartyPlatformName = thirdPartyPlatformName;
    }

    public String getThirdPartyUserName() {
        return thirdPartyUserName;
    }

    public void setThirdPartyUserName(String thirdPartyUserName) {
        this.thirdPartyUserName = thirdPartyUserName;
    }

    public boolean getRegister() {
        return register;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

}
