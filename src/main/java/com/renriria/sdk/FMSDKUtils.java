package com.renriria.sdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * public class for static utility method use publicly.
 * 
 */
public class FMSDKUtils {

    /**
     * Private constructor to prevent FMSDKUtils to be instantiated.
     */
    private FMSDKUtils() 
    {

    }

    /**
     * Checks to see whether a system communication network is available.
     *
     * @return True if a system communication network is available, otherwise false.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        // Stays false for a null context or when no active network is reported, so callers can
        // treat false as "no usable network".
        boolean isConnected = false;
        if (context == null)
        {
            return isConnected;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is called twice; the null check on the first result does not cover
        // the second call if the active network changes in between.
        if (        connectivityManager != null  &&
                connectivityManager.getActiveNetworkInfo() != null  &&
                connectivityManager.getActiveNetworkInfo().isConnected())
        {
            isConnected = true;
        }
        return isConnected;
    }

    /**
     * Converts pixels into dips using the display metrics passed as argument.
     * @param pixels Value in pixels
     * @return Value in dips, or the input unchanged when no metrics are given
     */
    public static int convertToDips(int pixels, DisplayMetrics metrics)
    {

        // The initial scale of 1 is never used; a null metrics object returns the input as is.
        float scale = 1;
        if(metrics == null)
        	return pixels;
        scale = metrics.density;
        // Adding 0.5 before the cast rounds to the nearest dip, for example 301 px at density 2.0
        // gives 150.5 + 0.5 = 151.
        return (int) (pixels/scale + 0.5f);
    }
    /**
     * Converts dips into pixels using the display metrics passed as argument.
     * @param dips Value in dips
     * @return Value in pixels, or the input unchanged when no metrics are given
     */
    public static int convertToPixels(int dips, DisplayMetrics metrics)
    {

        float scale = 1;
        

        if(metrics == null)
        	return dips; 
        scale = metrics.density;
        // The cast truncates toward zero with no rounding, so 3 dips at density 1.5 gives 4
        // pixels, not 5.
        return (int) (dips * scale);
    }
    /**
     * Getter to return device model
     */

    public static String getModel(){

        return android.os.Build.MODEL;
    }

    /**
     * Responsible for returning the Application Package Name from activity
     * @return The application Package name
     */
    public static String getApplicationPackageName(Context context)
    {
        // Returns an empty string rather than null, so callers can append or compare the result
        // without a null check.
        if(context == null || android.text.TextUtils.isEmpty(context.getPackageName()))
        {
            return "";
        }
        return context.getPackageName();
    }

