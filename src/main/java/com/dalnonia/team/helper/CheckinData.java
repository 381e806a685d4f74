/*
 * Plain holder for one queued check-in row, filled by DBAccess.getcheckindata in column order.
 */
package com.dalnonia.team.helper;

public class CheckinData {
    public String token;
    public String latitude;
    public String longitude;
    public String currentDateTimeString;
    public String inorout;
    public String base64imgae;
    public String addr;
}
