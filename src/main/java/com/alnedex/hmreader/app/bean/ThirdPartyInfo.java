package com.alnedex.hmreader.app.bean;

/**
 * An account of a third-party platform used to sign in.
 */
public class ThirdPartyInfo {

    public String platformName;

    public String openId;

    public String userName;

    public String accessToken;

    public String avatarUrl;
}
