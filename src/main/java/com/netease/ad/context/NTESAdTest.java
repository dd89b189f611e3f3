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
	AdController ad;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ad != null) {
			ad.destroy();
		}
		AdManager.getInstance().destroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdManager.getInstance().init(this, "YOUR_APP_ID");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("category", "FOCUS2");
		params.put("location", "1");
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

		final EditText et1 = (EditText) findViewById(2131099660);
		final EditText et2 = (EditText) findViewById(2131099662);
		et2.setText("FOCUS2");
		final EditText et3 = (EditText) findViewById(2131099664);
		et3.setText("1");
		TextView tv = (TextView) findViewById(2131099667);
		WebView wv = (WebView) findViewById(2131099668);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.addJavascriptInterface(new Js4Ad(), "JSAD");
		final RadioButton radio1 = (RadioButton) findViewById(2131099658);

		Button req = (Button) findViewById(R.bool.abc_action_bar_embed_tabs_pre_jb);
		req.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdConfig.curProvince = et1.getText().toString();
				AdConfig.platform = radio1.isChecked() ? "android" : "ios";
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("category", et2.getText().toString());
				params.put("location", et3.getText().toString());
				if (ad != null) {
					ad.destroy();
				}
				ad = AdManager.getInstance().creatAdController(params);
			}
		});
		final Button show2 = (Button) findViewById(2131099666);
		show2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.getAd();
			}
		});
		req.performClick();
	}

	private void test1() {
		setContentView(R.layout.abc_action_bar_decor);
		ImageView show = (ImageView) findViewById(R.bool.abc_config_allowActionMenuItemTextWithIcon);
		ImageView show2 = (ImageView) findViewById(2131099654);
		ImageView shuaxin = (ImageView) findViewById(2131099656);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("category", "00051CA1");
		params.put("location", "page1");
		SpotAdController.getInstance().init(params);
		SpotAdController.getInstance().getAd();
		params.put("category", "008708J4");
		params.put("location", "worllink");
	}

	@Override
	public void getLog(String log) {
	}

	static Activity instance;

	static LinearLayout layout = null;
}
