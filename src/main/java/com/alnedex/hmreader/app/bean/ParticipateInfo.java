/*
 * Holds only the activity name, which has a setter but no getter.
 */
package com.alnedex.hmreader.app.bean;

/**
 * The result of taking part in an activity.
 */
public class ParticipateInfo {

    public String activityName;

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }
}
