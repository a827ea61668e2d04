/*
 * Shows a loaded ad set as a full-screen portrait dialog and reports load, display and click
 * results to an optional listener. loadAd creates an AdLoader that reports back through
 * handleSingleEvent, and a success result marks the ad ready. displayAd then builds a translucent
 * dialog whose layout is chosen by the loader's layout type and whose pages are held by an
 * APAdPager. The activity, loader, pager, dialog and ready flag are shared instance state, and a
 * dismissal or cancel of the dialog runs stop, which clears that state so loadAd must run again
 * before the next display. Calls go setListener, loadAd, wait for onReceviedAd, then displayAd.
 */
package com.admixer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

public class APAdInterstitial implements OnCancelListener, OnDismissListener, AdEventHandler
{
	/**
	 * Callbacks to the app: onReceviedAd and onFailedToReceiveAd come from a load result,
	 * onDisplayedAd from displayAd after the dialog is shown, and onClickedAd after a clicked ad's
	 * URL has been opened.
	 */
	public interface APAdInterstitialListener
	{
		void onReceviedAd(APAdInterstitial sender);
		void onFailedToReceiveAd(APAdInterstitial sender, int errorCode, String errorMessage);
		void onDisplayedAd(APAdInterstitial sender);
		void onClickedAd(APAdInterstitial sender);
	}
	
	APAdInfo adInfo;
	Activity activity;
	/**
	 * Non-null from loadAd until stop. It doubles as the guard that makes a second loadAd a no-op
	 * while an ad is loading, ready or showing.
	 */
	AdLoader adLoader;
	/**
	 * Recreated for each display in createDialog and read by updateNextButton and nextPage, so
	 * those two need a dialog to have been built first.
	 */
	APAdPager pager;
	Dialog dialog;
	/**
	 * Set only by the layout builders that add a next button (FrontFull, FrontHalf, List2x2).
	 * updateNextButton does nothing while it is null.
	 */
	View nextButton;
	APAdInterstitialListener listener;
	/**
	 * True from a successful load result until displayAd consumes it, so one load allows one
	 * display.
	 */
	boolean adReady;
	/**
	 * Orientation the activity had requested before displayAd forced portrait.
	 */
	int savedOrientation;
	
	
	/**
	 * Holds the interstitial that most recently started loading.
	 */
	static APAdInterstitial instance;
	
	public APAdInterstitial()
	{
		
	}
	
	/**
	 * Set this before the load result arrives: onAdResult does nothing when no listener is
	 * registered, and that includes not marking the ad ready.
	 */
	public void setListener(APAdInterstitialListener listener)
	{
		this.listener = listener;
	}

	
	/**
	 * Only one load runs per instance at a time, and a new load can begin after stop has cleared
	 * the loader. The AdLoader is given the application context. The activity is kept separately
	 * for building the dialog and opening clicked URLs.
	 */
	public void loadAd(Activity activity, APAdInfo adInfo)
	{
		if(adLoader != null)
		{
			Logger.writeLog(Logger.LogLevel.Debug, "AdPack Interstitial Already Loaded");
			return;
		}
			
		this.adInfo = adInfo;
		// Changes the caller's APAdInfo object itself, so any later use of that same object sees
		// isBanner false.
		adInfo.isBanner = false;
		this.activity = activity;
		adLoader = new AdLoader(activity.getApplicationContext(), adInfo);
		adLoader.setEventHandler(this);
		
		instance = this;
		
		// The handler is registered before load so that the load result reaches handleSingleEvent
		// even if it is reported during this call.
		adLoader.load();
	}
	
	/**
	 * Returns false with no other effect unless a load has succeeded since the last display.
	 * Otherwise it shows the dialog and returns true. It needs the activity given to loadAd, so it
	 * must run before stop.
	 */
	public boolean displayAd()
	{
		Logger.writeLog(Logger.LogLevel.Debug, "AdPack Interstitial try to display");
		
		if(adReady == false)
		{
			Logger.writeLog(Logger.LogLevel.Debug, "AdPack Interstitial has no ad");
			return false;
		}
		
		// Cleared before showing, so a second displayAd for the same load returns false.
		adReady = false;
		
		// The caller's requested orientation is saved here and portrait is forced while the ad is
		// up. The close button handler in createImageButton and onCancel put the saved value back.
		savedOrientation = activity.getRequestedOrientation();
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
		
		// createDialog also stores the dialog in the field, where stop and the close button use
		// it.
		dialog = createDialog(adLoader);
		dialog.show();
		
		if(listener != null)
		{
			listener.onDisplayedAd(this);
		}
		Logger.writeLog(Logger.LogLevel.Debug, "AdPack Interstitial displayed");
		
		return true;
	}
	
