package com.admixer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.RelativeLayout;

/**
 * Banner view. It owns one AdLoader from loadAd until stop.
 */
public class APAdView extends RelativeLayout implements AdEventHandler {
	APAdInfo adInfo;
	AdLoader adLoader = null;
	Rect parentRect;
	APAdViewListener listener;

	public APAdView(Context context) {
		super(context);
		
		setBackgroundColor(Color.TRANSPARENT);
	}

	void onLoadResult(int resultCode, String resultMsg) {
		if (resultCode == APConfig.ERR_SUCCESS) {
			Logger.writeLog(Logger.LogLevel.Debug, "AdPack Banner Loaded");
			
			try {
				// ext_color is read as six hex digits in RRGGBB order, for example "FF8000"
				// becomes rgb(255,128,0). A short or non-hex value throws, the exception is
				// caught, and the background is left unchanged.
				String color = adLoader.extras.getString("ext_color");
				if( color != null && color.length() > 0 ) {
					int r,g,b;
					r = Integer.parseInt(color.substring(0,2),16);
					g = Integer.parseInt(color.substring(2,4),16);
					b = Integer.parseInt(color.substring(4,6),16);
					setBackgroundColor(Color.rgb(r, g, b));
				}
			}
			catch( Throwable e ) {
				e.printStackTrace();
			}
			
			// The banner is 50 dp tall, or 48 dp when the network name is "Cauly".
			int adHeight = DisplayUtil.PixelFromDP(getContext(), 50);
			if( adLoader.networkName.equals("Cauly"))
				adHeight = DisplayUtil.PixelFromDP(getContext(), 48);
			
			LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, adHeight);
			// Any other alignment value adds no rule, so the ad sits at the layout's default
			// position.
			switch( adInfo.verticalAlign ) {
			case Bottom:
				param.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM);
				param.addRule( RelativeLayout.CENTER_HORIZONTAL);
				break;
			case Top:
				param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				param.addRule( RelativeLayout.CENTER_HORIZONTAL);
				break;
			case Center:
				param.addRule(RelativeLayout.CENTER_IN_PARENT);
				break;
			}
			addView(adLoader.createAdView(0,true),param);

