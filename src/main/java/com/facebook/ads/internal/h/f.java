package com.facebook.ads.internal.h;

/** The ad's settings, handed to the ad body views; the layouts read none of them. */
public class f {
}
