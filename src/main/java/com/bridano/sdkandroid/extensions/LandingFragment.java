/*
 * Shows the landing screen after an ad. onCreate reads the campaign and app settings from the
 * fragment arguments. onCreateView binds views looked up by resource name, and refreshUi then
 * fills a scaled thumbnail, a blurred backdrop, the call-to-action labels and the header, and
 * schedules a delayed dismiss task. Taps on the thumbnail, call-to-action or link pick a redirect
 * URL and fill in its placeholders. They then track an event and open the URL either in
 * WebViewActivity or in an external viewer, chosen by the URL scheme. A tap on the top area, or a
 * user cancel, records an OK result and finishes the host activity.
 */
package com.bridano.sdkandroid.extensions;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridano.sdkandroid.core.AdEventTracker;
import com.bridano.sdkandroid.core.AppSettings;
import com.bridano.sdkandroid.core.BaseFragment;
import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.core.ErrorReporter;
import com.bridano.sdkandroid.core.ImageStore;
import com.bridano.sdkandroid.core.Logger;
import com.bridano.sdkandroid.core.SdkConfig;
import com.bridano.sdkandroid.core.SdkManager;
import com.bridano.sdkandroid.core.SessionState;

import java.util.HashMap;

/**
 * Listens for clicks on its own views and for key events on its root view; campaign and settings
 * are fields inherited from BaseFragment and are set in onCreate.
 */
public class LandingFragment extends BaseFragment implements View.OnClickListener, View.OnKeyListener
{
	private ImageView thumbnail;
	private ImageView blurredBackground;
	ImageView landingTopImage;
	private RelativeLayout callToActionLayout;
	private RelativeLayout landingTopLayout;
	private TextView callToActionText;
	private RelativeLayout landingLinkLayout;
	TextView headerText;
	private TextView landingLinkText;
	/**
	 * Posted by refreshUi after the campaign's landing delay; the same instance is reused, so each
	 * refreshUi call posts it again.
	 */
	private Runnable dismissRunnable = new DismissTask(this);
	
	/**
	 * Copies the input into a mutable ARGB_8888 bitmap, runs a RenderScript blur on it and writes
	 * the result back into that copy, which is returned. The caller's bitmap is always consumed:
	 * it is recycled on success and on any caught error. Null input, OutOfMemoryError or any other
	 * exception yields null.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1) 
	private Bitmap blurBitmap(Bitmap bitmap)
	{
		if (bitmap != null)
		{
			try
			{
				RenderScript rs = RenderScript.create(getActivity());
				// ARGB_8888 matches the U8_4 element the blur script is created with, while
				// refreshUi passes in an RGB_565 bitmap.
				final Bitmap bitmapCopy = bitmap.copy(Bitmap.Config.ARGB_8888, true);

				final Allocation input;
				// The shared script allocation is only requested from API 18; older devices use the
				// default allocation.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
					input = Allocation.createFromBitmap(rs, bitmapCopy, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SHARED | Allocation.USAGE_SCRIPT);
				else
					input = Allocation.createFromBitmap(rs, bitmapCopy);

				// The output takes the input's type, so its size and format match and copyTo at
				// the end fits.
				final Allocation output = Allocation.createTyped(rs, input.getType());

				final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
				script.setInput(input);

				// 25 is the largest radius the blur intrinsic accepts, so this is the strongest
				// blur available.
				script.setRadius(25f);

				script.forEach(output);

				output.copyTo(bitmapCopy);
				// The argument is recycled here, so callers must pass a bitmap they no longer
				// need.
				bitmap.recycle();
				rs.destroy();
				return bitmapCopy;
		
			}
			catch (OutOfMemoryError e)
			{
				if(!bitmap.isRecycled())
		    		bitmap.recycle();		    		
				Logger.log(false,"LandingFragment", "Error blurBitmap  OutOfMemoryError - " + e.getMessage(), Logger.LogLevel.LOG_DEV);
				return null;
			}
			catch (Exception e)
			{
				if(!bitmap.isRecycled())
		    		bitmap.recycle();		    		
				Logger.log(false,"LandingFragment", "Error blurBitmap - " + e.getMessage(), Logger.LogLevel.LOG_DEV);
				return null;
			}
		}	
		else
			return null;
	}
	
	/**
	 * Stores both objects as serializable arguments under the keys that onCreate reads back, so
	 * they are still there when the system re-creates the fragment.
	 */
	public static LandingFragment newInstance(Campaign campaign, AppSettings settings)
	{
		LandingFragment f = new LandingFragment();
		Bundle args = new Bundle();
		args.putSerializable("campaign", campaign);
		args.putSerializable("settings", settings);
		f.setArguments(args);
		return f;
	}
		
