/** Else Robolectric's Conscrypt stays installed for the tests that run after these. */
@ConscryptMode(ConscryptMode.Mode.OFF)
package com.mopub.mobileads;

import org.robolectric.annotation.ConscryptMode;