    /**
     * Executes javascript on the given web view.
     * @param script Script to run
     * @param view WebView instance to operate against
     * @param tag Tag to append to logged information
     */
    @TargetApi(19)
    static boolean executeJavaScript(final String script, final WebView view, final String tag, final ValueCallback<String> callback){
        // Returns false without logging when there is nothing to run or no view; true only means
        // the script was handed to the WebView.
        if(TextUtils.isEmpty(script) || view == null)
            return false;
        AdZoneLogger.sharedLogger().debug(tag, " executeJavaScriptOnWebview , script = " + script);
        if (callback == null) {
            // Without a caller callback, this one only logs the script once evaluation completes;
            // the result value is ignored.
            view.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    AdZoneLogger.sharedLogger().debug(tag, "executed script: " + script);
                }
            });
        } else {
            view.evaluateJavascript(script, callback);
        }
        return true;
    }

    /**
     * Executes javascript on the given web view after a short delay.
     * @param script Script to run
     * @param view WebView instance to operate against
     * @param tag Tag to append to logged information
     */
    static boolean executeJavaScriptWithDelay(final String script, final WebView view, final String tag, final ValueCallback<String> callback){
        // Returns true only when the Handler accepted the delayed post, so the script runs later
        // and its outcome is not reflected in the result.
        if(TextUtils.isEmpty(script) || view == null) {
            return false;
        }
        try {
            AdZoneLogger.sharedLogger().debug(tag, " executeJavaScriptWithDelay , script = " + script +" after a delay.");
            // 175 ms delay before the script runs on the WebView.
            final int APP_DELAY = 175;
            // new Handler() binds to the calling thread's Looper and throws on a thread without
            // one, which the catch below turns into false.
            if(new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    executeJavaScript(script, view, tag, callback);
                }
            }, APP_DELAY))
                return true;
        }
        catch (Exception ex){
            Log.d(tag, "Failed to create notifier on page load " + ex.getMessage());
        }
        return false;
    }

    /**
     * Executes javascript on the given web view after a short delay.
     * @param script Script to run
     * @param view WebView instance to operate against
     * @param tag Tag to append to logged information
     */
    static boolean executeJavaScriptWithDelay(final String script, final WebView view, final String tag){
        // Same as the overload above, but the delayed run uses the default logging callback.
        if(TextUtils.isEmpty(script) || view == null) {
            return false;
        }
        try {
            AdZoneLogger.sharedLogger().debug(tag, " executeJavaScriptWithDelay , script = " + script +" after a delay.");
            final int APP_DELAY = 175;
            if(new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    executeJavaScript(script, view, tag, null);
                }
            }, APP_DELAY))
                return true;
        }
        catch (Exception ex){
            Log.d(tag, "Failed to create notifier on page load " + ex.getMessage());
        }
        return false;
    }

    /**
     *
     * @param context Context to check against
     * @return Active Network Type
     */
    public static NetworkConnectionType getActiveNetworkType(Context context){
        // Without ACCESS_NETWORK_STATE, UNKNOWN is returned instead of querying the
        // ConnectivityManager.
        if (context == null || !isAndroidPermissionGranted(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return  NetworkConnectionType.UNKNOWN;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null || connectivityManager.getActiveNetworkInfo() == null) {
            return NetworkConnectionType.UNKNOWN;
        }
        return NetworkConnectionType.fromConnectivityType(connectivityManager.getActiveNetworkInfo());
    }

    /**
     * Checks to see if a Android permission is granted or not
     * @param context Context to run against
     * @param androidPermission Permission to check
     * @return True when permission is aproved, false otherwise
     */
    public static boolean isAndroidPermissionGranted(Context context, String androidPermission) {
        // Empty permission names and null contexts are rejected before checkSelfPermission is
        // reached.
        return !TextUtils.isEmpty(androidPermission)
                && context != null
                && ContextCompat.checkSelfPermission(context,
                androidPermission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     *
     * @param context Context to check against
     * @return Device LastKnownLocation, if capable.
     */
    public static Location getLastKnownGPSLocation(final Context context)
    {
        // GPS fixes require fine location; coarse permission alone yields null here.
        if (context == null || !isAndroidPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION))
        {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getSystemService can return null, and this call has no null check, unlike the
        // connectivity lookups above.
        return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    /**
     *
     * @param context Context to check against
     * @return Device LastKnownLocation, if capable.
     */
    public static Location getLastKnownNetworkLocation(final Context context)
    {
        // Either fine or coarse location permission is enough for the network provider.
        if (context == null || (!isAndroidPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !isAndroidPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)))
        {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    /**
     *
     * @param context Context to check against
     * @return Recent know location (being GPS or Network)
     */
    public static Location getRecentKnownLocation(Context context)
    {
        // Both lookups run every time, even when the first one returns a fix.
        Location gpsLocation =  getLastKnownGPSLocation(context);
        Location networkLocation = getLastKnownNetworkLocation(context);
        if(gpsLocation == null)
        {
            return networkLocation;
        }
        else if(networkLocation == null)
        {
            return gpsLocation;
        }

        // The fix with the later timestamp wins; on equal times the network fix is returned.
        return (gpsLocation.getTime() > networkLocation.getTime()) ? gpsLocation : networkLocation;
    }

    /**
     * Checks to see if value contains flag using a bit mask
     * @param value Value to check against
     * @param bits Bit mask to look for
     * @return True is value contains bit flag, false otherwise
     */
    public static boolean bitMaskHasFlag(int value, int bits) {
        // True if any bit of the mask is set, not all of them, so 0b0101 against 0b0011 gives
        // true.
        return (value & bits) != 0;
    }

    /**
     * Getter to return the bundle identifier of application
     *
     * @return bundleIdentifier
     */
    public static String getApplicationBundleId(){
        return "com.renriria.sdk";
    }

    /**
     * Getter to return the version of the SDK
     * @return version
     */
    public static String getVersion(){
        return "2.4.1";
    }
}
