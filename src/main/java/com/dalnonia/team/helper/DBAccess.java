/*
 * Keeps the app's local state in a SQLite database: a single login row, a single pressed/time row,
 * and queues of check-ins and failed location fixes. Callers write through the set and insert
 * methods, then read queued rows back in batches of up to 100, sorted by their time text. Failed
 * locations read this way are later removed by matching that same time text. The write methods and
 * batch readers catch exceptions, log them and return 0 or whatever was collected so far. Several
 * readers close the database handle, which SQLiteOpenHelper reopens on the next get call.
 */
package com.dalnonia.team.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DBAccess extends SQLiteOpenHelper {

    public static String TAG = "DBAccess";

    public static final String DATABASE_NAME = "deediv.db";

    public DBAccess(Context applicationcontext) {
        // Schema version is fixed at 1 and onUpgrade is empty, so onCreate runs only when the file
        // does not exist yet; changing this number would leave the existing tables unchanged.
        super(applicationcontext, DATABASE_NAME, null, 1);
    }// constructor

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            String query = "";
            // Every column is text and no table has a key, so duplicate rows are accepted; if one
            // statement throws, the exception is logged and the tables after it are not created.
            query = "create TABLE loginuser (token text,cid text,imei text)";
            db.execSQL(query);
            query = "create TABLE clickornot (pressed text,datetime text)";
            db.execSQL(query);
            // Column order here must match the indexes 0 to 5 read in getFailedLocation.
            query = "create TABLE failedlocation (lat text,lng text,datetime text,battery text,activitytype text,addr  text )";
            db.execSQL(query);
            // Column order here must match the indexes 0 to 6 read in getcheckindata.
            query = "create TABLE checkindata (token text,latitude text,longitude text,currentDateTimeString text,inorout text,base64imgae text,addr  text )";
            db.execSQL(query);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    public Integer deleteall() {
        Integer ret = 0;
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            // A where clause of "1" matches every row, and delete returns how many rows it
            // removed; it returns 0 when the call throws.
            ret = database.delete("loginuser", "1", null);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            return ret;
        }
        return ret;
    }

    public long insertuser(JSONObject jsonBody, String imei) {
        long rowInserted = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Clearing first keeps at most one login row, as long as rows are added only here.
            db.delete("loginuser", "1", null);
            ContentValues valuesS = new ContentValues();
            // getString throws when the key is missing; the catch then returns 0, but the delete
            // above has already removed the previous login.
            valuesS.put("token", jsonBody.getString("token"));
            valuesS.put("cid", jsonBody.getString("cid"));
            valuesS.put("imei", imei);
            // insert returns the new row ID, or -1 when SQLite rejects the row.
            rowInserted = db.insert("loginuser", "1", valuesS);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            return rowInserted;
        }
        return rowInserted;
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        String selectQuery = "select * from loginuser";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        // Returns an empty map when no user is stored; otherwise token, cid and imei are read by
        // column position from the first row.
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            user.put("token", cursor.getString(0));
            user.put("cid", cursor.getString(1));
            user.put("imei", cursor.getString(2));
        }
        cursor.close();
        // Closing here means later callers get a freshly opened handle from the helper.
        database.close();
        Log.d(TAG, "Fetching user from Sqlite: " + user.toString());
        return user;
    }

    //checkindata block
    public long setcheckindata(String token, String latitude, String longitude, String currentDateTimeString, String inorout, String base64imgae, List<String> addr) {
        // Appends a row without clearing the table, so each call adds one more queued check-in;
        // returns the row ID, -1 on insert failure, or 0 if an exception is caught.
        long rowInserted = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues valuesS = new ContentValues();
            valuesS.put("token", token);
            valuesS.put("latitude", latitude);
            valuesS.put("longitude", longitude);
            valuesS.put("currentDateTimeString", currentDateTimeString);
            valuesS.put("inorout", inorout);
            valuesS.put("base64imgae", base64imgae);
            // Stores the list's text form, for example ["A", "B"] becomes "[A, B]", and a null
            // list becomes "null".
            valuesS.put("addr", String.valueOf(addr));
            rowInserted = db.insert("checkindata", null, valuesS);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            return rowInserted;
        }
        return rowInserted;
    }

    public ArrayList<CheckinData> getcheckindata() {
        ArrayList<CheckinData> uploadLists = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Sorting is by text, so rows come out in time order only if the stored format sorts
            // that way; at most the first 100 are returned.
            Cursor cursor = db.rawQuery("SELECT  * FROM checkindata order by currentDateTimeString limit 100", null);
            if (cursor.moveToFirst()) {
                do {
                    CheckinData data = new CheckinData();
                    // Indexes follow the column order of the checkindata create statement.
                    data.token = cursor.getString(0);
                    data.latitude = cursor.getString(1);
                    data.longitude = cursor.getString(2);
                    data.currentDateTimeString = cursor.getString(3);
                    data.inorout = cursor.getString(4);
                    data.base64imgae = cursor.getString(5);
                    data.addr = cursor.getString(6);
                    uploadLists.add(data);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            return uploadLists;
        }
        return uploadLists;
    }

    //pressornot block
    public long setpressedornot(String pressed, String datetime) {
        long rowInserted = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Clearing first keeps at most one row, so getpressedornot sees only the latest value.
            db.delete("clickornot", "1", null);
            ContentValues valuesS = new ContentValues();
            valuesS.put("pressed", pressed);
            valuesS.put("datetime", datetime);
            rowInserted = db.insert("clickornot", null, valuesS);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            return rowInserted;
        }
        return rowInserted;
    }

    public HashMap<String, String> getpressedornot() {
        HashMap<String, String> user = new HashMap<String, String>();
        String selectQuery = "select * from clickornot";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        // Returns an empty map when nothing has been stored yet.
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            user.put("pressed", cursor.getString(0));
            user.put("datetime", cursor.getString(1));
        }
        cursor.close();
        database.close();
        Log.d(TAG, "Fetching user from Sqlite: " + user.toString());
        return user;
    }

    // Location block
    public long insertfailedlocation(String lat, String lng, String datetime, String battery, String activitytype, List<String> addr) {
        // Appends one queued failed fix each call; returns the row ID, -1 on insert failure, or 0
        // if an exception is caught.
        long rowInserted = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues valuesS = new ContentValues();
            valuesS.put("lat", lat);
            valuesS.put("lng", lng);
            valuesS.put("datetime", datetime);
            valuesS.put("battery", battery);
            valuesS.put("activitytype", activitytype);
            // Same text form as in setcheckindata, for example "[A, B]", or "null" for a null
            // list.
            valuesS.put("addr", String.valueOf(addr));
            rowInserted = db.insert("failedlocation", null, valuesS);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            return rowInserted;
        }
        return rowInserted;
    }

    public ArrayList<FailedLocation> getFailedLocation() {
        ArrayList<FailedLocation> uploadLists = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Text sort on datetime, capped at 100 rows per call, so a backlog of 250 needs three
            // read-and-delete rounds.
            Cursor cursor = db.rawQuery("SELECT  * FROM failedlocation order by datetime limit 100", null);
            if (cursor.moveToFirst()) {
                do {
                    FailedLocation failedLocation = new FailedLocation();
                    failedLocation.lat = cursor.getString(0);
                    failedLocation.lng = cursor.getString(1);
                    failedLocation.datetime = cursor.getString(2);
                    failedLocation.battery = cursor.getString(3);
                    failedLocation.activitytype = cursor.getString(4);
                    failedLocation.addr = cursor.getString(5);
                    uploadLists.add(failedLocation);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            return uploadLists;
        }
        return uploadLists;
    }

    /**
     * Returns 0 in every case, so the result does not tell whether any row was deleted.
     */
    public long deletefailed(ArrayList<FailedLocation> failedLocations) {
        long rowInserted = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            for (int i = 0; i < failedLocations.size(); i++) {
                // Each entry removes every row whose datetime text equals its own, including rows
                // outside the batch that share that time; if a delete throws, earlier deletions
                // stay.
                db.delete("failedlocation", "datetime=?", new String[]{failedLocations.get(i).datetime});
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            return rowInserted;
        }
        return rowInserted;
    }


    /**
     * The caller owns the returned cursor and has to close it.
     */
    public Cursor GetLogin() {
        SQLiteDatabase database = this.getReadableDatabase();
        return database.rawQuery("select * from loginuser ", null);
    }

    public void closeDB() {
        try {
            // getReadableDatabase opens the database if it is closed, so this always leaves it
            // closed unless opening throws.
            SQLiteDatabase db = this.getReadableDatabase();
            if (db != null && db.isOpen())
                db.close();
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }


}
