/*
 * Shows the landing screen that follows a campaign. newInstance stores the Campaign and
 * AppSettings in the arguments, onCreate reads them, and onCreateView looks up the views before
 * bindCampaign fills them with a scaled thumbnail, a blurred copy as background, call-to-action
 * and title texts, click listeners and a delayed task. onClick maps a click to a redirect URL and
 * an event type, applyPlaceholders fills the URL's macros, the event is tracked, and openLink
 * opens the URL either in WebViewActivity or through a browsable VIEW intent. Tapping the top
 * area, or cancelling, records an OK result and finishes the host activity.
 */
package com.bridano.sdkandroid;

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
 * Landing screen of a campaign with its redirection links
 */
public class LandingFragment extends BaseFragment implements View.OnClickListener, View.OnKeyListener {
    private RelativeLayout callToAction;
    private TextView callToActionText;
    private RelativeLayout landingLink;
    private TextView linkText;
    private RelativeLayout landingTop;
    /**
     * Its visibility gates the back key: onKey swallows back for as long as this image is not
     * VISIBLE.
     */
    ImageView landingTopImage;
    TextView landingTopText;
    private ImageView thumbnail;
    private ImageView blurredBackground;
    /**
     * bindCampaign posts this on a new Handler after the campaign's landing delay; it is built
     * with this fragment.
     */
    private Runnable autoCloseTask = new LandingDelayedTask(this);

    /**
     * @return a blurred version of the passed bitmap, or null on failure
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Bitmap blurBitmap(Bitmap bitmap) {
        // The success path and both failure paths recycle the argument, so the caller must hand
        // over a bitmap it no longer needs; bindCampaign passes a throwaway RGB_565 copy for that
        // reason.
        if (bitmap == null) return null;

        Bitmap output = null;
        try {
            // Instantiate a new Renderscript
            RenderScript rs = RenderScript.create(getActivity());

            // The blur runs on a mutable ARGB_8888 copy, which matches the U8_4 element (four
            // unsigned bytes per pixel) that the script is created with. The result is written
            // back into this same copy.
            output = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            // Create an Intrinsic Blur Script using the Renderscript
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

            Allocation inAlloc = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // From API 18 the script's allocation shares memory with the bitmap; older levels
                // take the plain overload.
                inAlloc = Allocation.createFromBitmap(rs, output, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SHARED | Allocation.USAGE_SCRIPT);
            } else {
                inAlloc = Allocation.createFromBitmap(rs, output);
            }

            // Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
            Allocation outAlloc = Allocation.createTyped(rs, inAlloc.getType());

            // Set the radius of the blur: 0 < radius <= 25
            blurScript.setRadius(25f);

            // Perform the Renderscript
            blurScript.setInput(inAlloc);
            blurScript.forEach(outAlloc);

            // Copy the final bitmap created by the out Allocation to the outBitmap
            outAlloc.copyTo(output);

            // The source is recycled only after the blur has read it; output is the bitmap the
            // caller receives.
            bitmap.recycle();
            rs.destroy();
            return output;
        } catch (OutOfMemoryError e) {
            // Errors, including running out of memory while copying, are logged at the dev level
            // and give null, which bindCampaign treats as no blurred background.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            Logger.log(false, "LandingFragment", "Error blurBitmap  OutOfMemoryError - " + e.getMessage(), Logger.LogLevel.LOG_DEV);
        } catch (Exception e) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            Logger.log(false, "LandingFragment", "Error blurBitmap - " + e.getMessage(), Logger.LogLevel.LOG_DEV);
        }
        return null;
    }

    public LandingFragment() {
        // Required empty public constructor
    }

    /**
     * onCreate reads these arguments back under the same "campaign" and "settings" keys, so the
     * values are still there when the framework recreates the fragment through its empty
     * constructor.
     */
    public static LandingFragment newInstance(Campaign campaign, AppSettings settings) {
        LandingFragment fragment = new LandingFragment();
        Bundle args = new Bundle();
        args.putSerializable("campaign", campaign);
        args.putSerializable("settings", settings);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the URL unchanged when it is null or empty, or when campaign or settings is missing.
     * Otherwise it maps bracketed macro names to the current orientation, the placement code, the
     * campaign code and the page name "Landing", then hands the map to settings.replaceMacros
     * together with the SdkManager instance, the SDK level and the device model.
     */
    private String applyPlaceholders(String url) {
        if (url != null && !url.isEmpty() && campaign != null && settings != null) {
            HashMap<String, Object> params = new HashMap<>();

            // Any orientation other than landscape, including square or undefined, is reported as
            // Portrait.
            String orientation = "Portrait";
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                orientation = "Landscape";
            }
            params.put("[CURRENTORIENTATION]", orientation);
            params.put("[PLACEMENTCODE]", campaign.getPlacementCode());
            params.put("[CAMPAIGNCODE]", campaign.getCampaignCode());
            params.put("[CURRENTPAGE]", "Landing");

            url = settings.replaceMacros(url, params, SdkManager.getInstance(), Build.VERSION.SDK_INT, Build.MODEL);
        }
        return url;
    }

