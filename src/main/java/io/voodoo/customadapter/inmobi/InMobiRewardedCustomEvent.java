/*
 * Empty subclass re-exposing MoPub's InMobi rewarded custom event in this package.
 */
package io.voodoo.customadapter.inmobi;

public class InMobiRewardedCustomEvent extends com.mopub.nativeads.InMobiRewardedCustomEvent {

}
