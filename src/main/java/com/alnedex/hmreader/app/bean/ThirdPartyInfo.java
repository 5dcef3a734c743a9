package com.alnedex.hmreader.app.bean;

/**
 * An account of a third-party platform used to sign in.
 */
public class ThirdPartyInfo {
}