			if (listener != null)
				listener.onReceviedAd(this);
		} else {
			Logger.writeLog(Logger.LogLevel.Debug,
					"AdPack Banner Load Failed : errorCode - " + resultCode + ", errorMsg : " + resultMsg);
			if (listener != null)
				listener.onFailedToReceiveAd(this, resultCode, resultMsg);
		}
	}

	@Override
	public void handleSingleEvent(int eventCode, int p1, int p2, Object param) {
		// Code 1 carries the result code in p1 and the message in param. Code 2 carries a URL, and
		// the listener hears of the click only if the URL opened.
		switch (eventCode) {
		case 1: // load finished
			onLoadResult(p1, (String) param);
			break;

		case 2: // ad clicked
			if (APConfig.openUrl(getContext(), (String) param)) {
				if (listener != null) {
					listener.onClieckedAd(this);
				}
			}
			break;

		}
	}

	public void loadAd(APAdInfo info) {
		// A second loadAd is ignored until stop() clears adLoader.
		if (adLoader != null) {
			Logger.writeLog(Logger.LogLevel.Debug, "AdPack Banner Already Started");
			return;
		}
		// This sets a flag on the caller's APAdInfo object itself.
		info.isBanner = true;
		Logger.writeLog(Logger.LogLevel.Debug, "AdPack Banner Starting");
		adInfo = info;
		adLoader = new AdLoader(getContext(), info);
		adLoader.setEventHandler(this);
		// parentRect is passed to the loader only here, so setParentRect must be called before
		// loadAd.
		adLoader.setParentRect(parentRect);
		adLoader.load();
		Logger.writeLog(Logger.LogLevel.Debug, "AdPack Banner Started");
	}

	public void setListener(APAdViewListener listener) {
		this.listener = listener;
	}

	public void setParentRect(Rect parentRect) {
		this.parentRect = parentRect;
	}

	/**
	 * Also drops the listener, so a later loadAd needs setListener again. Does nothing if loading
	 * never started.
	 */
	public void stop() {
		if (adLoader != null) {
			Logger.writeLog(Logger.LogLevel.Debug, "AdPack Banner Stopping");
			adLoader.stop();
			adLoader = null;
			listener = null;
			removeAllViews();
			Logger.writeLog(Logger.LogLevel.Debug, "AdPack Banner Stopped");
		}
	}

	/**
	 * AdPack SDK 에서 제공해 주는 AdView 입니다. 배너를 화면에 표시 해주기 위해서 사용합니다.
	 * <p>
	 * AdPack SDK AdView 사용 예제 :
	 * ---------------------------------------------------------------------
	 * <pre>
	 * public class MainActivity extends Activity implements
	 * 		APAdView.APAdViewListener {
	 * 	APAdView myAdView;
	 * 
	 * 	protected void onCreate(Bundle savedInstanceState) {
	 * 		super.onCreate(savedInstanceState);
	 * 		setContentView(R.layout.activity_main);
	 * 
	 * 		myAdView = new APAdView(this);
	 * 		myAdView.setParentRect(new Rect(0, 0, 100, 100));
	 * 		myAdView.setListener(this);
	 * 		((LinearLayout) findViewById(R.id.linearLayout1)).addView(myAdView);
	 * 		
	 * 		APAdInfo adInfo = new APAdInfo();
	 *     adInfo.setNetworkName("AdPost");
	 *     adInfo.setApiKey("");
	 *     adInfo.setApiId("");
	 *     adInfo.setAppCode("DEMO");
	 * 		myAdView.loadAd(adInfo);
	 * 	}
	 * 
	 * 	protected void onDestroy() {
	 * 		super.onDestroy();
	 * 		myAdView.stop();
	 * 	}
	 * 
	 * 	@Override
	 * 	public void onReceviedAd(APAdView adPackView) {
	 * 		// ...
	 * 	}
	 * 
	 * 	@Override
	 * 	public void onFailedToReceiveAd(APAdView adPackView, int errorCode,
	 * 			String errorMsg) {
	 * 		// ...
	 * 	}
	 * 
	 * 	@Override
	 * 	public void onClieckedAd(APAdView adPackView) {
	 * 		// ...
	 * 	}
	 * 
	 * }
	 * </pre>
	 * <p>
	 * [AdPack SDK AdView 사용 흐름]
	 * <p>
	 * 
	 * <pre>
	 *    new APAdView 생성
	 *    Listener 설정 
	 *      --- 광고 채우기 요청 수행 ---
	 *    myAdView.loadAd()
	 * 
	 *      --- 성공시 호출 ---
	 *    onReceviedAd() 이벤트 발생.
	 * 
	 *    // 여기서 myAdView를 화면에 추가 해주기를 권장합니다.
	 * 
	 *      --- 실패시 호출 ---
	 *    onFailedToReceiveAd() 이벤트 발생.
	 *    ...
	 * 
	 *      --- 화면에서 사라지려 할때 호출 --- 
	 *    onDestroy()에서 호출 해야 합니다.
	 * 
	 *    myAdView.stop()
	 * 
	 *    myAdView = null
	 * </pre>
	 * <p>
	 */
	public interface APAdViewListener {

		/**
		 * 광고요청이 실패한 경우 호출되는 함수입니다.
		 * 
		 * @param adPackView
		 *            이벤트를 발생시킨 객체 입니다.
		 * @param errorCode
		 *            광고 생성/로드에 실패했을 때의 에러코드입니다.
		 *            {@link #com.admixer.APConfig#ERR_SUCCESS}
		 *            {@link #com.admixer.APConfig#ERR_PACKET_ERROR}
		 *            {@link #com.admixer.APConfig#ERR_WEBVIEW_ERROR}
		 * @see #com.admixer.APConfig#ERR_SUCCESS
		 * @see #com.admixer.APConfig#ERR_PACKET_ERROR
		 * @see #com.admixer.APConfig#ERR_WEBVIEW_ERROR
		 * @param errorMsg
		 *            에러에 대한 메시지
		 */
		public void onFailedToReceiveAd(APAdView adPackView, int errorCode, String errorMsg);

		/**
		 * 광고 로드에 성공했을 때 호출됩니다.
		 * 
		 * @param adPackView
		 *            이벤트를 발생시킨 객체 입니다.
		 */
		public void onReceviedAd(APAdView adPackView);

		/**
		 * 사용자가 광고를 클릭했을 때 호출됩니다.
		 * 
		 * @param adPackView
		 *            이벤트를 발생시킨 객체 입니다.
		 */
		public void onClieckedAd(APAdView adPackView);

	}

}
