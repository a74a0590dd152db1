/*
 * Holds string constants that serve as keys and values in analytics records. The class has no
 * behaviour of its own.
 */
package com.xiaomi.ad.constants;

public class AnalyticsKeys {
    public static final String EXT = "ext";
    public static final String EX = "ex";
    public static final String VRT = "vrt";
    public static final String ACO = "aco";
    public static final String RCO = "rco";
    public static final String MODULE = "module";
    public static final String SYSTEM_AD = "SystemAd";
    /**
     * Success and error entries come in pairs for the all, separate and main scopes, each pair
     * sharing a first letter.
     */
    public static final String SUCCESS_ALL = "sa";
    public static final String ERROR_ALL = "ea";
    public static final String SUCCESS_SEPARATE = "ss";
    public static final String ERROR_SEPARATE = "es";
    public static final String SUCCESS_MAIN = "sm";
    public static final String ERROR_MAIN = "em";
    public static final String ACTION = "action";
    public static final String PKG = "pkg";
    /**
     * These values are longer dotted or underscored identifiers, unlike the short field keys
     * around them.
     */
    public static final String SDK_UNION_MIMO = "sdk.union.mimo";
    public static final String MIMOSDK_MONITOR = "mimosdk_monitor";
    public static final String TYPE = "t";
    public static final String MIMOSDK_SAMPLING_ANALYSIS = "mimosdk_samplinganalysis";
    public static final String MIMOSDK_AD_FEEDBACK = "mimosdk_adfeedback";
    public static final String PN = "pn";
    public static final String VERSION = "version";
    public static final String DOWNLOAD_FAIL = "DOWNLOAD_FAIL";
    public static final String DOWNLOAD_SUCCESS = "DOWNLOAD_SUCCESS";
    /**
     * Several keys map to one- or two-letter values, so a record's field names are much shorter
     * than the constant names.
     */
    public static final String TIMESTAMP = "ts";
    public static final String NAME = "n";
    public static final String APP_ID = "appid";
    public static final String CONTEXT = "context";
    public static final String EXCEPTION_SHORT = "e";
    public static final String EXCEPTION = "exception";
    /**
     * MSG and MESSAGE hold the same value, so a record written with either key uses one field.
     */
    public static final String MSG = "msg";
    public static final String FETCH_AD = "fetchAd";
    public static final String ACTIVE = "active";
    public static final String APP_VERSION_CODE = "avc";
    public static final String APP_VERSION_NAME = "avn";
    public static final String MAIN_VERSION_CODE = "mvc";
    public static final String MAIN_VERSION_NAME = "mvn";
    public static final String MESSAGE = "msg";
    public static final String TAG = "tag";
    /**
     * ES has the same value as ERROR_SEPARATE, so the two constants can be used in place of each
     * other.
     */
    public static final String ES = "es";
    public static final String MADV = "madv";
    public static final String SDK_VERSION = "sdkv";
    public static final String H5_SUCCESS_URLS = "h5SucUrls";
    public static final String H5_FAIL_URLS = "h5FailUrls";
}