	/**
	 * Releases the loader and all per-load state. It is a no-op when nothing is loaded, so
	 * repeated calls do nothing further. Afterwards loadAd can start a fresh load.
	 */
	public void stop()
	{
		if(adLoader != null)
		{
			Logger.writeLog(Logger.LogLevel.Debug, "AdPack Interstitial stopped");
			
			adLoader.stop();
			adLoader = null;
			activity = null;
			adInfo = null;
			adReady = false;
			
			// The dismiss listener is detached first, so this dismissal does not call onDismiss
			// and, through it, stop a second time.
			if(dialog != null)
			{
				dialog.setOnDismissListener(null);
				dialog.dismiss();
				dialog = null;
			}
		}
	}

	
	/**
	 * Orientation is restored before stop because stop sets activity to null.
	 */
	@Override
	public void onCancel(DialogInterface dialog)
	{
		Logger.writeLog(Logger.LogLevel.Debug, "AdPack Interstitial dialog canceled");
		
		activity.setRequestedOrientation(savedOrientation);
		stop();
	}


	/**
	 * Any dismissal not started by stop itself ends the whole load, so one load cannot be shown
	 * twice.
	 */
	@Override
	public void onDismiss(DialogInterface dialog)
	{	
		Logger.writeLog(Logger.LogLevel.Debug, "AdPack Interstitial dialog dismissed");
		
		stop();
	}


	/**
	 * Event code 1 carries the result code in param1 and a message in param3. Code 2 carries the
	 * clicked URL in param3. Other codes are ignored.
	 */
	@Override
	public void handleSingleEvent(int eventCode, int param1, int param2, Object param3)
	{
		switch(eventCode)
		{
		// ad load result
		case 1:
			onAdResult(param1, (String)param3);
			break;
		// ad clicked
		case 2:
			String url = (String)param3;
			
			// Uses the activity stored by loadAd; after stop that field is null.
			APConfig.openUrl(activity, url);
			
			if(this.listener != null)
			{
				this.listener.onClickedAd(this);
			}
			break;
		}
	}
	
	/**
	 * A result of 0 means success and marks the ad ready. Any other value is passed on unchanged
	 * as the error code, together with the message.
	 */
	void onAdResult(int result, String message)
	{
		if(listener != null)
		{
			if(result == 0)
			{
				Logger.writeLog(Logger.LogLevel.Debug, "AdPack Interstitial received ad");
				
				adReady = true;			
				listener.onReceviedAd(this);
			}
			else
			{
				Logger.writeLog(Logger.LogLevel.Debug, "AdPack Interstitial failed to receive ad");
				
				listener.onFailedToReceiveAd(this, result, message);
			}
		}
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when the
	 * last page is reached.
	 */
	void updateNextButton()
	{
		if(nextButton != null)
		{
			if(pager.canNext())
			{
				nextButton.setVisibility(View.VISIBLE);
			}
			else
			{
				nextButton.setVisibility(View.INVISIBLE);
			}
			
		}
	}
		
	/**
	 * Advances the pager and then checks again whether another page exists, hiding the next button
	 * on the last page.
	 */
	void nextPage()
	{
		pager.next();
		updateNextButton();
	}

	/**
	 * isBlueTheme picks the small close bitmap used in the header-bar layouts; FrontFull passes
	 * false for the large one. The transparent background leaves only the bitmap and its padding
	 * as the visible control.
	 */
	ImageButton createImageButton(boolean isBlueTheme)
	{
		ImageButton imageButton = new ImageButton(activity.getApplicationContext());
		imageButton.setBackgroundColor(Color.TRANSPARENT);
		Drawable closeDrawable = new BitmapDrawable(isBlueTheme ? AdImages.getSmallCloseBitmap() : AdImages.getCloseBitmap());
		imageButton.setImageDrawable(closeDrawable);
		imageButton.setScaleType(ScaleType.FIT_XY);
		imageButton.setOnClickListener(new ImageButton.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				dialog = null;
				activity.setRequestedOrientation(savedOrientation);
			}
		});

