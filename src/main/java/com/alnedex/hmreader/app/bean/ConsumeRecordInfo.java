package com.alnedex.hmreader.app.bean;

/**
 * One consumption record of the user: what was bought and what it cost.
 */
public class ConsumeRecordInfo {
}
