package com.alnedex.hmreader.app.bean;

/**
 * The result of taking part in an activity.
 */
public class ParticipateInfo {

    public String activityName;
}
