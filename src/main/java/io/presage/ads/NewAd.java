package io.presage.ads;

/**
 * An ad as an action's JSON gives it, filled by Gson. No member of it is read here.
 */
public class NewAd {
}
