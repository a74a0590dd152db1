package com.renriria.sdk;

/**
 * Notifications of the core page: the core booted or failed to, an ad loaded or failed to.
 */
enum AdZoneCoreEvent {
    LOADSUCCESS,
    LOADFAILURE,
    LOADADSUCCESS,
    LOADADFAILURE
}