	/**
	 * Returns the input unchanged when it is null or empty, or when campaign or settings are
	 * missing. Otherwise it builds a map of four bracketed tokens and leaves the actual
	 * substitution to settings.replaceMacros, which also receives the SDK manager, the OS API
	 * level and the device model.
	 */
	private String replacePlaceholders(String urlToReplace)
	{
		if (urlToReplace == null || urlToReplace.isEmpty() || campaign == null || settings == null)
			return urlToReplace;
	
		String currentOrientation = "Portrait";
		
		// Any orientation other than landscape, including square or undefined, counts as Portrait.
		if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			currentOrientation = "Landscape";	
		
		final HashMap<String, Object> contextData = new HashMap<String, Object>();
		contextData.put("[CURRENTORIENTATION]", currentOrientation);
		contextData.put("[PLACEMENTCODE]", campaign.getPlacementCode());
		contextData.put("[CAMPAIGNCODE]", campaign.getCampaignCode());
		contextData.put("[CURRENTPAGE]", "Landing");
		
		return settings.replaceMacros(urlToReplace, contextData, SdkManager.getInstance(), Build.VERSION.SDK_INT, Build.MODEL);
	}
	
	/**
	 * Display.getWidth is deprecated, hence the suppression. A missing thumbnail bitmap skips all
	 * image work, but the labels, listeners, dismiss timer and header are still set up.
	 */
	@SuppressWarnings("deprecation")
	private void refreshUi()
	{
		Bitmap bitmap = ImageStore.loadBitmap(getActivity(), campaign, ImageStore.StorageDir.vc_thumbnails.toString());
		
		if(bitmap != null)
		{
			Bitmap bitmapBlurred;
			int bitmapHeight = bitmap.getHeight();
			int bitmapWidth = bitmap.getWidth();
			// The thumbnail is scaled to the full display width with its aspect ratio kept; for
			// example, a 320x180 image on a 1080-wide display gives scale 3.375 and height 607,
			// because 607.5 is truncated.
			int newWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		    float scale = ((float) newWidth) / bitmapWidth;
		    int newHeight = (int) (bitmapHeight * scale);
		    Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		    
			// The blur needs RenderScript intrinsics, so it only runs from API 17, matching the
			// TargetApi on blurBitmap.
			if(newBitmap != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				bitmapBlurred = null;
				try
	    		{
	    			// A separate RGB_565 copy is handed over because blurBitmap recycles its
	    			// argument, and newBitmap is still needed for the thumbnail.
	    			bitmapBlurred = blurBitmap(newBitmap.copy(Bitmap.Config.RGB_565, true));
		    		if(bitmapBlurred != null)
		    		{
			        	// The drawable wraps a bitmap created from the blurred one, so the blurred
			        	// one can be recycled on the next line.
			        	final BitmapDrawable drawableBlurredBackground = new BitmapDrawable(getResources(), Bitmap.createBitmap(bitmapBlurred));
			    		blurredBackground.setImageDrawable(drawableBlurredBackground);
			    		bitmapBlurred.recycle();
		    		}
	    		}
	    		catch(OutOfMemoryError e)
	    		{
	    			if(bitmapBlurred != null && !bitmapBlurred.isRecycled())
	    				bitmapBlurred.recycle();
	    		}
			}
			
			// The thumbnail is shown only when the campaign has a non-empty thumbnail URL;
			// otherwise both the thumbnail and the landing link are hidden.
			if (campaign != null && campaign.getThumbnailUrl() != null &&
					!campaign.getThumbnailUrl().isEmpty() && newBitmap != null)
			{
				Bitmap bitmapToUse = null;
				try
	    		{
					bitmapToUse = newBitmap.copy(Bitmap.Config.ARGB_8888, true);
					final BitmapDrawable drawableThumbnail = new BitmapDrawable(getResources(), Bitmap.createBitmap(bitmapToUse));
					thumbnail.setImageDrawable(drawableThumbnail);
					bitmapToUse.recycle();
					thumbnail.setOnClickListener(this);
					// The scaled bitmap is recycled once the drawable holds its own bitmap.
					newBitmap.recycle();
					// disable callToActionLayout if image is provided
					callToActionLayout.setVisibility(View.GONE);
	    		}
	    		catch(OutOfMemoryError e)
	    		{
	    			if(bitmapToUse != null && !bitmapToUse.isRecycled())
	    				bitmapToUse.recycle();
	    			if(!newBitmap.isRecycled())
	    				newBitmap.recycle();
	    		}
			}
			else
			{
				// disable thumbnail if no image is provided
				thumbnail.setVisibility(View.GONE);
				landingLinkLayout.setVisibility(View.GONE);
			}			
		}
		
		// set up callToActionLayout
		if (this.settings != null && (campaign != null && campaign.getRedirectUrl() != null && !campaign.getRedirectUrl().isEmpty()))
		{		
			// Set up labels
			if(campaign.getCallToActionText() != null && !campaign.getCallToActionText().isEmpty())
			{
				// Both the escaped two-character sequence and real line breaks become spaces, so
				// the label reads as one line.
				callToActionText.setText(campaign.getCallToActionText().replace("\\n", " ").replace("\n", " "));
				landingLinkText.setText(campaign.getCallToActionText().replace("\\n", " ").replace("\n", " "));
			}
			else
			{
				// Without campaign text, both labels fall back to the lead text from the settings
				// strings.
				callToActionText.setText(settings.getString("android_landing_lead_text"));
				landingLinkText.setText(settings.getString("android_landing_lead_text"));
			}
			
			callToActionLayout.setOnClickListener(this);
		}
		else
		{
			// disable call to action if URL is empty			
			callToActionLayout.setVisibility(View.GONE);
			landingLinkLayout.setVisibility(View.GONE);
		}
		
		// The landing link stays clickable only for link type 0; any other type, or no campaign,
		// hides it even if earlier steps left it visible.
		if(campaign != null && campaign.getLinkType() == 0)
		{
			landingLinkLayout.setOnClickListener(this);
		}
		else		
			landingLinkLayout.setVisibility(View.GONE);
		
		// Set up background TappingArea	
		landingTopLayout.setOnClickListener(this);
				
		// Schedule the dismiss task after the campaign's delay
		final Handler handler = new Handler();
		// The landing delay is multiplied by 1000 to get milliseconds, so a delay of 5 gives 5000
		// ms; with no campaign the task runs right away.
		handler.postDelayed(dismissRunnable, campaign != null ? campaign.getLandingDelay() * 1000 : 0L);
				
		// Set up TextView header
		if (campaign != null && campaign.getCustomTitle() != null)
		{
			// Each reward tag in the custom title is replaced only when both the tag from the
			// settings and the campaign value are non-null; otherwise the tag text stays in the
			// title.
			String customTitle = campaign.getCustomTitle();
			
			if (this.settings != null && this.settings.getRewardNameTag() != null)
			{
				if (campaign.getRewardName() != null)
					customTitle = customTitle.replace(this.settings.getRewardNameTag(), campaign.getRewardName());
			}
			
			if (this.settings != null && this.settings.getRewardAmountTag() != null)
			{
				if (campaign.getRewardAmount() != null)
					customTitle = customTitle.replace(this.settings.getRewardAmountTag(), campaign.getRewardAmount());
			}
			
			this.headerText.setText(customTitle);
		}
		else
		{
			// With no custom title, the header depends on the reward type, matched exactly and
			// case-sensitively: ITEM gives the item label plus the amount and name, ACCESS gives
			// the access label, and anything else gives the unknown label. Without settings, a
			// fixed English text is used.
			String header = "";
			
			if (this.settings != null && campaign != null && campaign.getRewardType() != null && campaign.getRewardType().compareTo("ITEM") == 0)
				header = String.format("%s %s %s", this.settings.getString("android_landing_label_header_item"), campaign.getRewardAmount(), campaign.getRewardName());
			else if (this.settings != null && campaign != null && campaign.getRewardType() != null && campaign.getRewardType().compareTo("ACCESS") == 0)
				header = this.settings.getString("android_landing_label_header_access");
			else if (this.settings == null)
				header = "Thank you for watching!";
			else
				header = this.settings.getString("android_landing_label_header_unknown");
			
			this.headerText.setText(header);		
		}	
	}
	
