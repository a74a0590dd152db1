// Stand-in for MoPub's com.mopub.mobileads.MoPubErrorCode (MoPub SDK 5.x, an ad service that is
// not available here): the codes the adapters report.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    ADAPTER_CONFIGURATION_ERROR,
    UNSPECIFIED,
    INTERNAL_ERROR,
    SERVER_ERROR,
    NO_CONNECTION,
    VIDEO_NOT_AVAILABLE
}
