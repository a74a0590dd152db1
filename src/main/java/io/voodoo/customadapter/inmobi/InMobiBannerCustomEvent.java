/*
 * Empty subclass re-exposing MoPub's InMobi banner custom event in this package.
 */
package io.voodoo.customadapter.inmobi;

public class InMobiBannerCustomEvent extends com.mopub.nativeads.InMobiBannerCustomEvent {
}
