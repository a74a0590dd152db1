/** Else Robolectric's Conscrypt stays installed for the tests that run after these. */
@ConscryptMode(ConscryptMode.Mode.OFF)
package com.renriria.sdk;

import org.robolectric.annotation.ConscryptMode;
