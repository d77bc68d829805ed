/*
 * Shows the account signup web page in a WebView and sends the result to a bound AIDL service.
 * onCreate only binds. The rest of setup (init) waits for the connection, because it asks the
 * service for its local-mode flag. The page calls JSInterface to show or hide a progress overlay
 * that blocks touch. MyWebViewClient watches navigation: the sign-in URL opens LoginActivity, and
 * a URL containing "masterpassword" marks the account created. After that, the next finished page
 * yields the ci_session cookie for the service. Service events with certain IDs close the screen.
 */
package com.pelsavio.directpass.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.client.BaseClient;
import com.pelsavio.directpass.helper.AppStatusHelper;
import com.pelsavio.directpass.helper.ICreateAccountAidlCallback;
import com.pelsavio.directpass.helper.ICreateAccountAidlInterface;
import com.pelsavio.directpass.helper.PendingEventHelper;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.service.CreateAccountAidlService;
import com.pelsavio.directpass.tracker.AnalyticsReceiver;
import com.pelsavio.directpass.tracker.GlobalTracker;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.ActionBarUtils;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.Iab.Purchase;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateAccount extends BaseActivity {
	static final Logger Log = LoggerFactory.getLogger(CreateAccount.class);

	/**
	 * Set in shouldOverrideUrlLoading and read in onPageFinished; the cookie step runs only once
	 * this is true.
	 */
	private boolean AccountCreated = false;

	private WebView	webview;

	protected RelativeLayout loadingProgressLayout;

	protected AnimationDrawable loadingAnimation;

	private boolean		fromSplashPage	= false;

	/** Service Reference **/
	private ICreateAccountAidlInterface mService;

	/** Service Connection Listener **/
	private ServiceConnection mConnection = new ServiceConnection() {
		/** Called when the connection with the service is established **/
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.info("");
			/** Gets an instance of the AIDL interface exposed by the service */
			mService = ICreateAccountAidlInterface.Stub.asInterface(service);

			/** Register the callback **/
			try {
				// Lets the service call back into actionPerformed. If this throws, the error is
				// only printed and init still runs.
				mService.registerEventController(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// init runs here rather than in onCreate, because it calls mService.isLocalMode().
			init();
		}

		/** Called when the connection with the service disconnects unexpectedly **/
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};

	/** Callback Listener **/
	private ICreateAccountAidlCallback mCallback = new ICreateAccountAidlCallback.Stub() {

		/** Here is the notifier of the event we received from service **/
		public void actionPerformed(int nId) throws RemoteException {
			Log.info("actionPerformed:" + nId);
			// The IDs 1120, 1121, 5500 and 5501 close the screen, and every other ID is ignored.
			switch (nId) {
			case 1120:
			case 1121:
			case 5500:
			case 5501:
				finish();
				break;
			default:
				break;
			}
		}
	};

	private Purchase mPurchasedItem = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/** bind to aidl service **/
		Intent i = new Intent(this, CreateAccountAidlService.class);
		bindService(i, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Reads the intent extras, builds the layout and the custom action bar, clears cookies, sets
	 * up the WebView and loads the signup URL.
	 */
	private void init() {
		
		Intent	intent = getIntent();

		String purchaseInfo = intent.getStringExtra("purchaseInfo");
		if (purchaseInfo != null) {
			// The "purchaseInfo" extra is a JSON string parsed with Gson into a Purchase.
			mPurchasedItem = new Gson().fromJson(purchaseInfo, Purchase.class);
			Log.info("Has purchaseInfo! , " + purchaseInfo);
		}

		fromSplashPage = intent.getBooleanExtra("fromSplashPage", false);
		
		setDefaultOrientation(CreateAccount.this);
		setContentView(R.layout.common_browser);

		CommonUtils.fixupLocale(this);

		loadingProgressLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		// The overlay starts hidden; the page turns it on through JSInterface.startLoading.
		hideProgressLayout();

		View customActionbar = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
		TextView title = (TextView)customActionbar.findViewById(R.id.title);
		title.setText(R.string.title_create_account);

		ImageButton btn = (ImageButton)customActionbar.findViewById(R.id.btn_back);
		try {
			// In local mode the back button stays in the layout but is invisible, matching
			// onBackPressed, which ignores back there.
			if (mService.isLocalMode()) {
				btn.setVisibility(View.INVISIBLE);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		ActionBarUtils.Builder builder = new ActionBarUtils.Builder(getSupportActionBar());
		builder.setDisplayShowHomeEnabled(false)
			   .setDisplayShowTitleEnabled(false)
			   .setDisplayShowCustomEnabled(true)
			   .setCustomView(customActionbar).build();

		webview = (WebView) findViewById(R.id.web_browser);

		CookieSyncManager.createInstance(this);
		// Clears every stored cookie, so any ci_session read in onPageFinished was set during this
		// signup.
		CookieManager.getInstance().removeAllCookie();
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setAllowFileAccess(false);

		Context actContext = getApplicationContext();
		webview.getSettings().setUserAgentString("DP_ANDROID_Tower_3_5");
		webview.setWebViewClient(new MyWebViewClient());
		webview.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach startLoading and cancelLoading through the global object named
		// "JSInterface".
		webview.addJavascriptInterface(new JSInterface(), "JSInterface");
		// EnvProperty.VID is shared and filled only once, when it is still empty.
		if(TextUtils.isEmpty(EnvProperty.VID)){
			EnvProperty.VID = AnalyticsReceiver.getVID(actContext);
		}
		try{
			// The query carries the display locale, the Android ID as UA, VID, and LocalMode as
			// "1" or "0".
			webview.loadUrl(BaseClient.url("https://accounts.example/mobile_signup") + "?"
					+ "LOCALE=" + CommonUtils.getDispLocale(this)
					+ "&UA=" + AppStatusHelper.getAndroidId(actContext)
					+ "&VID=" + EnvProperty.VID
					+ "&LocalMode=" + (mService.isLocalMode()?"1":"0"));
		}catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void onActionBarHomeIndicator(View view) {
		this.finish();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	@Override
	public void onBackPressed() {
		try {
			// Before the service connects nothing is shown yet, so back leaves the screen.
			if(mService == null || !mService.isLocalMode()){
				super.onBackPressed();
				overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returning true consumes every touch on the overlay, so nothing beneath it reacts.
	 */
	private final View.OnTouchListener onTouchListener = new View.OnTouchListener() { 
		@Override 
		public boolean onTouch(View v, MotionEvent event) { 
			Log.debug("onTouch : loginProgressLayout");
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN :
				Log.debug("onTouch : loginProgressLayout - ACTION_DOWN");
				break;

			case MotionEvent.ACTION_UP :
				Log.debug("onTouch : loginProgressLayout - ACTION_UP");
				break;

			default :
				break;
			}

			// 소비
			return true;
		} 
	};

	/**
	 * Posted to the UI thread because the JavascriptInterface methods that call it run off the
	 * main thread. FLAG_NOT_TOUCHABLE blocks touch on the whole window until hideProgressLayout
	 * clears it.
	 */
	protected void showProgressLayout() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingProgressLayout != null) {
					loadingProgressLayout.setVisibility(View.VISIBLE);
					loadingProgressLayout.setOnTouchListener(onTouchListener);
					showAnimation();
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				}
			}
		});
	}

	protected void showAnimation() {
		new Thread() {
			@Override
			public void run() {
				if (loadingAnimation != null) {
					loadingAnimation.start();
				}
			}
		}.start();
	}

	/**
	 * Clearing the window flag matters: without it the screen would stay untouchable after the
	 * overlay hides.
	 */
	protected void hideProgressLayout() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingProgressLayout != null) {
					loadingProgressLayout.setVisibility(View.GONE);
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				}
			}
		});
	}

	public class JSInterface {
		@JavascriptInterface
		public void startLoading() {
			Log.debug("3.5 api startLoading get ");
			showProgressLayout();
		}

		@JavascriptInterface
		public void cancelLoading() {
			Log.debug("3.5 api cancelLoading get ");
			hideProgressLayout();
		}
	}

	private class MyWebViewClient extends WebViewClient {
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
            Log.error("onReceivedSslError:" + error.toString());
            // Cancelling stops that page load and does not show it.
            handler.cancel();
        }

        public boolean shouldOverrideUrlLoading (WebView view, String url) {
			if (url != null) {
				Log.debug("redirect url = " + url);

				// Returning true in either branch stops the WebView from loading that URL.
				if (url.equals(BaseClient.url("https://accounts.example/signin"))) {
					hideProgressLayout();
					Intent intent = new Intent(CreateAccount.this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
					finish();
					return true;
				}
				// Any URL containing "masterpassword" counts as finished signup. It is not loaded,
				// and the cookie step runs at the next onPageFinished.
				if (url.indexOf("masterpassword") != -1) {
					AccountCreated = true;

					try {
						mService.setLoggedIn(true);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					return true;
				}
			}
			return false;
        }

		/**
		 * After signup, reads the cookie string for the finished URL. For "a=1; ci_session=abc",
		 * splitting on ";" gives " ci_session=abc", and splitting that on "=" gives "abc". If
		 * several items match, the last one wins.
		 */
		public void onPageFinished(WebView view, String url){
			Log.debug("onPageFinished:" + url);

			if (AccountCreated) {
				CookieManager cookieManager = CookieManager.getInstance();
				String cookie = cookieManager.getCookie(url);
				if (cookie != null) {
					String[] array = cookie.split(";");
					String ciSession = "";
					for (String item : array) {
						if (item.contains("ci_session=")) {
							ciSession = item.split("=")[1].trim();
							// The session value is masked here; other cookies are logged in full.
							Log.debug("cookie:ci_session=xxxxxxxx");
						} else {
							Log.debug("cookie:" + item.trim());
						}
					}

					if (!TextUtils.isEmpty(ciSession)) {
						try {
							// The session goes both to the static EnvProperty and to the service.
							EnvProperty.CI_SESSION = ciSession;
							mService.setCISession(ciSession, false);

							if (mService.isLocalMode()) {

								Intent	intent = getIntent();
								String purchaseInfo = intent.getStringExtra("purchaseInfo");

								// The "purchaseInfo" extra is read again here and may be null if
								// the intent lacks it.
								mService.updateLicense(purchaseInfo);
								mService.setLocalModePurchasedButNotCreateAccount(false);

								mService.setLocalModeAccountCreatedButNoMasterPin(true);
								mService.setLocalModeAccountCreatedButNotUploadData(true);
								// In local mode the screen stays open with the touch-blocking
								// overlay shown. Only the cloud branch moves on to LoginActivity.
								showProgressLayout();
								GlobalTracker.getInstance(getApplicationContext()).sendEvent(
										"CAT_AndroidSIGNUP",
										"ACT_Signup",
										"LocalMode"
								);

							}else{
								hideProgressLayout();
								Intent intent = new Intent(CreateAccount.this, LoginActivity.class);
								startActivity(intent);
								GlobalTracker.getInstance(getApplicationContext()).sendEvent(
										"CAT_AndroidSIGNUP",
										"ACT_Signup",
										"CloudMode");
								overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
								finish();
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					} else {
						Log.error("Empty CI Session!!");
					}
				} else {
					Log.error("Null Cookie!!");
				}
			}
		}
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UBMTracker.getInstance(this).recordPageEvent("AndroidScreen_CreateAccount");

		// The auto-lock timer is stopped while this screen is visible and restarted in onPause.
		PendingEventHelper.getInstance().stopAutoLockTime();
	}

	@Override
	public void onPause() {
		super.onPause();

		PendingEventHelper.getInstance().resetAutoLockTime(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		/** Un-Regiest Callback **/
		try {
			if (mService != null) {
				// The callback is removed only when the service is connected; unbinding below
				// happens either way.
				mService.unregisterEventController();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		/** Unbind from the service **/
		unbindService(mConnection);
		super.onDestroy();
	}
}
