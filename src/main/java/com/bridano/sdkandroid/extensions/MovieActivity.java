/*
 * Hosts the ad screens in one container. On first creation it reads the campaign, settings and an
 * enter animation id from the intent and adds a PlayerFragment that is both tagged and
 * back-stacked as playerFragment. Back presses let the top fragment cancel before the stack pops.
 * Window focus changes pause the player on loss, resume it on regain only if that pause took
 * effect, and reapply fullscreen system UI flags.
 */
package com.bridano.sdkandroid.extensions;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;

import com.bridano.sdkandroid.core.AppSettings;
import com.bridano.sdkandroid.core.BaseFragment;
import com.bridano.sdkandroid.core.Campaign;

public class MovieActivity extends Activity
{	
	// only resume ad if it has been paused due to switching out of application, not just press the back button for fragment
	private boolean pendingPlayerResume = false;
	
	@Override
	public void onBackPressed()
	{
		// With an empty back stack, back is swallowed and the activity stays open.
		if(getFragmentManager().getBackStackEntryCount() == 0 )
			return;
		
		// The back stack entry name is used as the fragment tag, which holds because fragments are
		// added with the same string as tag and back stack name.
		final String fragmentTag = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName();
		final BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentByTag(fragmentTag);
		fragment.onUserCancel();
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(this.getResources().getIdentifier("vc__activity_movie", "layout", getPackageName()));
		
		int animationId = -1;	
		AppSettings settings = null;
		Campaign campaign = null;
		
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			campaign = (Campaign)extras.getSerializable("campaign");
			// -1 marks a missing animation, and the check below then falls back to the fade-in
			// animator.
			animationId = extras.getInt("animation", -1);
			settings = (AppSettings)extras.getSerializable("settings");
		}			
		
		// On re-creation the fragment manager restores the existing fragment, so adding it again
		// would stack a duplicate player.
		if (savedInstanceState == null)
		{
			PlayerFragment playerFragment = PlayerFragment.newInstance(campaign, settings);
			
			try
			{
				// getAnimation throws NotFoundException for an unknown id, which the catch turns
				// into the same fade-in fallback.
				if (animationId == -1 || this.getApplicationContext() == null || this.getApplicationContext().getResources() == null || this.getApplicationContext().getResources().getAnimation(animationId) == null)
					animationId = this.getResources().getIdentifier("vc__fade_in", "animator", getPackageName());
			}
			catch(Resources.NotFoundException  e)
			{
				animationId = this.getResources().getIdentifier("vc__fade_in", "animator", getPackageName());
			}
			
			getFragmentManager().beginTransaction()
				.setCustomAnimations(animationId, this.getResources().getIdentifier("vc__slide_out_left", "animator", getPackageName()))
				.add(this.getResources().getIdentifier("vc__container", "id", getPackageName()), playerFragment, "playerFragment")
				.addToBackStack("playerFragment")
				.commit();
		}
	}
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);		
		if (hasFocus)
		{	
			if (getFragmentManager().getBackStackEntryCount() > 0)
			{
				final String fragmentTag = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName();
							
				if (pendingPlayerResume && fragmentTag.equals("playerFragment"))
				{
					// only resume ad if it has been paused due to switching out of application, not just press the back button for fragment
					((PlayerFragment) getFragmentManager().findFragmentByTag(fragmentTag)).resumePlayback();
					pendingPlayerResume = false;
				}
			}
						
			// Flags are summed, but each is a distinct bit added at most once, so the sum equals a
			// bitwise OR.
			int uiFlags = 0;
			
			// The navigation bar is hidden only on devices without a hardware menu key.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !ViewConfiguration.get(this).hasPermanentMenuKey()) 			
				uiFlags += View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
									 
			// Hide Status Bar
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
             {
				uiFlags += View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                         | View.SYSTEM_UI_FLAG_FULLSCREEN
                         | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                 
                 if (!ViewConfiguration.get(this).hasPermanentMenuKey())
                 {
                	 uiFlags += View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                 }
             }
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				uiFlags += View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; 
			}
						
			// A sum of zero means the API level supports none of these flags, so the decor view is
			// left alone.
			if (uiFlags > 0)
			{
				final View decorView = getWindow().getDecorView();
				final View rootView = decorView.getRootView();
	     		rootView.setSystemUiVisibility(uiFlags);
			}
		}
		else
		{
			// focus is lost, remember whether the player was paused so it can be resumed later
			
			if (getFragmentManager().getBackStackEntryCount() > 0)
			{
				final String fragmentTag = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName();
				
				final BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentByTag(fragmentTag);
				
				if (fragmentTag.equals("playerFragment"))
				{
					// pausePlayback's result decides whether the next focus gain calls
					// resumePlayback.
					pendingPlayerResume = ((PlayerFragment) fragment).pausePlayback();
				}
			}
		}
	}
}
