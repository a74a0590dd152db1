// Stand-in for MoPub's com.mopub.common.LifecycleListener (MoPub SDK 5.x, an ad service that is not
// available here): the type an adapter returns from getLifecycleListener.
package com.mopub.common;

public interface LifecycleListener {
}
