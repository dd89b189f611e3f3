/*
 * A test activity that starts the ad manager and creates ad controllers from category and location
 * values, so ads can be requested and shown from a small form. onCreate initialises the manager
 * and creates one controller whose update listener fetches the ad whenever an update arrives. It
 * then builds the form in test(). The request button writes province and platform into static
 * AdConfig fields, destroys the previous controller and creates a new one in `ad`. The button is
 * clicked once in code so that `ad` exists before the show button can be pressed. onDestroy
 * releases the current controller and then the manager.
 */
package com.netease.ad.context;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.netease.ad.AdController;
import com.netease.ad.AdManager;
import com.netease.ad.Js4Ad;
import com.netease.ad.SpotAdController;
import com.netease.ad.document.AdConfig;
import com.netease.ad.tool.AppLog;
import com.netease.jfq.R;

import java.util.HashMap;

public class NTESAdTest extends Activity implements AppLog.LogListener {
	/**
	 * Controller driven by the form; it is assigned only in the request button handler and
	 * replaced on every request click.
	 */
	AdController ad;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ad != null) {
			ad.destroy();
		}
		// The manager is torn down last, after the form's controller has been destroyed.
		AdManager.getInstance().destroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The manager must be initialised before any creatAdController call in this activity.
		AdManager.getInstance().init(this, "YOUR_APP_ID");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("category", "FOCUS2");
		params.put("location", "1");
		// This controller is held only by the listener below and is never assigned to `ad`.
		final AdController adController = AdManager.getInstance()
				.creatAdController(params);
		adController.setAdUpdateListener(new AdController.AdUpdateListner() {
			@Override
			public void onAdUpdate(AdController controller) {
				System.out.println("get adInfo");
				adController.getAd();
			}
		});
		test();
	}

	private void test() {
		setContentView(R.layout.abc_action_bar_decor_include);
		ImageView show = (ImageView) findViewById(R.bool.abc_config_allowActionMenuItemTextWithIcon);

		final EditText province = (EditText) findViewById(R.id.province);
		final EditText category = (EditText) findViewById(R.id.category);
		category.setText("FOCUS2");
		final EditText location = (EditText) findViewById(R.id.location);
		location.setText("1");
		TextView tv = (TextView) findViewById(R.id.info);
		WebView wv = (WebView) findViewById(R.id.web);
		// JavaScript is enabled so that page scripts can reach the Js4Ad object under the name
		// JSAD.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.addJavascriptInterface(new Js4Ad(), "JSAD");
		final RadioButton platformAndroid = (RadioButton) findViewById(R.id.platform_android);

		Button req = (Button) findViewById(R.bool.abc_action_bar_embed_tabs_pre_jb);
		req.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Province and platform go into static AdConfig fields before the new controller
				// is created.
				AdConfig.curProvince = province.getText().toString();
				AdConfig.platform = platformAndroid.isChecked() ? "android" : "ios";
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("category", category.getText().toString());
				params.put("location", location.getText().toString());
				// The old controller is destroyed first, so only one form-driven controller is
				// live at a time.
				if (ad != null) {
					ad.destroy();
				}
				ad = AdManager.getInstance().creatAdController(params);
			}
		});
		final Button show2 = (Button) findViewById(R.id.show);
		show2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// `ad` is non-null here because the request button has already been clicked once
				// in code.
				ad.getAd();
			}
		});
		// The click in code makes the first request with the prefilled values ("FOCUS2", "1").
		req.performClick();
	}

	/**
	 * An alternate layout that drives the SpotAdController singleton: init with category and
	 * location, then getAd.
	 */
	private void test1() {
		setContentView(R.layout.abc_action_bar_decor);
		ImageView show = (ImageView) findViewById(R.bool.abc_config_allowActionMenuItemTextWithIcon);
		ImageView show2 = (ImageView) findViewById(R.id.spot_show);
		ImageView shuaxin = (ImageView) findViewById(R.id.spot_refresh);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("category", "00051CA1");
		params.put("location", "page1");
		SpotAdController.getInstance().init(params);
		SpotAdController.getInstance().getAd();
		params.put("category", "008708J4");
		params.put("location", "worllink");
	}

	/**
	 * Log lines delivered to this listener are ignored.
	 */
	@Override
	public void getLog(String log) {
	}

	static Activity instance;

	static LinearLayout layout = null;
}
