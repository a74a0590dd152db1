/*
 * Hosts PlayerFragment in a fullscreen window. onCreate reads the campaign, the settings and an
 * optional enter animation from the intent and adds the fragment under the tag and back-stack name
 * "playerFragment". The top entry's name doubles as the fragment tag, which lets onBackPressed and
 * onWindowFocusChanged find the visible fragment. Losing window focus cancels playback, while
 * regaining focus resumes it when needed and hides the system bars.
 */
package com.bridano.sdkandroid;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;

import com.bridano.sdkandroid.core.AppSettings;
import com.bridano.sdkandroid.core.BaseFragment;
import com.bridano.sdkandroid.core.Campaign;

/**
 * Activity hosting the PlayerFragment
 */

public class MovieActivity extends Activity {

    /**
     * This holds cancelPlayback's result from the last focus loss with the player on top, and it
     * is cleared once playback restarts.
     */
    private boolean playerResumePending = false;

    @Override
    public void onBackPressed() {
        // With an empty back stack the back key is ignored, and the activity does not finish.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            return;
        }
        FragmentManager.BackStackEntry backEntry = getFragmentManager().
                getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1);
        String tag = backEntry.getName();
        // The entry name is used as a fragment tag, so each fragment on this stack must be added
        // with a tag equal to its back-stack name, as onCreate does.
        BaseFragment fragment = (BaseFragment) getFragmentManager()
                .findFragmentByTag(tag);
        fragment.onUserCancel();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vc__activity_movie);

        // recup the args to give to the player fragment
        Bundle extras = getIntent().getExtras();
        Campaign campaign = null;
        int animationIdToUse = -1;
        AppSettings settings = null;
        if (extras != null) {
            campaign = (Campaign) extras.getSerializable("campaign");
            animationIdToUse = extras.getInt("animation", -1);
            settings = (AppSettings) extras.getSerializable("settings");
        }

        // init player
        if (savedInstanceState == null) {
            // Instanciate the fragment
            PlayerFragment playerFragment = PlayerFragment.newInstance(campaign, settings);

            // prepare animation
            int idToUse = R.animator.vc__fade_in; // default animation
            // An id of -1 means no animation was requested. getAnimation throws NotFoundException
            // for an id with no such resource, and either case keeps the default fade-in.
            try {
                if (animationIdToUse != -1 && getApplicationContext() != null &&
                        getApplicationContext().getResources() != null &&
                        getApplicationContext().getResources().getAnimation(animationIdToUse) != null) {

                    idToUse = animationIdToUse;
                }
            } catch (Resources.NotFoundException e) {
                idToUse = R.animator.vc__fade_in;
            }
            // This is reached only on a fresh start. After recreation the fragment manager
            // restores the fragment and its entry itself, and adding it again would stack a second
            // player.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(idToUse, R.animator.vc__slide_out_left)
                    .add(R.id.vc__container, playerFragment, "playerFragment")
                    .addToBackStack("playerFragment")
                    .commit();
        }
    }

    // Hide the virtual bar
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                // recup the visible fragment
                String tag = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName();
                // resume player
                if (playerResumePending && tag.equals("playerFragment")) {
                    // Playback resumes only when the last focus loss cancelled it and the player
                    // is still the top fragment; clearing the flag prevents a second restart.
                    PlayerFragment fragment = (PlayerFragment) getFragmentManager().findFragmentByTag(tag);
                    fragment.startPlayback();
                    playerResumePending = false;
                }
            }
            // hide topbar
            int newUiOptions = 0;
            // The flags are distinct bits, so + acts like |, and navigation is hidden only on
            // devices without a permanent menu key. On API 19 without such a key, the result
            // combines HIDE_NAVIGATION, LAYOUT_STABLE, LAYOUT_FULLSCREEN, FULLSCREEN,
            // LAYOUT_HIDE_NAVIGATION and IMMERSIVE_STICKY.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // 14
                if (!ViewConfiguration.get(this).hasPermanentMenuKey()) {
                    newUiOptions += View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // 16
                newUiOptions += View.SYSTEM_UI_FLAG_LAYOUT_STABLE + View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN + View.SYSTEM_UI_FLAG_FULLSCREEN;
                if(!ViewConfiguration.get(this).hasPermanentMenuKey()) {
                    newUiOptions += View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {   // 19
                newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            // Below API 14 no flag is set, and the system UI is left unchanged.
            if (newUiOptions > 0) {
                getWindow().getDecorView().getRootView().setSystemUiVisibility(newUiOptions);
            }
        } else {
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                // recup the visible fragment
                String tag = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName();
                BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentByTag(tag);
                // stop player
                if (tag.equals("playerFragment")) {
                    PlayerFragment pFrag = (PlayerFragment) fragment;
                    playerResumePending = pFrag.cancelPlayback();
                }
            }
        }
    }
}