	/**
	 * Each id is resolved by name in the host app's package with getIdentifier, so the layout must
	 * define every listed name.
	 */
	private void bindViews(View rootView)
	{
		thumbnail = (ImageView) rootView.findViewById(this.getResources().getIdentifier("vc__thumbnail", "id", getActivity().getPackageName()));
		callToActionLayout = (RelativeLayout) rootView.findViewById(this.getResources().getIdentifier("vc__call_to_action", "id", getActivity().getPackageName()));
		landingTopLayout = (RelativeLayout) rootView.findViewById(this.getResources().getIdentifier("vc__landing_top", "id", getActivity().getPackageName()));
		landingTopImage = (ImageView) rootView.findViewById(this.getResources().getIdentifier("vc__landing_top_imageview", "id", getActivity().getPackageName()));
		blurredBackground = (ImageView) rootView.findViewById(this.getResources().getIdentifier("vc__blurred_background", "id", getActivity().getPackageName()));
		callToActionText = (TextView) rootView.findViewById(this.getResources().getIdentifier("vc__call_to_action_text", "id", getActivity().getPackageName()));
		landingLinkLayout = (RelativeLayout) rootView.findViewById(this.getResources().getIdentifier("vc__landing_link", "id", getActivity().getPackageName()));		
		landingLinkText = (TextView) rootView.findViewById(this.getResources().getIdentifier("vc__landing_link_textview", "id", getActivity().getPackageName()));
		headerText = (TextView) rootView.findViewById(this.getResources().getIdentifier("vc__landing_top_textview", "id", getActivity().getPackageName()));

		AutoSizeTextHelper.of(headerText);
		AutoSizeTextHelper.of(landingLinkText);
	}
	
