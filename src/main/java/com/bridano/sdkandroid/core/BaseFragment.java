package com.bridano.sdkandroid.core;

import android.app.Fragment;

/**
 * A screen of the ad activity, showing a campaign with the app's settings.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Nothing in this class assigns these fields; they are null until set.
     */
    protected Campaign campaign;
    protected AppSettings settings;

    /** The user leaves the screen: the back key or its close control. */
    public abstract void onUserCancel();
}
