package com.alnedex.hmreader.app.bean;

/**
 * The province and city level of the device, as the server locates it.
 */
public class ProvinceInfo {
}
