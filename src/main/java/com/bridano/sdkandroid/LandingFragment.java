/*
 * Builds the landing screen for a campaign. newInstance packs the Campaign and AppSettings into
 * arguments, onCreate unpacks them, and onCreateView inflates the layout, binds the views and
 * fills them from the campaign. Taps go through onClick, which picks a click URL, expands its
 * macros in applyTemplate, tracks the click and hands the URL to openUrl, which starts the
 * internal web view or an external app. The close area and Back both track a back-to-game click,
 * set close status OK and finish the activity. Each content bind also posts dismissRunnable after
 * the campaign's delay.
 */
package com.bridano.sdkandroid;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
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

import com.bridano.sdkandroid.core.AnalyticsLogger;
import com.bridano.sdkandroid.core.AppSettings;
import com.bridano.sdkandroid.core.BaseFragment;
import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.core.Campaign.ClickType;
import com.bridano.sdkandroid.core.Campaign.CloseStatus;
import com.bridano.sdkandroid.core.EventTracker;
import com.bridano.sdkandroid.core.LogUtil;
import com.bridano.sdkandroid.core.SdkContext;
import com.bridano.sdkandroid.core.SessionManager;
import com.bridano.sdkandroid.core.ThumbnailCache;

import java.util.HashMap;

public class LandingFragment extends BaseFragment implements View.OnClickListener, View.OnKeyListener
{
    /**
     * Posted with a delay from bindContent once per view creation.
     */
    private Runnable dismissRunnable = new DismissRunnable(this);
    private RelativeLayout landingTopLayout;
    TextView titleText;
    ImageView landingTopImage; // only used to check for visibility
    private ImageView thumbnail;
    private RelativeLayout ctaLayout;
    private TextView ctaText;
    private RelativeLayout landingLinkLayout;
    private TextView landingLinkText;

    private ImageView blurredBackground;

    // default onCreate with arguments ----------------------------

    /**
     * Create a new instance of LandingFragment
     */
    public static LandingFragment newInstance(Campaign campaign, AppSettings settings) {
    	// The argument keys must match the ones onCreate reads; both objects travel as
    	// Serializable.
    	LandingFragment f = new LandingFragment();

        // Supply parameters as an argument.
        Bundle args = new Bundle();
        args.putSerializable("campaign", campaign);
        args.putSerializable("settings", settings);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // read parameters passed as arguments
        if (getArguments() != null) {
            // Without arguments, campaign and settings stay as BaseFragment leaves them, and the
            // bind steps below check them for null.
            campaign = (Campaign) getArguments().getSerializable("campaign");
            settings = (AppSettings) getArguments().getSerializable("settings");            
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vc__fragment_landing, container, false);

        // Views must be bound before bindContent, which reads every field set in bindViews.
        bindViews(view);

        bindContent();

        // The root must be focusable and hold focus, or onKey never receives the Back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(this);

        return view;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event){
        // Returning true consumes the key. Back is swallowed while landingTopImage is not VISIBLE
        // and passes on once it is; every other key passes on.
        return (keyCode == KeyEvent.KEYCODE_BACK && landingTopImage.getVisibility() != View.VISIBLE);
    }
    
    @Override
    public void onBackPressed() {
        // dismiss on back press
        EventTracker.trackClick(SdkContext.getInstance(), campaign, ClickType.AdUserBackToGame, null, settings, "LandingFragment");
        // This is the same close sequence as a tap on landingTopLayout in onClick.
        SessionManager.getInstance().setCloseStatus(CloseStatus.OK.toString());
        getActivity().finish();
    }