    /**
     * bindViews must run first, because this writes into the view fields; it uses the campaign and
     * settings that onCreate read.
     */
    private void bindCampaign() {
        int width;
        int height;
        Bitmap bitmap;
        Bitmap scaledBitmap;

        // create thumbnail and blurred background image
        bitmap = ImageStore.loadBitmap(getActivity(), campaign, ImageStore.StorageDir.vc_thumbnails.toString());
        // When no stored thumbnail loads, this whole block is skipped, and the thumbnail, the link
        // and the call-to-action keep their layout visibility until the redirect checks below.
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            int defaultDisplayWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            // This scales to the display width and keeps the aspect ratio. A 640x360 thumbnail on
            // a 1080-pixel-wide display gives a ratio of 1.6875, and the compound assignment
            // truncates 360 * 1.6875 = 607.5 to a height of 607.
            float ratio = (float) defaultDisplayWidth / (float) width;
            height *= ratio;
            width = defaultDisplayWidth;
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

            Bitmap blurredImage = null;
            if (scaledBitmap != null) {
                // Blurring needs API 17, the level blurBitmap targets, so on older devices the
                // background stays as laid out. blurBitmap consumes and recycles the RGB_565 copy,
                // which leaves scaledBitmap free for the thumbnail.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    try {
                        blurredImage = blurBitmap(scaledBitmap.copy(Bitmap.Config.RGB_565, true));
                        if (blurredImage != null) {
                            blurredBackground.setImageDrawable(new BitmapDrawable(getResources(), Bitmap.createBitmap(blurredImage)));
                            blurredImage.recycle();
                        }
                    } catch (OutOfMemoryError e) {
                        if (blurredImage != null && !blurredImage.isRecycled()) {
                            blurredImage.recycle();
                        }
                    }
                }
            }
            // The thumbnail and the landing link stay only when a thumbnail URL exists and scaling
            // produced a bitmap. When the thumbnail is shown, it becomes clickable and the
            // call-to-action button is hidden in its place.
            if (campaign == null || campaign.getThumbnailUrl() == null || campaign.getThumbnailUrl().isEmpty() || scaledBitmap == null) {
                thumbnail.setVisibility(View.GONE);
                landingLink.setVisibility(View.GONE);
            } else {
                Bitmap thumnailImage = null;
                try {
                    thumnailImage = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    thumbnail.setImageDrawable(new BitmapDrawable(getResources(), Bitmap.createBitmap(thumnailImage)));
                    thumnailImage.recycle();
                    thumbnail.setOnClickListener(this);
                    scaledBitmap.recycle();
                    callToAction.setVisibility(View.GONE);
                } catch (OutOfMemoryError e) {
                    if (thumnailImage != null && !thumnailImage.isRecycled()) {
                        thumnailImage.recycle();
                    }
                    if (!scaledBitmap.isRecycled()) {
                        scaledBitmap.recycle();
                    }
                }
            }
        }

        // Without a redirect URL, or without settings or campaign, both the call-to-action button
        // and the landing link are hidden. The thumbnail can still redirect through its own
        // thumbnail redirect URL.
        if (this.settings == null || this.campaign == null || this.campaign.getRedirectUrl() == null || this.campaign.getRedirectUrl().isEmpty()) {
            callToAction.setVisibility(View.GONE);
            landingLink.setVisibility(View.GONE);
        } else {
            if (campaign.getCallToActionText() != null && !campaign.getCallToActionText().isEmpty()) {
                // Literal backslash-n sequences and real line breaks both become spaces, so a
                // two-line "Get" / "it" shows as "Get it". The same text labels the landing link,
                // and without campaign text both fall back to the settings string
                // android_landing_lead_text.
                callToActionText.setText(campaign.getCallToActionText().replace("\\n", " ").replace("\n", " "));
                linkText.setText(campaign.getCallToActionText().replace("\\n", " ").replace("\n", " "));
            } else {
                callToActionText.setText(this.settings.getString("android_landing_lead_text"));
                linkText.setText(this.settings.getString("android_landing_lead_text"));
            }
            callToAction.setOnClickListener(this);
        }
        // The landing link stays only for link type 0; any other type hides it, even if the checks
        // above left it visible.
        if (campaign != null && campaign.getLinkType() == 0) {
            landingLink.setOnClickListener(this);
        } else {
            landingLink.setVisibility(View.GONE);
        }
        // The top area is always clickable, and onClick treats a tap on it as going back to the
        // game.
        landingTop.setOnClickListener(this);

        // The landing delay is in seconds: a delay of 5 posts the task 5000 ms later, and with no
        // campaign the task is posted with no delay.
        new Handler().postDelayed(autoCloseTask, campaign != null ? (campaign.getLandingDelay() * 1000) : 0);

        // The title is chosen in this order. First comes the custom title, with the settings'
        // reward-name and reward-amount tags replaced by the campaign's values. Next is the ITEM
        // header followed by amount and name, so an amount of 50 and a name of coins append " 50
        // coins" to the header text. Then come the ACCESS header, a fixed English text when
        // settings is missing, and finally the unknown-type header.
        if (campaign != null && campaign.getCustomTitle() != null) {
            String customTitle = campaign.getCustomTitle();
            if (this.settings != null && this.settings.getRewardNameTag() != null && campaign.getRewardName() != null) {
                customTitle = customTitle.replace(this.settings.getRewardNameTag(), campaign.getRewardName());
            }
            if (this.settings != null && this.settings.getRewardAmountTag() != null && campaign.getRewardAmount() != null) {
                customTitle = customTitle.replace(this.settings.getRewardAmountTag(), campaign.getRewardAmount());
            }
            landingTopText.setText(customTitle);
        } else if (this.settings != null && campaign != null && campaign.getRewardType() != null && campaign.getRewardType().compareTo("ITEM") == 0) {
            landingTopText.setText(String.format("%s %s %s",
                    this.settings.getString("android_landing_label_header_item"), campaign.getRewardAmount(), campaign.getRewardName()));
        } else if (this.settings != null && campaign != null && campaign.getRewardType() != null && campaign.getRewardType().compareTo("ACCESS") == 0) {
            landingTopText.setText(this.settings.getString("android_landing_label_header_access"));
        } else if (this.settings == null) {
            landingTopText.setText("Thank you for watching!");
        } else {
            landingTopText.setText(this.settings.getString("android_landing_label_header_unknown"));
        }
    }

    /**
     * This looks up every view that bindCampaign, onClick and onKey use, so it must run before any
     * of them.
     */
    private void bindViews(View view) {
        thumbnail = (ImageView) view.findViewById(R.id.vc__thumbnail);
        callToAction = (RelativeLayout) view.findViewById(R.id.vc__call_to_action);
        landingTop = (RelativeLayout) view.findViewById(R.id.vc__landing_top);
        landingTopImage = (ImageView) view.findViewById(R.id.vc__landing_top_imageview);
        blurredBackground = (ImageView) view.findViewById(R.id.vc__blurred_background);
        callToActionText = (TextView) view.findViewById(R.id.vc__call_to_action_text);
        landingLink = (RelativeLayout) view.findViewById(R.id.vc__landing_link);
        linkText = (TextView) view.findViewById(R.id.vc__landing_link_textview);
        landingTopText = (TextView) view.findViewById(R.id.vc__landing_top_textview);

        AutoSizeText.attach(landingTopText);
        AutoSizeText.attach(linkText);
    }

    /**
     * The link opens in WebViewActivity when its scheme is an internal one in settings and
     * openExternally is false; that activity receives the extras bundle, not the link argument.
     * Otherwise the link goes out through a browsable VIEW intent to any app that can show it.
     */
    private void openLink(String link, boolean openExternally, Bundle extras) {
        if (link == null) return;

        // open internal webview if the link's scheme is handled internally and not asked to open externally
        String[] linkParts = link.split(":");
        // The text before the first colon is taken as the scheme, for example "https" for an https
        // URL. A link with no colon is checked whole, and a link made only of colons splits to an
        // empty array, which the length check turns away.
        if (!openExternally && linkParts.length > 0 && settings != null && settings.isInternalScheme(linkParts[0])) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtras(extras);
            startActivity(intent);
            return;
        }
        Intent actionIntent = new Intent(Intent.ACTION_VIEW);
        actionIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        actionIntent.setData(Uri.parse(link));
        // resolveActivity returns null when no installed app handles the URI, and starting such an
        // intent would throw. In that case the link is reported instead, but only when an app id,
        // a campaign and a session id are all available; otherwise nothing happens.
        if (actionIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(actionIntent);
        } // no activity can handle the link: report it
        else if (settings != null && settings.getAppId() != null && campaign != null &&
                SdkManager.getInstance() != null && SdkManager.getInstance().getSession() != null &&
                SdkManager.getInstance().getSession().getSessionId() != null) {
            String label = link + " - " + campaign.toString();
            ErrorReporter.report(ErrorReporter.ReportType.ERROR, ErrorReporter.TrackSeverity.Error, settings.getAppId(),
                    "2508 : URL not supported", "LandingFragment - " + label, SdkManager.getInstance().getSession().getSessionId());
        }
    }

    /**
     * The landing link and the call-to-action use the campaign's redirect URL. The thumbnail
     * prefers its own thumbnail redirect URL and falls back to the redirect URL. The top area ends
     * the landing instead of opening anything.
     */
    @Override
    public void onClick(View view) {
        Campaign.EventType event = null;
        String link = null;
        // This has the same effect as onUserCancel: it tracks back-to-game, stores the OK result
        // in SessionState and finishes the host activity.
        if (view.getId() == landingTop.getId()) {
            // the user wants to go back to the game
            AdEventTracker.track(SdkConfig.getInstance(), campaign, Campaign.EventType.AdUserBackToGame, null, settings, "LandingFragment");
            SessionState.getInstance().setResult(Campaign.PlayerResult.OK.toString());
            getActivity().finish();
            return;
        } else if (campaign != null && view.getId() == landingLink.getId()) {
            event = Campaign.EventType.AdLandingClickThruLink;
            if (campaign.getRedirectUrl() != null && !campaign.getRedirectUrl().isEmpty()) {
                link = applyPlaceholders(campaign.getRedirectUrl());
            }
        } else if (campaign != null && view.getId() == thumbnail.getId()) {
            event = Campaign.EventType.AdLandingClickThruThumbnail;
            if (campaign.getThumbnailRedirectUrl() != null && !campaign.getThumbnailRedirectUrl().isEmpty()) {
                link = applyPlaceholders(campaign.getThumbnailRedirectUrl());
                event = Campaign.EventType.AdLandingClickThruThumbnail;
            } else if (campaign.getRedirectUrl() != null && !campaign.getRedirectUrl().isEmpty()) {
                link = applyPlaceholders(campaign.getRedirectUrl());
                event = Campaign.EventType.AdLandingClickThruThumbnail;
            }
        } else if (campaign != null && view.getId() == callToAction.getId()) {
            if (campaign.getRedirectUrl() != null && !campaign.getRedirectUrl().isEmpty()) {
                link = applyPlaceholders(campaign.getRedirectUrl());
                event = Campaign.EventType.AdLandingClickThruMainRedirect;
            }
        }
        // if an action was done, tracks it and open the link
        if (link != null && !link.isEmpty()) {
            // Tracking happens only for a non-empty link, and each branch that sets a link also
            // sets its event, so event is never null here.
            AdEventTracker.track(SdkConfig.getInstance(), campaign, event, null, settings, "LandingFragment");

            // arguments for the internal browser
            Bundle extras = new Bundle();
            // These extras reach WebViewActivity only on openLink's internal path; the external
            // path ignores them.
            extras.putString("urlWebview", link);
            extras.putSerializable("settingsApp", settings);
            extras.putSerializable("campaign", campaign);

            // open the link
            openLink(link, campaign.isExternalLink(), extras);
        }
    }

    /**
     * Without arguments, campaign and settings keep their inherited values, and the null checks
     * throughout this class cover their absence.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            campaign = (Campaign) getArguments().getSerializable("campaign");
            settings = (AppSettings) getArguments().getSerializable("settings");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.vc__fragment_landing, container, false);
        // init views
        bindViews(v);
        bindCampaign();
        // Focus in touch mode lets the root view receive key events, which onKey needs in order to
        // see the back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(this);
        return v;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // block the back button as long as the top image is not visible
        if (keyCode == KeyEvent.KEYCODE_BACK && landingTopImage.getVisibility() != View.VISIBLE) {
            // Returning true consumes the back key; returning false lets the activity's own back
            // handling run.
            return true;
        } else {
            return false;
        }
    }

    /**
     * MovieActivity.onBackPressed calls this on the fragment named by the top back-stack entry,
     * just before the stack is popped.
     */
    @Override
    public void onUserCancel() {
        // the user wants to go back to the game
        AdEventTracker.track(SdkConfig.getInstance(), campaign, Campaign.EventType.AdUserBackToGame, null, settings, "LandingFragment");
        SessionState.getInstance().setResult(Campaign.PlayerResult.OK.toString());
        getActivity().finish();
    }
}
