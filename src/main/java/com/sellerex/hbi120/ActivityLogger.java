/*
 * Appends activity events as comma-separated rows to a log file under the root directory from
 * FileStructure. Constructing it registers the process-wide instance, opens the FileLogger with
 * the column header and records a start row. Later callers reach it through getInstance. Each log
 * method builds a row from a timestamp prefix, usually the logged-in user name read through the
 * database helper, an event label and optional session, item and image fields. It writes that row
 * only while the activity-log preference is enabled.
 */
package com.sellerex.hbi120;

import android.content.Context;

import com.jalterex.utilslibrary.FileStructure;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityLogger {
    
    private com.jalterex.utilslibrary.FileLogger logWriter;
    /**
     * Resolved once when the class loads, so a later change of root directory does not move the
     * log.
     */
    private static String logFilePath = FileStructure.getRootDirectory() + "HBIActivityLog.csv";
    private Context context = null;
    private DatabaseHelper databaseHelper;
    
    //Singleton instance, set by the constructor
    private static ActivityLogger instance = null;
    
    /**
     * Returns null until the constructor has run once; a second construction replaces the instance
     * returned here.
     */
    public static ActivityLogger getInstance(){
        return instance;
    }
    
    ActivityLogger(Context newContext){
        // Registered first in the constructor, so the instance is published even if opening the
        // log file below throws.
        instance = this;
        context = newContext;
        databaseHelper = DatabaseHelper.getInstance(context);
        logWriter = new com.jalterex.utilslibrary.FileLogger(
                context, 
                logFilePath, "Date, Time, User, Event, Session, Item, Image");
        // The start row is written without checking the activity-log preference.
        logWriter.writeLine(formatTimestamp() + ", System Start");        
    }
        
    /**
     * Yields the date, a comma and a space, then the time, a comma and a space. Callers append the
     * user name straight after it, so date and time land in the first two columns. A new formatter
     * per call means no formatter is shared between threads.
     */
    private String formatTimestamp(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd',' HH:mm:ss',' ");
        return sdf.format(new Date());
    }
    
    public void logFailedLogin(String usernameTry){
        if(AppPreferences.getInstance().isActivityLogEnabled() == true)
            logWriter.writeLine(formatTimestamp() + ", Failed Login, " + usernameTry);        
    }

    public void logScan(String session, String item, String image){
        String username = databaseHelper.userTable.getLoggedInUserName();
        // The preference is read on every call, so turning logging on or off applies to the next
        // event without rebuilding the logger.
        if(AppPreferences.getInstance().isActivityLogEnabled() == true)
            logWriter.writeLine(formatTimestamp() + username + ", Scan, " +
               session + ", " + item + ", " + image);
    }

    public void logLogout(){
        String username = databaseHelper.userTable.getLoggedInUserName();
        if(AppPreferences.getInstance().isActivityLogEnabled() == true)
            logWriter.writeLine(formatTimestamp() + username + ", Logout "
                );
    }

    /**
     * Uses the name passed in rather than the database's logged-in user.
     */
    public void logLogin(String username){
        if(AppPreferences.getInstance().isActivityLogEnabled() == true)
            logWriter.writeLine(formatTimestamp() + username + ", Login"
                );
    }

    public void logSuspicious(String session, String item, String image){
        String username = databaseHelper.userTable.getLoggedInUserName();
        if(AppPreferences.getInstance().isActivityLogEnabled() == true)
            logWriter.writeLine(formatTimestamp() + username + ", Suspicious, " +
               session + ", " + item + ", " + image);
    }

    public void logSystemCheck(){
        String username = databaseHelper.userTable.getLoggedInUserName();
        if(AppPreferences.getInstance().isActivityLogEnabled() == true)
            logWriter.writeLine(formatTimestamp() + username + ", System check"
                );
    }

    public void logCreateUser(String usernameCreate){
        String username = databaseHelper.userTable.getLoggedInUserName();
        if(AppPreferences.getInstance().isActivityLogEnabled() == true)
            logWriter.writeLine(formatTimestamp() + username + ", CreateUser, " + usernameCreate);
    }

    public void logDeleteUser(String usernameDelete){
        String username = databaseHelper.userTable.getLoggedInUserName();
        if(AppPreferences.getInstance().isActivityLogEnabled() == true)
            logWriter.writeLine(formatTimestamp() + username + ", DeleteUser, " + usernameDelete);
    }
    
    public void logRemoveSuspicious(String session, String item, String image){
        String username = databaseHelper.userTable.getLoggedInUserName();
        if(AppPreferences.getInstance().isActivityLogEnabled() == true)
            logWriter.writeLine(formatTimestamp() + username + ", Remove Suspicious, " +
               session + ", " + item + ", " + image);
    }
    
    public void logPhoto(String fileName){
        String username = databaseHelper.userTable.getLoggedInUserName();
        if(AppPreferences.getInstance().isActivityLogEnabled() == true)
            logWriter.writeLine(formatTimestamp() + username + ", Photo, " + fileName);
    }
}