    // initialize views and bind elements to actions
    private void bindViews(View inflatedView) {        
        
    	this.thumbnail = (ImageView) inflatedView.findViewById(R.id.vc__thumbnail);
     	this.ctaLayout = (RelativeLayout) inflatedView.findViewById(R.id.vc__call_to_action);
     	this.landingTopLayout = (RelativeLayout) inflatedView.findViewById(R.id.vc__landing_top);
     	this.landingTopImage = (ImageView) inflatedView.findViewById(R.id.vc__landing_top_imageview);
     	this.blurredBackground = (ImageView) inflatedView.findViewById(R.id.vc__blurred_background);
     	this.ctaText = (TextView) inflatedView.findViewById(R.id.vc__call_to_action_text);
     	this.landingLinkLayout = (RelativeLayout) inflatedView.findViewById(R.id.vc__landing_link);
     	this.landingLinkText = (TextView) inflatedView.findViewById(R.id.vc__landing_link_textview);
     	this.titleText = (TextView) inflatedView.findViewById(R.id.vc__landing_top_textview);

		// define the custom font to be use in various TextViews
		FontHelper.applyFont(this.titleText);
		// Only the title and the link text get the custom font; the CTA text keeps the layout's
		// font.
		FontHelper.applyFont(this.landingLinkText);
    }

     // bind content fetched from current campaign
	private void bindContent() {
 		//thumbnail
 		Bitmap cachedThumbnail = ThumbnailCache.getThumbnail(getActivity(), campaign, ThumbnailCache.StorageDir.vc_thumbnails.toString());
 		// Without a cached thumbnail, both the blur and the thumbnail steps are skipped and the
 		// thumbnail view keeps its inflated state.
 		if(cachedThumbnail != null) {
 			int w = cachedThumbnail.getWidth();
     	    int h = cachedThumbnail.getHeight();
 			int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
 			// Scales to screen width and keeps the aspect ratio. For example, a 320x180 thumbnail
 			// on a 1080-wide screen gives 1080/320*180 = 607.5, truncated to 607.
 			int resizedH = (int)((float)screenWidth/(float)w*(float)h);
 			Bitmap scaledThumbnail = Bitmap.createScaledBitmap(cachedThumbnail, screenWidth, resizedH, true);
          
 			// The blur needs RenderScript's intrinsic blur, so it runs only on API 17 and above,
 			// matching blurBitmap's @TargetApi(17).
 			if (scaledThumbnail != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Bitmap blurImg = null;
                try {                	
      				// blurBitmap recycles the bitmap it is given, so it gets a copy and scaledThumbnail stays
      				// usable for the thumbnail below.
      				blurImg = blurBitmap(scaledThumbnail.copy(Bitmap.Config.RGB_565, true));
         			if(blurImg != null) {
                        // createBitmap makes the drawable's own bitmap, so blurImg can be recycled
                        // right after.
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), Bitmap.createBitmap(blurImg));
                        this.blurredBackground.setImageDrawable(drawable);
         
         				blurImg.recycle();
         			}
         		} catch (OutOfMemoryError e) {
         			// On out of memory the background stays unblurred and any partial result is
         			// freed.
         			if(blurImg != null && !blurImg.isRecycled()) {
         				blurImg.recycle();
         			}
         		}
         	}
 			      			
