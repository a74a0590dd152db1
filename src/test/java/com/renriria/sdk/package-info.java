/** Robolectric's Conscrypt would stay installed in the JVM for the tests that run after these. */
@ConscryptMode(ConscryptMode.Mode.OFF)
package com.renriria.sdk;

import org.robolectric.annotation.ConscryptMode;
