package com.bridano.sdkandroid.core;

/**
 * Sends views and errors to the report endpoint of the server settings.
 */
public class ErrorReporter {

    public enum ReportType { VIEW, VIEWLANDING, ERROR }

    public enum TrackSeverity { Error }

    /**
     * Posts the report without waiting; nothing is sent before the settings give an endpoint.
     *
     * @param id what the report is about, such as the app or the tracking id
     * @param key the session or placement the report belongs to
     */
    public static void report(ReportType type, TrackSeverity severity, String id, String message, String details, String key) {
        AppSettings settings = SdkRegistry.getInstance().getConfig();
        // Without an endpoint, the report is dropped and not queued.
        if (settings != null && settings.reportUrl != null) {
            Http.send(settings.reportUrl, Http.form("type", type, "severity", severity, "id", id,
                    "message", message, "details", details, "key", key));
        }
    }
}