 			// A shown thumbnail replaces the CTA button. Without a thumbnail URL, the thumbnail
 			// and the text link are hidden instead and the CTA stays, subject to the checks below.
 			if (this.campaign != null && this.campaign.getThumbnailUrl() != null && !this.campaign.getThumbnailUrl().isEmpty() && scaledThumbnail != null) {
     			Bitmap thumbnailCopy = null;
     			try {
     				thumbnailCopy = scaledThumbnail.copy(Bitmap.Config.ARGB_8888, true);
         			// As with the blur, the drawable gets its own bitmap so thumbnailCopy can be
         			// recycled.
         			BitmapDrawable drawable = new BitmapDrawable(getResources(), Bitmap.createBitmap(thumbnailCopy));
         			this.thumbnail.setImageDrawable(drawable);
         			thumbnailCopy.recycle();
         			this.thumbnail.setOnClickListener(this);
         			// scaledThumbnail is recycled only after both the blur and the thumbnail have been built
         			// from it.
         			scaledThumbnail.recycle();
         			
         			// hide CTA button
                 	this.ctaLayout.setVisibility(View.GONE);
     			} catch (OutOfMemoryError e) {
     				if(thumbnailCopy != null && !thumbnailCopy.isRecycled()) {
     					thumbnailCopy.recycle();
     				}
     				if(scaledThumbnail != null && !scaledThumbnail.isRecycled()) {
     					scaledThumbnail.recycle();
     				}
     			}
 			} else {
 				this.thumbnail.setVisibility(View.GONE);
 				
 				// hide CTA link
            	this.landingLinkLayout.setVisibility(View.GONE);
 			}
 		}
 		
 		//cta button
	    if(this.settings != null && this.campaign != null && this.campaign.getClickUrl() != null && !this.campaign.getClickUrl().isEmpty()) {
	    	if (this.campaign.getCtaText() != null && !this.campaign.getCtaText().isEmpty()) {
		    	// Both the two-character sequence backslash-n and real newlines become spaces, so
		    	// "Get\nit" shows as "Get it" on one line.
		    	this.ctaText.setText(this.campaign.getCtaText().replace("\\n", " ").replace("\n", " "));
		    	this.landingLinkText.setText(this.campaign.getCtaText().replace("\\n", " ").replace("\n", " "));
	    	} else {
		    	// With no CTA text of its own, the campaign gets the localized lead text on both
		    	// the button and the link.
		    	this.ctaText.setText(this.settings.getLocalizedString("android_landing_lead_text"));
		    	this.landingLinkText.setText(this.settings.getLocalizedString("android_landing_lead_text"));
	    	}
	    	this.ctaLayout.setOnClickListener(this);
	    } else {
	    	this.ctaLayout.setVisibility(View.GONE);
	    	this.landingLinkLayout.setVisibility(View.GONE);
	    }

	    //link button
		if(this.campaign != null && this.campaign.getLinkMode() == 0) {
			this.landingLinkLayout.setOnClickListener(this);	
		} else {
			this.landingLinkLayout.setVisibility(View.GONE);
		}
					    
		//close button
		this.landingTopLayout.setOnClickListener(this);
	    // The delay is in seconds and is converted to milliseconds, so 5 gives 5000. With no
	    // campaign it is 0, and the runnable runs on the next pass of the looper.
	    long dt = this.campaign != null ? (this.campaign.getDelaySeconds()*1000) : 0;
	
	    // A Handler built without arguments uses the current thread's looper, here the UI thread
	    // running onCreateView.
	    Handler handler = new Handler();              
	    handler.postDelayed(this.dismissRunnable, dt);

	    String title = null;
	    // A header template takes priority. String.replace swaps every occurrence of each
	    // placeholder: with the item placeholder "[ITEM]" and item name "Sword", "Enjoy your
	    // [ITEM]" becomes "Enjoy your Sword". A placeholder is left as is when its setting or its
	    // campaign value is null.
	    if (this.campaign != null && this.campaign.getHeaderTemplate() != null) {
	    	title = this.campaign.getHeaderTemplate();

		    if (this.settings != null && this.settings.getItemPlaceholder() != null && this.campaign.getItemName() != null) {
		    	title = title.replace(this.settings.getItemPlaceholder(), this.campaign.getItemName());
		    }

		    if (this.settings != null && this.settings.getPlayerPlaceholder() != null && this.campaign.getPlayerName() != null) {
		    	title = title.replace(this.settings.getPlayerPlaceholder(), this.campaign.getPlayerName());
		    }
		    this.titleText.setText(title);
	    } else {
			 // Without a template, the title is chosen by an exact, case-sensitive match of the
			 // target type against "ITEM" and then "ACCESS". Any other type uses the "unknown"
			 // header, and the fixed English line is used only when settings is null.
			 if (this.settings != null && this.campaign != null && this.campaign.getTargetType() != null && this.campaign.getTargetType().compareTo("ITEM") ==0) {
				 title = String.format("%s %s %s",this.settings.getLocalizedString("android_landing_label_header_item"),this.campaign.getPlayerName(),this.campaign.getItemName());
			 } else if (this.settings != null && this.campaign != null && this.campaign.getTargetType() != null && this.campaign.getTargetType().compareTo("ACCESS") ==0) {
				 title = this.settings.getLocalizedString("android_landing_label_header_access");
			 } else if (this.settings != null) {
				 title = this.settings.getLocalizedString("android_landing_label_header_unknown");
			 } else {
				 title = "Thank you for watching!";				            	
			 }
			 this.titleText.setText(title);
	    }
    }

 	/**
 	 * Does nothing for a null URL. urlParams is used only on the internal web view path.
 	 */
 	private void openUrl(String urlWebview,boolean isExternalBrowser,Bundle urlParams)
 	{
 		if(urlWebview != null) {
 			String[] parts = urlWebview.split(":");
 			if(isExternalBrowser || parts.length<1) {
 				String url = urlWebview;
 				Intent intent = new Intent(Intent.ACTION_VIEW);
 				intent.addCategory(Intent.CATEGORY_BROWSABLE);
 				intent.setData(Uri.parse(url));
                // resolveActivity returns null when no installed app handles the URL. Error 2508
                // is then logged only if settings, the API key, the campaign, the session config
                // and its error code are all present; otherwise the tap has no effect.
                if (intent.resolveActivity(this.getActivity().getPackageManager()) != null) {
                	startActivity(intent);
                } else if(this.settings != null && this.settings.getApiKey() != null && this.campaign != null && SessionManager.getInstance() != null && SessionManager.getInstance().getConfig() != null && SessionManager.getInstance().getConfig().getErrorCode() != null) {
                	// log an unsupported URL error
					AnalyticsLogger.log(AnalyticsLogger.Severity.ERROR, AnalyticsLogger.LogCategory.Error, this.settings.getApiKey(), "2508 : URL not supported", "LandingFragment - " + url + " - " + this.campaign.toString(), SessionManager.getInstance().getConfig().getErrorCode());
                }
 			} else {
 				String protocol = parts[0];
 				// Schemes that settings marks as internal open WebViewActivity with the bundle
 				// built in onClick; any other scheme goes to an external app as above.
 				if (this.settings != null && this.settings.isInternalUrl(protocol)) {
 					Intent myIntent = new Intent(getActivity(), WebViewActivity.class);
 					myIntent.putExtras(urlParams);
 	                startActivity(myIntent);
 				} else {
 					String url = urlWebview;
 					Intent intent = new Intent(Intent.ACTION_VIEW);
 	 				intent.addCategory(Intent.CATEGORY_BROWSABLE);
 	 				intent.setData(Uri.parse(url));
 	                if (intent.resolveActivity(this.getActivity().getPackageManager()) != null) {
 	                	startActivity(intent);
 	                } else if(this.settings != null && this.settings.getApiKey() != null && this.campaign != null && SessionManager.getInstance() != null && SessionManager.getInstance().getConfig() != null && SessionManager.getInstance().getConfig().getErrorCode() != null) {
 	                	// log an unsupported URL error
 						AnalyticsLogger.log(AnalyticsLogger.Severity.ERROR, AnalyticsLogger.LogCategory.Error, this.settings.getApiKey(), "2508 : URL not supported", "LandingFragment - " + url + " - " + this.campaign.toString(), SessionManager.getInstance().getConfig().getErrorCode());
 	                }
 				}
 			}
 		}
 	}
 	
    // Templates ----------------------------

    private String applyTemplate(String text) {
    	// Null or empty text, or a missing campaign or settings, returns the text unchanged.
    	if(text != null && !text.isEmpty() && this.campaign!=null && this.settings!=null) {
	    	HashMap<String, Object> overridableValues = new HashMap<String, Object>();
	    	// These bracketed keys are passed to settings.replaceMacros together with the session,
	    	// the API level and the device model; in landscape, [CURRENTORIENTATION] maps to
	    	// "Landscape".
	    	String currentOrientation = (this.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? "Landscape" : "Portrait";
	    	overridableValues.put("[CURRENTORIENTATION]", currentOrientation);
	        overridableValues.put("[PLACEMENTCODE]", this.campaign.getPlacementCode());
	        overridableValues.put("[CAMPAIGNCODE]", this.campaign.getCampaignCode());
	        overridableValues.put("[CURRENTPAGE]", "Landing");
	    	
	        String templatedUrl = this.settings.replaceMacros(text, overridableValues, SessionManager.getInstance(), android.os.Build.VERSION.SDK_INT, android.os.Build.MODEL);
	        return templatedUrl;
    	} 
    	return text;
    }
 
    @Override
    public void onClick(View v) {
    	ClickType linkType = null;	
    	String link = null;
    	// Views are matched by id. The close area returns early, and each other view chooses a URL
    	// and a click type.
    	if (v.getId() == landingTopLayout.getId()) {
        	EventTracker.trackClick(SdkContext.getInstance(), this.campaign, ClickType.AdUserBackToGame, null, this.settings, "LandingFragment");
        	SessionManager.getInstance().setCloseStatus(CloseStatus.OK.toString());
        	getActivity().finish();
        	return;
       	} else if (this.campaign != null && v.getId() == landingLinkLayout.getId()) {
       		if (this.campaign.getClickUrl() != null && !this.campaign.getClickUrl().isEmpty()) {
       			link = applyTemplate(this.campaign.getClickUrl());
       			linkType = ClickType.AdLandingClickThruLink;
       		}
       	} else if (this.campaign != null && v.getId() == thumbnail.getId()) {
   			// The thumbnail prefers its own click URL and falls back to the main click URL, with
   			// the same click type either way.
   			if (this.campaign.getThumbnailClickUrl() != null && !this.campaign.getThumbnailClickUrl().isEmpty()) {
   				link = applyTemplate(this.campaign.getThumbnailClickUrl());
       			linkType = ClickType.AdLandingClickThruThumbnail;
   			} else if (this.campaign.getClickUrl() != null && !this.campaign.getClickUrl().isEmpty()) {
   				link = applyTemplate(this.campaign.getClickUrl());
       			linkType = ClickType.AdLandingClickThruThumbnail;
   			}
       	} else if (this.campaign != null && v.getId() == ctaLayout.getId()) {
       		if (this.campaign.getClickUrl() != null && !this.campaign.getClickUrl().isEmpty()) {
       			link = applyTemplate(this.campaign.getClickUrl());
       			linkType = ClickType.AdLandingClickThruMainRedirect;
       		}
       	}
    	
    	// Nothing is tracked or opened when no view matched, the URL was empty or the template
    	// produced an empty string. The click is tracked before the URL is opened.
    	if(link != null && !link.isEmpty()) {
        	EventTracker.trackClick(SdkContext.getInstance(), this.campaign, linkType, null, this.settings, "LandingFragment");
        	Bundle params = new Bundle();
			params.putString("urlWebview", link);
			params.putSerializable("settingsApp", this.settings);
			params.putSerializable("campaign", this.campaign);
            openUrl(link, this.campaign.isExternalBrowser(), params);
    	}
    }

    @TargetApi(17)
    private Bitmap blurBitmap(Bitmap source) {
    	Bitmap resultImg = null;
    	if (source != null) {
    		try {    		
				RenderScript rs = RenderScript.create(getActivity());
				resultImg = source.copy(Bitmap.Config.ARGB_8888, true);
				Allocation input;
				// From API 18 the allocation is created with full mipmaps and shared usage;
				// earlier versions use the plain overload.
				if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
					input = Allocation.createFromBitmap(rs, resultImg, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
				} else {
					input = Allocation.createFromBitmap(rs, resultImg);
				}
				Allocation output = Allocation.createTyped(rs, input.getType());
				// U8_4 matches the four bytes per pixel of ARGB_8888. A radius of 25 is the
				// largest ScriptIntrinsicBlur accepts.
				ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
				script.setInput(input);
				script.setRadius(25f);
				script.forEach(output);
				// The blurred pixels are copied back into resultImg, which is returned in place of
				// a new bitmap.
				output.copyTo(resultImg);
				rs.destroy();
				source.recycle();
    		} catch (OutOfMemoryError e) {
   			 if(!source.isRecycled()) {
   				 source.recycle();
   			 }
			 LogUtil.log(false, "LandingFragment", "Error blurBitmap  OutOfMemoryError - " + e.getMessage(), LogUtil.LogLevel.LOG_DEV);
			 resultImg = null;
    		} catch(Exception e) {
    			if(!source.isRecycled()) {
      				source.recycle();
      			}
    			LogUtil.log(false, "LandingFragment", "Error blurBitmap - " + e.getMessage(), LogUtil.LogLevel.LOG_DEV);
    			resultImg = null;
    		}
    	}
    	return resultImg;
    }
}
