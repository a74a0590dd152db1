package com.facebook.ads.internal.view.d;

/** Listener of the full-screen ad body, handed to its layouts; they call none of its members. */
public interface a_2 {
}