	/**
	 * A null URL does nothing. Otherwise the bundle from onClick goes to WebViewActivity for
	 * internal schemes, and the raw URL goes to an external ACTION_VIEW handler.
	 */
	private void openUrl(String urlOriginal, boolean externalLink, Bundle bundle)
	{
		if(urlOriginal == null)
		{
			return;
		}
		else
		{
			// the scheme decides whether the url is opened in the WebViewActivity
			String[] splittedUrl = urlOriginal.split(":");
			// The scheme is the text before the first colon; the in-app web view is used only if
			// the settings mark that scheme as internal and the campaign does not mark its link
			// as external.
			if(!externalLink && splittedUrl.length > 0 && settings != null && settings.isInternalScheme(splittedUrl[0]))
			{
				Intent campaignIntent = new Intent(getActivity(), WebViewActivity.class);
				campaignIntent.putExtras(bundle);
				startActivity(campaignIntent);
			}
			else
			{					
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);  
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setData(Uri.parse(urlOriginal));
				// resolveActivity is checked first, so startActivity is called only when some app
				// can handle the URL.
				if (intent.resolveActivity(getActivity().getPackageManager()) != null)
				{
				    startActivity(intent);
				}
				else
				{
					// The error is reported only when the app id, the campaign and a session id
					// are all available; otherwise the failed open passes silently.
					if(this.settings != null && this.settings.getAppId() != null && this.campaign != null && SdkManager.getInstance() != null && SdkManager.getInstance().getSession() != null && SdkManager.getInstance().getSession().getSessionId() != null)
						ErrorReporter.report(ErrorReporter.ReportType.ERROR, ErrorReporter.TrackSeverity.Error, this.settings.getAppId(), "2508 : URL not supported", "LandingFragment - " + urlOriginal + " - " + this.campaign.toString(), SdkManager.getInstance().getSession().getSessionId());
				}
			}
		}
	}
	
	/**
	 * A tap on the top area leaves at once with an OK result. Other views each map to one tracking
	 * event and one URL, and the thumbnail prefers its own redirect URL over the main one.
	 */
	@Override
	public void onClick(View view)
	{
		String urlToUse = null;
		Campaign.EventType event = null;
		
		if (view.getId() == landingTopLayout.getId())
		{
			// top layer (black space behind image)
			AdEventTracker.track(SdkConfig.getInstance(), this.campaign, Campaign.EventType.AdUserBackToGame, null, this.settings, "LandingFragment");
			
			SessionState.getInstance().setResult(Campaign.PlayerResult.OK.toString());
			getActivity().finish();
			return;
		}
		else if (this.campaign != null && view.getId() == landingLinkLayout.getId()) // Landing Link
		{
			// Replace placeholders in urls if present
			if(this.campaign.getRedirectUrl() != null && !this.campaign.getRedirectUrl().isEmpty())
			{
				event = Campaign.EventType.AdLandingClickThruLink;
				urlToUse = this.replacePlaceholders(this.campaign.getRedirectUrl());
			}
		}
		else if (this.campaign != null && view.getId() == thumbnail.getId()) // Ad Image
		{
			// Replace placeholders in urls if present
			if(this.campaign.getThumbnailRedirectUrl() != null && !this.campaign.getThumbnailRedirectUrl().isEmpty())
			{
				event = Campaign.EventType.AdLandingClickThruThumbnail;
				urlToUse = this.replacePlaceholders(this.campaign.getThumbnailRedirectUrl());
			}
			else if(this.campaign.getRedirectUrl() != null && !this.campaign.getRedirectUrl().isEmpty())
			{
				event = Campaign.EventType.AdLandingClickThruThumbnail;
				urlToUse = this.replacePlaceholders(this.campaign.getRedirectUrl());
			}
		}
		else if (this.campaign != null && view.getId() == callToActionLayout.getId())
		{
			// Replace placeholders in urls if present
			if(this.campaign.getRedirectUrl() != null && !this.campaign.getRedirectUrl().isEmpty())
			{
				event = Campaign.EventType.AdLandingClickThruMainRedirect;
				urlToUse = this.replacePlaceholders(this.campaign.getRedirectUrl());
			}
		}
				
		// Tracking and opening happen only when a non-empty URL came out of placeholder
		// replacement; taps on views with no URL do nothing.
		if (urlToUse != null && !urlToUse.isEmpty())
		{
			AdEventTracker.track(SdkConfig.getInstance(), this.campaign, event, null, this.settings, "LandingFragment");
			
			Bundle bundle = new Bundle();
			bundle.putString("urlWebview", urlToUse);
			bundle.putSerializable("settingsApp", this.settings);
			bundle.putSerializable("campaign", this.campaign);
			openUrl(urlToUse, this.campaign.isExternalLink(), bundle);
		}
	}
	
	/**
	 * Without arguments, campaign and settings keep whatever BaseFragment holds, and the rest of
	 * the code checks them for null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (getArguments() != null)
		{
			// properties defined in BaseFragment
			this.campaign = (Campaign)getArguments().getSerializable("campaign");
			this.settings = (AppSettings)getArguments().getSerializable("settings");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(this.getResources().getIdentifier("vc__fragment_landing", "layout", getActivity().getPackageName()), container, false);
		
		// bindViews must run before refreshUi, which uses every bound view field.
		this.bindViews(rootView);
				
		refreshUi();
		
		// this allows Fragment to see back button pressed
        rootView.setFocusableInTouchMode(true);
        // The root view needs focus to receive key events, which is how the back key reaches
        // onKey.
        rootView.requestFocus();
        rootView.setOnKeyListener(this);
        
		return rootView;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		// Returning true consumes the back key, so it goes no further; this happens only while the
		// top image is not visible. Other keys and back with the image visible pass on.
		return(keyCode==KeyEvent.KEYCODE_BACK && landingTopImage.getVisibility() != View.VISIBLE);
	}
	
	@Override
	public void onUserCancel()
	{
		// Same outcome as tapping the top area: a back-to-game event, an OK result and the host
		// activity finished.
		AdEventTracker.track(SdkConfig.getInstance(), this.campaign, Campaign.EventType.AdUserBackToGame, null, this.settings, "LandingFragment");
		
		SessionState.getInstance().setResult(Campaign.PlayerResult.OK.toString());
		getActivity().finish();
	}
}