		return imageButton;
	}
	
	ImageView createTitleCenterView()
	{
		ImageView titleCenterView = new ImageView(activity.getApplicationContext());
		titleCenterView.setImageBitmap(AdImages.getTitleCenterBitmap());
		titleCenterView.setScaleType(ScaleType.FIT_XY);
		
		return titleCenterView;
	}
	
	ImageView createTitleLeftView()
	{
		ImageView titleLeftView = new ImageView(activity.getApplicationContext());
		titleLeftView.setImageBitmap(AdImages.getTitleLeftBitmap());
		titleLeftView.setScaleType(ScaleType.FIT_XY);
		
		return titleLeftView;
	}
	
	ImageView createTitleRightView()
	{
		ImageView titleRightView = new ImageView(activity.getApplicationContext());
		titleRightView.setImageBitmap(AdImages.getTitleRightBitmap());
		titleRightView.setScaleType(ScaleType.FIT_XY);
		
		return titleRightView;
	}
	
	/**
	 * Creates the icon shown at the left of the header bar in the FrontHalf, List2x2 and List2x1
	 * layouts.
	 */
	ImageView createImageView()
	{
		ImageView imageView = new ImageView(activity.getApplicationContext());
		imageView.setImageBitmap(AdImages.getTitleIconBitmap());
		imageView.setScaleType(ScaleType.FIT_XY);

		return imageView;
	}
	
	/**
	 * isBlueTheme selects the small next image, as in createImageButton. In this class only
	 * buildFrontFullLayout calls it, passing false.
	 */
	Button createButton(boolean isBlueTheme)
	{
		Button nextButton = new Button(activity.getApplicationContext());
		Drawable nextButtonDrawable = new BitmapDrawable(isBlueTheme ? AdImages.getSmallNextBitmap() : AdImages.getNextBitmap());
		nextButton.setBackgroundDrawable(nextButtonDrawable);
		nextButton.setOnClickListener(new AdRequestHelper(this));
		
		return nextButton;
	}
	
	/**
	 * Builds a fresh dialog, pager and layout each time displayAd runs. The dialog is assigned to
	 * the field here as well as returned. This object becomes its dismiss and cancel listener, so
	 * closing the dialog runs stop.
	 */
	Dialog createDialog(AdLoader adLoader)
	{
		// The translucent, title-less theme leaves only the built layout visible over the
		// activity.
		dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		Context context = activity.getApplicationContext();
		
		dialog.setOnDismissListener(this);
		dialog.setOnCancelListener(this);
		
		// The visible display frame excludes system bars such as the status bar, so the pager
		// receives the area the activity's window can draw in rather than the full screen size.
		Rect screenRect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(screenRect);
		pager = new APAdPager(context, screenRect);
		pager.setAdLoader(adLoader);
		
		// The layout type is read from the adLoader field. displayAd passes that same loader in,
		// so it matches the parameter.
		RelativeLayout dialogLayout = createLayout(this.adLoader.getLayoutType(), pager);
		dialog.setContentView(dialogLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Runs after the layout is built, because the builders are what set nextButton.
		updateNextButton();
		
		return dialog;
	}
	
	/**
	 * Each builder adds the pager and its surrounding controls to a new root RelativeLayout. A
	 * layout type without a case yields null.
	 */
	RelativeLayout createLayout(AdLayoutType layoutType, APAdPager pager)
	{
		Context context = activity.getApplicationContext();
		RelativeLayout dialogLayout = new RelativeLayout(context);
		
		switch(layoutType)
		{
		case FrontFull:
			buildFrontFullLayout(dialogLayout, pager);
			break;
		case FrontHalf:
			buildFrontHalfLayout(dialogLayout, pager);
			break;
		case List2x1:
			buildList2x1Layout(dialogLayout, pager);
			break;
		case List2x2:
			buildList2x2Layout(dialogLayout, pager);
			break;	
		case List8x1:
			buildList8x1Layout(dialogLayout, pager);
			break;
		default:
			dialogLayout = null;
		}
		
		return dialogLayout;
	}
	
	/**
	 * Full-screen layout: a title bar across the top and the pager filling the remaining height,
	 * with no next button.
	 */
	void buildList8x1Layout(RelativeLayout dialogLayout, APAdPager pager)
	{
		Context context = dialogLayout.getContext();
		
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mainLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		dialogLayout.addView(mainLayout, mainLayoutParams);
		
		// Each size below is a design value multiplied by this ratio and truncated to int, so the
		// layout keeps its proportions across screens.
		float ratio = pager.getScaleRatio(pager.adLoader.getLayoutType());
		
		RelativeLayout topLayout = new RelativeLayout(context);
		// With ratio 1.5 the bar is (int)(80 * 1.5) = 120 pixels high, and the title text size
		// below is 22.5.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(80.0f * ratio));
		topLayout.setBackgroundDrawable(new BitmapDrawable(AdImages.getTitleCenterBitmap()));
		
		mainLayout.addView(topLayout, layoutParams);
		
		LayoutParams titleParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParam.addRule(RelativeLayout.CENTER_IN_PARENT);
			
		TextView textView = new TextView(context);
		textView.setText(adLoader.getTitle());
		textView.setTextSize(15 * ratio);
		textView.setTextColor(Color.WHITE);
		topLayout.addView(textView, titleParam);

		// The close icon is 31 units, and 20 units of padding on each side enlarge its touch
		// target. With ratio 1.5 the margin is 30 and the size is (int)46.5 + 60 = 106 pixels.
		final int closeMarginSize = (int)(20.0f * ratio);
		final int closeSize = (int)(31.0f * ratio) + closeMarginSize * 2;
		
		LayoutParams closeButtonParam = new RelativeLayout.LayoutParams(closeSize, closeSize);
		closeButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButtonParam.addRule(RelativeLayout.CENTER_VERTICAL);
		// Subtracting the padding from the 30-unit right margin puts the icon's visible edge 30
		// units from the bar's edge. With ratio 1.5 the margin is 45 - 30 = 15, and 15 plus 30 of
		// padding is 45.
		closeButtonParam.setMargins(0, 0, (int)(30.0f * ratio) - closeMarginSize, 0);
		
		ImageButton imageButton = createImageButton(true);
		imageButton.setPadding(closeMarginSize, closeMarginSize, closeMarginSize, closeMarginSize);
		topLayout.addView(imageButton, closeButtonParam);
		
		// Height 0 with weight 1 gives the pager all the height left after the 80-unit bar.
		LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		pagerParams.weight = 1;
		
		mainLayout.addView(pager, pagerParams);
	}
	
	/**
	 * Centered card: a 72-unit header bar, then a dark body holding the pager and a small next
	 * button, with a 54-unit empty footer below.
	 */
	void buildFrontHalfLayout(RelativeLayout dialogLayout, APAdPager pager)
	{
		float ratio = pager.getScaleRatio(pager.adLoader.getLayoutType());
		
		// With ratio 1.0 the card is 680 wide and 704 + 54 = 758 high. The body then gets 758 - 72
		// - 54 = 632.
		int mainWidth = (int)(680 * ratio);
		int footerHeight = (int)(54 * ratio);
		int mainHeight = (int)(704 * ratio) + footerHeight;
		
		Context context = dialogLayout.getContext();
				
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(mainWidth, mainHeight);
		mainLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		dialogLayout.addView(mainLayout, mainLayoutParams);
		
		RelativeLayout topLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(mainWidth, (int)(72 * ratio));
		mainLayout.addView(topLayout, topLayoutParams);
		{
			// Three-slice header background: fixed 10-unit left and right caps, with the center
			// bitmap stretched by weight between them.
			LinearLayout bgLayout = new LinearLayout(context);
			bgLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			RelativeLayout.LayoutParams bgLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			topLayout.addView(bgLayout, bgLayoutParams);
			
			ImageView titleLeftView = new ImageView(context);
			titleLeftView.setImageBitmap(AdImages.getTitleLeftBitmap());
			titleLeftView.setScaleType(ScaleType.FIT_XY);
			LinearLayout.LayoutParams titleLeftViewParams = new LinearLayout.LayoutParams((int)(10 * ratio), LayoutParams.MATCH_PARENT);
			bgLayout.addView(titleLeftView, titleLeftViewParams);
			
			ImageView titleCenterView = new ImageView(context);
			titleCenterView.setImageBitmap(AdImages.getTitleCenterBitmap());
			titleCenterView.setScaleType(ScaleType.FIT_XY);
			LinearLayout.LayoutParams titleCenterViewParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
			titleCenterViewParams.weight = 1;
			bgLayout.addView(titleCenterView, titleCenterViewParams);
			
			ImageView titleRightView = new ImageView(context);
			titleRightView.setImageBitmap(AdImages.getTitleRightBitmap());
			titleRightView.setScaleType(ScaleType.FIT_XY);
			LinearLayout.LayoutParams titleRightViewParams = new LinearLayout.LayoutParams((int)(10 * ratio), LayoutParams.MATCH_PARENT);
			bgLayout.addView(titleRightView, titleRightViewParams);
		}
		
		{
			// The 30-unit icon is centered vertically, 30 units from the header's left edge.
			ImageView imageView = createImageView();
			final int imageSize = (int)(30 * ratio);
			LayoutParams imageParam = new RelativeLayout.LayoutParams(imageSize, imageSize);
			imageParam.addRule(RelativeLayout.CENTER_VERTICAL);
			imageParam.setMargins((int)(30 * ratio), 0, 0, 0);
			topLayout.addView(imageView, imageParam);
		}
		
		{
			// 73 units clears the icon, which starts at 30 and is 30 wide, leaving a 13-unit gap
			// before the title.
			final int marginLeft = (int)(73 * ratio);
			LayoutParams textParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textParam.addRule(RelativeLayout.CENTER_VERTICAL);
			textParam.setMargins(marginLeft, 0, 0, 0);

			TextView textView = new TextView(context);
			textView.setText(adLoader.getTitle());
			textView.setTextSize(10 * ratio);
			textView.setTextColor(Color.WHITE);
			topLayout.addView(textView, textParam);
		}
		
		{
			final int closeMarginSize = (int)(20.0f * ratio);
			final int closeSize = (int)(31.0f * ratio) + closeMarginSize * 2;
			
			LayoutParams closeButtonParam = new RelativeLayout.LayoutParams(closeSize, closeSize);
			closeButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			closeButtonParam.addRule(RelativeLayout.CENTER_VERTICAL);
			closeButtonParam.setMargins(0, 0, (int)(30.0f * ratio) - closeMarginSize, 0);
			
			ImageButton imageButton = createImageButton(true);
			imageButton.setPadding(closeMarginSize, closeMarginSize, closeMarginSize, closeMarginSize);
			topLayout.addView(imageButton, closeButtonParam);
		}

		RelativeLayout bodyLayout = new RelativeLayout(context);
		// Alpha 0xcc is 204 of 255, about 80 percent opaque black.
		bodyLayout.setBackgroundColor(Color.argb(0xcc, 0x00, 0x00, 0x00));
		LinearLayout.LayoutParams bodyLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		bodyLayoutParams.weight = 1;
		// The bottom margin leaves the footer strip below the body. With height 0 and weight 1,
		// the body takes the card height minus the header and the footer.
		bodyLayoutParams.setMargins(0, 0, 0, footerHeight);
		mainLayout.addView(bodyLayout, bodyLayoutParams);
			
		RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The 92-unit bottom margin reserves room for the next button below the pager. Its 20-unit
		// bottom margin plus its 52-unit size is 72, which leaves a 20-unit gap.
		pagerParams.setMargins((int)(40 * ratio),(int)(40 * ratio),(int)(40 * ratio),(int)(92 * ratio));
		bodyLayout.addView(pager, pagerParams);
		
		Drawable nextButtonDrawable = new BitmapDrawable(AdImages.getSmallNextBitmap());
		Button nextButton = new Button(context);
		final int nextButtonSize = (int)(52 * ratio);
		RelativeLayout.LayoutParams nextButtonParams = new RelativeLayout.LayoutParams(nextButtonSize, nextButtonSize);
		nextButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		nextButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		nextButtonParams.setMargins(0, 0, 0, (int)(20 * ratio));
		
		nextButton.setBackgroundDrawable(nextButtonDrawable);
		// Same click handler as createButton, but built inline here with the small next bitmap.
		nextButton.setOnClickListener(new AdRequestHelper(this));
		
		bodyLayout.addView(nextButton, nextButtonParams);
		// Stored so that updateNextButton can hide it when the pager has no next page.
		this.nextButton = nextButton;
	}
	
	/**
	 * Card of 720 by 1230 units, centered, with the pager covering it and the close and next
	 * buttons drawn on top.
	 */
	void buildFrontFullLayout(RelativeLayout dialogLayout, APAdPager pager)
	{
		float ratio = pager.getScaleRatio(pager.adLoader.getLayoutType());
		
		Context context = dialogLayout.getContext();
		
		RelativeLayout mainLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams((int)(720 * ratio), (int)(1230 * ratio));
		mainLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		dialogLayout.addView(mainLayout, mainLayoutParams);
		
		LayoutParams pagerParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The pager is added first, so the buttons added after it are drawn above it.
		mainLayout.addView(pager, pagerParam);
		
		// Uneven padding grows the touch area of the 40-unit close icon toward the card's
		// interior: 30 on the left and bottom, 10 on the right and top. This makes the control 80
		// by 80 units in the top-right corner.
		final int closeMarginLeft = (int)(30.0f * ratio);
		final int closeMarginRight = (int)(10.0f * ratio);
		
		final int closeMarginTop = (int)(10.0f * ratio);
		final int closeMarginBottom = (int)(30.0f * ratio);

		final int closeWidth = (int)(40.0f * ratio) + closeMarginLeft + closeMarginRight;
		final int closeHeight = (int)(40.0f * ratio) + closeMarginTop + closeMarginBottom;
		
		LayoutParams closeButtonParam = new RelativeLayout.LayoutParams(closeWidth, closeHeight);
		closeButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		ImageButton imageButton = createImageButton(false);
		imageButton.setPadding(closeMarginLeft, closeMarginTop, closeMarginRight, closeMarginBottom);
		mainLayout.addView(imageButton, closeButtonParam);
		
		Button nextButton = createButton(false);
		RelativeLayout.LayoutParams nextButtonParam = new RelativeLayout.LayoutParams((int)(126.0f * ratio), (int)(126.0f * ratio));
		nextButtonParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		nextButtonParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The bottom margin is half of 124 units; with ratio 1.0 that is 62 pixels below the
		// 126-unit button.
		nextButtonParam.setMargins(0, 0, 0, (int)(124.0f * ratio / 2));

		mainLayout.addView(nextButton, nextButtonParam);
		this.nextButton = nextButton;
	}
	
	/**
	 * Same header and body as FrontHalf, but with a 1216-unit card and no footer strip.
	 */
	void buildList2x2Layout(RelativeLayout dialogLayout, APAdPager pager)
	{
		float ratio = pager.getScaleRatio(pager.adLoader.getLayoutType());
		
		int mainWidth = (int)(680 * ratio);
		// With ratio 1.0 the body gets 1216 - 72 = 1144, since no footer margin is taken.
		int mainHeight = (int)(1216 * ratio);
		
		Context context = dialogLayout.getContext();
				
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(mainWidth, mainHeight);
		mainLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		dialogLayout.addView(mainLayout, mainLayoutParams);
		
		RelativeLayout topLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(mainWidth, (int)(72 * ratio));
		mainLayout.addView(topLayout, topLayoutParams);
		{
			LinearLayout bgLayout = new LinearLayout(context);
			bgLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			RelativeLayout.LayoutParams bgLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			topLayout.addView(bgLayout, bgLayoutParams);
			
			ImageView titleLeftView = new ImageView(context);
			titleLeftView.setImageBitmap(AdImages.getTitleLeftBitmap());
			titleLeftView.setScaleType(ScaleType.FIT_XY);
			LinearLayout.LayoutParams titleLeftViewParams = new LinearLayout.LayoutParams((int)(10 * ratio), LayoutParams.MATCH_PARENT);
			bgLayout.addView(titleLeftView, titleLeftViewParams);
			
			ImageView titleCenterView = new ImageView(context);
			titleCenterView.setImageBitmap(AdImages.getTitleCenterBitmap());
			titleCenterView.setScaleType(ScaleType.FIT_XY);
			LinearLayout.LayoutParams titleCenterViewParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
			titleCenterViewParams.weight = 1;
			bgLayout.addView(titleCenterView, titleCenterViewParams);
			
			ImageView titleRightView = new ImageView(context);
			titleRightView.setImageBitmap(AdImages.getTitleRightBitmap());
			titleRightView.setScaleType(ScaleType.FIT_XY);
			LinearLayout.LayoutParams titleRightViewParams = new LinearLayout.LayoutParams((int)(10 * ratio), LayoutParams.MATCH_PARENT);
			bgLayout.addView(titleRightView, titleRightViewParams);
		}
		
		{
			ImageView imageView = createImageView();
			final int imageSize = (int)(30 * ratio);
			LayoutParams imageParam = new RelativeLayout.LayoutParams(imageSize, imageSize);
			imageParam.addRule(RelativeLayout.CENTER_VERTICAL);
			imageParam.setMargins((int)(30 * ratio), 0, 0, 0);
			topLayout.addView(imageView, imageParam);
		}
		
		{
			final int marginLeft = (int)(73 * ratio);
			LayoutParams textParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textParam.addRule(RelativeLayout.CENTER_VERTICAL);
			textParam.setMargins(marginLeft, 0, 0, 0);

			TextView textView = new TextView(context);
			textView.setText(adLoader.getTitle());
			textView.setTextSize(10 * ratio);
			textView.setTextColor(Color.WHITE);
			topLayout.addView(textView, textParam);
		}
		
		{
			final int closeMarginSize = (int)(20.0f * ratio);
			final int closeSize = (int)(31.0f * ratio) + closeMarginSize * 2;
			
			LayoutParams closeButtonParam = new RelativeLayout.LayoutParams(closeSize, closeSize);
			closeButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			closeButtonParam.addRule(RelativeLayout.CENTER_VERTICAL);
			closeButtonParam.setMargins(0, 0, (int)(30.0f * ratio) - closeMarginSize, 0);
			
			ImageButton imageButton = createImageButton(true);
			imageButton.setPadding(closeMarginSize, closeMarginSize, closeMarginSize, closeMarginSize);
			topLayout.addView(imageButton, closeButtonParam);
		}
		
		RelativeLayout bodyLayout = new RelativeLayout(context);
		bodyLayout.setBackgroundColor(Color.argb(0xcc, 0x00, 0x00, 0x00));
		LinearLayout.LayoutParams bodyLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		bodyLayoutParams.weight = 1;
		mainLayout.addView(bodyLayout, bodyLayoutParams);
			
		RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The 80-unit bottom margin leaves room for the 52-unit next button, placed 14 units above
		// the body's bottom. 14 + 52 = 66, so 14 units separate the button from the pager.
		pagerParams.setMargins((int)(30 * ratio),(int)(20 * ratio),(int)(30 * ratio),(int)(80 * ratio));
		bodyLayout.addView(pager, pagerParams);
				
		Drawable nextButtonDrawable = new BitmapDrawable(AdImages.getSmallNextBitmap());
		Button nextButton = new Button(context);
		final int nextButtonSize = (int)(52 * ratio);
		RelativeLayout.LayoutParams nextButtonParams = new RelativeLayout.LayoutParams(nextButtonSize, nextButtonSize);
		nextButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		nextButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		nextButtonParams.setMargins(0, 0, 0, (int)(14 * ratio));

		nextButton.setBackgroundDrawable(nextButtonDrawable);
		nextButton.setOnClickListener(new AdRequestHelper(this));
		bodyLayout.addView(nextButton, nextButtonParams);
		this.nextButton = nextButton;
	}
	
	
	/**
	 * Same header and body as List2x2 with a 1180-unit card, but with no next button, so
	 * nextButton is not assigned here.
	 */
	void buildList2x1Layout(RelativeLayout dialogLayout, APAdPager pager)
	{
		float ratio = pager.getScaleRatio(pager.adLoader.getLayoutType());
		
		int mainWidth = (int)(680 * ratio);
		int mainHeight = (int)(1180 * ratio);
		
		Context context = dialogLayout.getContext();
				
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(mainWidth, mainHeight);
		mainLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		dialogLayout.addView(mainLayout, mainLayoutParams);
		
		RelativeLayout topLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(mainWidth, (int)(72 * ratio));
		mainLayout.addView(topLayout, topLayoutParams);
		{
			LinearLayout bgLayout = new LinearLayout(context);
			bgLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			RelativeLayout.LayoutParams bgLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			topLayout.addView(bgLayout, bgLayoutParams);
			
			ImageView titleLeftView = new ImageView(context);
			titleLeftView.setImageBitmap(AdImages.getTitleLeftBitmap());
			titleLeftView.setScaleType(ScaleType.FIT_XY);
			LinearLayout.LayoutParams titleLeftViewParams = new LinearLayout.LayoutParams((int)(10 * ratio), LayoutParams.MATCH_PARENT);
			bgLayout.addView(titleLeftView, titleLeftViewParams);
			
			ImageView titleCenterView = new ImageView(context);
			titleCenterView.setImageBitmap(AdImages.getTitleCenterBitmap());
			titleCenterView.setScaleType(ScaleType.FIT_XY);
			LinearLayout.LayoutParams titleCenterViewParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
			titleCenterViewParams.weight = 1;
			bgLayout.addView(titleCenterView, titleCenterViewParams);
			
			ImageView titleRightView = new ImageView(context);
			titleRightView.setImageBitmap(AdImages.getTitleRightBitmap());
			titleRightView.setScaleType(ScaleType.FIT_XY);
			LinearLayout.LayoutParams titleRightViewParams = new LinearLayout.LayoutParams((int)(10 * ratio), LayoutParams.MATCH_PARENT);
			bgLayout.addView(titleRightView, titleRightViewParams);
		}
		
		
		{
			ImageView imageView = createImageView();
			final int imageSize = (int)(30 * ratio);
			LayoutParams imageParam = new RelativeLayout.LayoutParams(imageSize, imageSize);
			imageParam.addRule(RelativeLayout.CENTER_VERTICAL);
			imageParam.setMargins((int)(30 * ratio), 0, 0, 0);
			topLayout.addView(imageView, imageParam);
		}
		
		{
			final int marginLeft = (int)(73 * ratio);
			LayoutParams textParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textParam.addRule(RelativeLayout.CENTER_VERTICAL);
			textParam.setMargins(marginLeft, 0, 0, 0);

			TextView textView = new TextView(context);
			textView.setText(adLoader.getTitle());
			textView.setTextSize(10 * ratio);
			textView.setTextColor(Color.WHITE);
			topLayout.addView(textView, textParam);
		}
		
		{
			final int closeMarginSize = (int)(20.0f * ratio);
			final int closeSize = (int)(31.0f * ratio) + closeMarginSize * 2;
			
			LayoutParams closeButtonParam = new RelativeLayout.LayoutParams(closeSize, closeSize);
			closeButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			closeButtonParam.addRule(RelativeLayout.CENTER_VERTICAL);
			closeButtonParam.setMargins(0, 0, (int)(30.0f * ratio) - closeMarginSize, 0);
			
			ImageButton imageButton = createImageButton(true);
			imageButton.setPadding(closeMarginSize, closeMarginSize, closeMarginSize, closeMarginSize);
			topLayout.addView(imageButton, closeButtonParam);
		}
		
		RelativeLayout bodyLayout = new RelativeLayout(context);
		bodyLayout.setBackgroundColor(Color.argb(0xcc, 0x00, 0x00, 0x00));
		LinearLayout.LayoutParams bodyLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		bodyLayoutParams.weight = 1;
		mainLayout.addView(bodyLayout, bodyLayoutParams);
			
		RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Equal 40-unit margins on every side, since no button needs space under the pager.
		pagerParams.setMargins((int)(40 * ratio),(int)(40 * ratio),(int)(40 * ratio),(int)(40 * ratio));
		bodyLayout.addView(pager, pagerParams);
	}
}
