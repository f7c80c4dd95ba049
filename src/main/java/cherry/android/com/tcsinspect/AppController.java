/*
 * Holds process-wide app state in static fields and static helpers around it. The login token is
 * kept in the default SharedPreferences, but the User object, the loaded inspections and the
 * selected index live only in memory, so after a restart isUserLoggedIn can report true while
 * getCurrentUser returns null. Inspection lists are merged by id, and the selected inspection is
 * read by index from that shared list. Optional call-trace logging and helpers that start the main
 * activities from any Context round it out.
 */
package cherry.android.com.tcsinspect;

import Models.Inspection;
import Models.User;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import cherry.android.com.tcsinspect.Tests.Test;

import java.util.ArrayList;

public class AppController extends Application {

    public static final String LOG_TAG = "LOG TRACE";

    public static String pictureImagePath;

    public static boolean debug = false;
    public static boolean debug_live = false;
    public static boolean isTrial = false;
    public static boolean isTest = false;

    private static boolean isLogging;
    private static boolean isLoggingTimes;

    public static AppCompatActivity past_activity;

    public static long startTime = 0;
    private static long lastTime = 0;

    private static AppController mInstance;

    private static User currentUser;
    private static ArrayList<Inspection> inspections = new ArrayList<>();
    private static int selectedInspectionIndex = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        isLogging = false;
        isLoggingTimes = false;
        // startTime and lastTime come from SystemClock.currentThreadTimeMillis, which counts time
        // the calling thread has run, not wall-clock time.
        startTime = SystemClock.currentThreadTimeMillis();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public static boolean rememberUser(Context context) {
        SharedPreferences sp;
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("remember_user", false);
    }

    public static void setRememberUser(Context context, boolean remember) {
        SharedPreferences sp;
        SharedPreferences.Editor edit;

        sp = PreferenceManager.getDefaultSharedPreferences(context);
        edit = sp.edit();
        edit.putBoolean("remember_user", remember);
        edit.apply();
    }

    public static boolean isUserLoggedIn(Context context) {
        SharedPreferences sp;

        sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored token of any value, even an empty one, counts as logged in; only a missing key,
        // as left by clearCurrentUser, reads as null.
        if(sp.getString("auth_token", null) != null) {
            return true;
        } else
            return false;
    }

    public static String getAuth_token(Context context) {
        SharedPreferences sp;

        sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("auth_token", null);
    }

    public static User getCurrentUser() {
        return currentUser;
    }

    /**
     * Only the token of currentUserSet is persisted; the User itself is kept in the static field.
     * A null currentUserSet throws before anything is written.
     */
    public static void setCurrentUser(User currentUserSet, Context context) {
        SharedPreferences sp;
        SharedPreferences.Editor edit;

        sp = PreferenceManager.getDefaultSharedPreferences(context);
        edit = sp.edit();
        edit.putString("auth_token", currentUserSet.getAuth_token());
        edit.apply();
        currentUser = currentUserSet;
    }

    public static void clearCurrentUser(Context context) {
        SharedPreferences sp;
        SharedPreferences.Editor edit;

        currentUser = null;
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        edit = sp.edit();
        // Putting a null string through the editor removes the key, so getAuth_token then returns
        // null and isUserLoggedIn returns false.
        edit.putString("auth_token", null);
        edit.apply();
    }

    public static ArrayList<Inspection> getInspections(){
        return inspections;
    }

    /**
     * Replaces the list reference without touching selectedInspectionIndex, so the index may point
     * past the end of the new list.
     */
    public static void setInspections(ArrayList<Inspection> inspections) {
        AppController.inspections = inspections;
    }

    /**
     * Merges by id: an entry whose id is already held replaces the old one in place through
     * hasInspection, others are appended. Example: held ids [1, 2] and new ids [2, 3] give [1, new
     * 2, 3].
     */
    public static void appendInspections(ArrayList<Inspection> newInspections) {
        for(Inspection inspection : newInspections) {
            if(!hasInspection(inspection))
                inspections.add(inspection);
        }
    }

    /**
     * Besides answering whether the id is present, this overwrites the matching element with the
     * passed inspection, which appendInspections relies on.
     */
    private static boolean hasInspection(Inspection inspection){
        for(int i = 0; i < inspections.size(); i++) {
            if(inspection.getId().equals(inspections.get(i).getId())){
                inspections.set(i, inspection);
                return true;
            }
        }
        return false;
    }

    /**
     * Requires selectedInspectionIndex to be a valid index into the current list; an empty list
     * throws IndexOutOfBoundsException.
     */
    public static Inspection getSelectedInspection() {
        return inspections.get(selectedInspectionIndex);
    }

    public static void setSelectedInspection(int selectedIndex) {
        selectedInspectionIndex = selectedIndex;
    }

    public static int getSelectedInspectionIndex() {
        return selectedInspectionIndex;
    }

    public static void functionReport() {
        if(isLogging) {
            // Element 1 of a fresh stack trace is the method that called functionReport, so a call
            // from DashboardActivity.onCreate logs that class name and onCreate.
            Log.v(AppController.LOG_TAG, new Exception().getStackTrace()[1].getClassName() + ": " + new Exception().getStackTrace()[1].getMethodName());
            if (isLoggingTimes) {
                logTimes();
            }
        }
    }

    public static void logTimes() {
        // lastTime starts at 0, so the first call reports the thread's whole run time so far.
        Log.d(LOG_TAG, "Time since last Item Logged: " + timeSinceLast() + " ms");
        lastTime = SystemClock.currentThreadTimeMillis();
    }

    private static String timeSinceLast() {
        return String.valueOf(SystemClock.currentThreadTimeMillis() - lastTime);
    }

    private static String timeSinceLoad() {return String.valueOf(SystemClock.currentThreadTimeMillis() - startTime);}

    public static void switchToDashboard(Context c) {
        c.startActivity(new Intent(c, DashboardActivity.class));
    }

    public static void switchToTest(Context c) {
        c.startActivity(new Intent(c, Test.class));
    }

    public static void switchToInspection(Context c) {
        c.startActivity(new Intent(c, InspectionActivity.class));
    }

    public static void switchToLogin(Context c) {c.startActivity(new Intent(c, LoginActivity.class));}
}
