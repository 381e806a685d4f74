/*
 * Plain holder for one failedlocation row, read back by getFailedLocation.
 */
package com.dalnonia.team.helper;

public class FailedLocation {
    public String lat;
    public String lng;
    public String datetime;
    public String battery;
    public String activitytype;
    public String addr;
}
