/*
 * Counts ad shows and clicks per ad id and flight id, saves them in batches and uploads them.
 * Events gather in the in-memory `counter` table. A handler message runs a cycle that saves
 * `counter` as a JSON batch in a private SharedPreferences file, uploads what is stored, and
 * schedules the next cycle five minutes later. sendData merges every stored batch into one total
 * per ad and flight and starts a single request. On success, OnAdRequestComplete deletes exactly
 * the batches that were sent. While a request is in flight, `requester` is non-null and further
 * sends are skipped.
 */
package com.netease.ad.document;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.netease.ad.AdManager;
import com.netease.ad.net.IAdResponseListener;
import com.netease.ad.net.SendStatisticInfoRequester;
import com.netease.ad.response.AdResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdCounter implements IAdResponseListener {
	/**
	 * The only message this handler acts on; one pending copy means a save-and-send cycle is
	 * scheduled.
	 */
	private static final int MSG_SEND_DATA = 0;

	public static AdCounter getInstance() {
		return instance;
	}

	private final String PREFERENCES = "ntesadstat";
	/**
	 * Unsaved events, keyed by "adId_flightId"; cleared each time they are saved to preferences.
	 */
	Hashtable<String, AdEvent> counter = new Hashtable<String, AdCounter.AdEvent>();
	/**
	 * Created when the class loads, so the Handler built in the constructor binds to that thread's
	 * Looper.
	 */
	private static AdCounter instance = new AdCounter();

	public class AdEvent {
		public String ad_id;
		public String flight_id;
		public int show = 0;
		public int click = 0;
	}

	public AdCounter() {
		handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case MSG_SEND_DATA:
					// Saving comes before sending so that the in-memory counts join the upload;
					// checkSend then books the next cycle.
					saveData();
					sendData();
					checkSend();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * The first cycle runs 50 ms after init.
	 */
	public void init() {
		handler.sendEmptyMessageDelayed(MSG_SEND_DATA, 50);
	}

	/**
	 * Clearing `requester` first lets sendData below start a new upload that includes the batch
	 * just saved.
	 */
	public void destroy() {
		handler.removeMessages(MSG_SEND_DATA);
		if (requester != null) {
			requester.cancel(true);
		}
		requester = null;
		// 强制停止都要保存一下自身内存中的统计
		saveData();
		sendData();
	}

	/**
	 * The key set is kept in sendingKeys so that completion deletes only these batches, not ones
	 * saved later.
	 */
	private void sendData() {
		if (requester != null) {
			return;
		}
		SharedPreferences spre = AdManager.getInstance().getContent()
				.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		Map<String, ?> vmap = spre.getAll();
		sendingKeys = vmap.keySet();
		if (sendingKeys == null || sendingKeys.size() == 0) {
			return; // shared preference empty .
		}

		// 将统计合并
		HashMap<String, AdEvent> compute = new HashMap<String, AdEvent>();
		// Batches are merged per ad and flight. For example, {7,2,show 3} and {7,2,show 1,click 1}
		// become a single event with show 4 and click 1.
		for (String key : sendingKeys) {
			Object obj = vmap.get(key);
			if (obj == null) {
				continue;
			}
			List<AdEvent> events = parseFromJson(obj.toString());
			for (AdEvent event : events) {
				AdEvent t = compute.get(event.ad_id + "_" + event.flight_id);
				if (t == null) {
					compute.put(event.ad_id + "_" + event.flight_id, event);
				} else {
					t.click += event.click;
					t.show += event.show;
				}
			}
		}
		if (compute.size() != 0) {
			AdEvent[] events = new AdEvent[compute.size()];
			compute.values().toArray(events);
			requester = new SendStatisticInfoRequester(events);
			requester.StartRequest(this);
		}

	}

	@Override
	public void OnAdRequestComplete(AdResponse result) {
		if (result != null && result.iResult == 0) {
			SharedPreferences spre = AdManager.getInstance().getContent()
					.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = spre.edit();
			for (String key : sendingKeys) {
				editor.remove(key);
			}
			editor.commit();
		}
		requester = null;
	}

	/**
	 * The event is created the first time an ad and flight pair is seen; each call adds count and
	 * makes sure a cycle is scheduled.
	 */
	public synchronized void AddShowEvent(String adID, String flightId, int count) {
		AdEvent t = counter.get(adID + "_" + flightId);
		if (t == null) {
			counter.put(adID + "_" + flightId, t = new AdEvent());
			t.ad_id = adID;
			t.flight_id = flightId;
		}
		t.show += count;
		checkSend();
	}

	/**
	 * Same as AddShowEvent but adds to click.
	 */
	public synchronized void AddClickEvent(String adID, String flightId, int count) {
		AdEvent t = counter.get(adID + "_" + flightId);
		if (t == null) {
			counter.put(adID + "_" + flightId, t = new AdEvent());
			t.ad_id = adID;
			t.flight_id = flightId;
		}
		t.click += count;
		checkSend();
	}

	private void checkSend() {
		// An already pending message is not pushed back, so a steady stream of events does not
		// delay the flush.
		if (!handler.hasMessages(MSG_SEND_DATA)) {
			// 5分钟发送一次就 5*60*1000=300000
			handler.sendEmptyMessageDelayed(MSG_SEND_DATA, 300000);
		}
	}

	/**
	 * Each call writes one batch under the current time in milliseconds as its key, then empties
	 * `counter`.
	 */
	private synchronized void saveData() {
		if (counter.size() == 0) {
			return;
		}
		JSONArray array = new JSONArray();
		try {
			Iterator<String> it = counter.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				AdEvent v = counter.get(key);
				JSONObject io = new JSONObject();
				io.put("id", v.ad_id);
				io.put("fid", v.flight_id);
				io.put("show", v.show);
				io.put("click", v.click);
				array.put(io);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (array.length() != 0) {
			String JSONData = array.toString();
			SharedPreferences spre = AdManager.getInstance().getContent()
					.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = spre.edit();
			editor.putString(System.currentTimeMillis() + "", JSONData);
			editor.commit();
		}
		counter.clear();
	}

	/**
	 * On a JSON error, parsing stops and the events read before the error are still returned.
	 */
	private List<AdEvent> parseFromJson(String src) {
		List<AdEvent> result = new ArrayList<AdCounter.AdEvent>();
		try {
			JSONArray array = new JSONArray(src);
			for (int i = 0; i < array.length(); i++) {
				JSONObject io = array.getJSONObject(i);
				String adId = io.getString("id");
				String flightId = io.getString("fid");
				int show = io.getInt("show");
				int click = io.getInt("click");
				AdEvent event = new AdEvent();
				event.ad_id = adId;
				event.flight_id = flightId;
				event.show = show;
				event.click = click;
				result.add(event);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	Handler handler = null;
	/**
	 * The upload in flight, or null when none is running.
	 */
	SendStatisticInfoRequester requester = null;
	Set<String> sendingKeys = null;
}
