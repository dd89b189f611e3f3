/*
 * Handles taps on an ad view and performs the item's action. When the tapped view has a parent,
 * the parent plays a scale-up animation, then a scale-down animation, and then doAction runs. With
 * no parent, doAction runs at once. doAction first records one click in AdCounter and then
 * switches on the item's integer action code. Depending on the code it opens AdActivity in web,
 * full-picture, video or audio mode, starts an SMS, email or dialer intent, or toggles a callback
 * state. The Context used to start activities is captured from AdManager when the object is
 * constructed.
 */
package com.netease.ad.document;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;

import com.netease.ad.AdActivity;
import com.netease.ad.AdManager;
import com.netease.ad.tool.AppLog;

public class AdAction implements View.OnClickListener {
	private static final String TAG = "AdAction";
	private AdItem item = null;
	/**
	 * Captured once from AdManager in the constructor and used by openURL, sendEmail, sendSMS and
	 * dial.
	 */
	private Context iContext;

	/**
	 * Flipped on every action-2 click; it starts true, becomes false on the first click and true
	 * again on the second.
	 */
	boolean firstClick = true;

	interface FirstClickCallBack {
		public void changeShadow();
	}

	/**
	 * Called on action 2 before firstClick is flipped; when it is null, only the flip happens.
	 */
	private FirstClickCallBack l;

	public void setFirstClickCallBack(FirstClickCallBack l) {
		this.l = l;
	}

	public AdAction(AdItem item) {
		this.item = item;
		iContext = AdManager.getInstance().getContent();
	}

	@Override
	public void onClick(View v) {
		Animation am = ContentViewFactory.GetExtendScaleAnimation();
		Animation am2 = ContentViewFactory.GetReduceScaleAnimation();
		// The parent of the tapped view is animated, not the view itself.
		final View root = (View) v.getParent();
		if (root != null) {
			root.startAnimation(am);
			// The two animations are chained: when the scale-up ends, the scale-down starts, and
			// its end triggers the action.
			am.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					root.startAnimation(am2);
				}
			});
			am2.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The callback pauses 200 ms on its own thread before acting; when item is
					// null, nothing happens on this path.
					if (item != null) {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						doAction(v);
					}
				}
			});
		} else {
			// With no parent to animate, the action runs immediately.
			doAction(v);
		}

	}

	/**
	 * Keys looked up in the item's action-parameter map, grouped by action type.
	 */
	public static final String PARAMS_LINK_URL = "link_url";
	public static final String PARAMS_DOWNLOAD_URL = "source_url";
	public static final String PARAMS_DIAL = "tel_number";
	public static final String PARAMS_SMS_PHONE = "phone_number";
	public static final String PARAMS_SMS_CONTENT = "message_content";
	public static final String PARAMS_EMAIL_ADDRESS = "address";
	public static final String PARAMS_EMAIL_TITLE = "title";
	public static final String PARAMS_EMAIL_BODY = "body";
	public static final String PARAMS_EMAIL_ENCLOSURE = "enclosure";
	public static final String PARAMS_EMAIL_CC = "cc";
	public static final String PARAMS_SPOT_PIC = "image_url";
	public static final String PARAMS_AUDIO = "audio_url";
	public static final String PARAMS_VIDEO = "media_url";

	/**
	 * Toast texts; INFO_LOADING is shown before a web page is opened.
	 */
	static final String INFO_START_D = "开始下载";
	static final String INFO_LOADING = "正在加载";

	/**
	 * Starts AdActivity in web mode with the page in the "url" extra; any exception is printed and
	 * dropped.
	 */
	private void openURL(String url) {
		try {
			Intent intent = new Intent();
			intent.putExtra("com.netease.ad.action", "com.netease.ad.web");
			intent.setClass(iContext, AdActivity.class).putExtra("url", url);
			iContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a chooser with an empty title over a plain-text ACTION_SEND that has one recipient, a
	 * body and a subject.
	 */
	private void sendEmail(String address, String body, String subject) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
			intent.putExtra(Intent.EXTRA_TEXT, body);
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			iContext.startActivity(Intent.createChooser(intent, ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The recipient is carried in the smsto: URI and the message text in the sms_body extra.
	 */
	private void sendSMS(String to, String body) {
		try {
			Uri smsuri = Uri.parse("smsto:" + to);
			Intent it = new Intent(Intent.ACTION_SENDTO, smsuri);
			it.putExtra("sms_body", body);
			iContext.startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in but does not place the call; unlike
	 * the other helpers, it has no try/catch.
	 */
	private void dial(String tel) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + tel));
		iContext.startActivity(intent);
	}

	/**
	 * Starts AdActivity in full-picture mode with the image address in "url" and the ad id in
	 * "id".
	 */
	private void showImage(String src, String adid) {
		Intent intent = new Intent();
		intent.putExtra("com.netease.ad.action", "com.netease.ad.fullpic");
		intent.setClass(AdManager.getInstance().getContent(), AdActivity.class)
				.putExtra("url", src);
		intent.putExtra("url", src);
		intent.setClass(iContext, AdActivity.class).putExtra("id", adid);
		AdManager.getInstance().getContent().startActivity(intent);
	}

	/**
	 * Starts AdActivity in video mode with the media address in "url".
	 */
	private void openVideo(String src) {
		Intent intent = new Intent();
		intent.putExtra("com.netease.ad.action", "com.netease.ad.video");
		intent.setClass(AdManager.getInstance().getContent(), AdActivity.class);
		intent.putExtra("url", src);
		AdManager.getInstance().getContent().startActivity(intent);
	}

	/**
	 * Starts AdActivity in audio mode with the audio address in "url".
	 */
	private void openAudio(String src) {
		Intent intent = new Intent();
		intent.putExtra("com.netease.ad.action", "com.netease.ad.audio");
		intent.setClass(AdManager.getInstance().getContent(), AdActivity.class);
		intent.putExtra("url", src);
		AdManager.getInstance().getContent().startActivity(intent);
	}

	/**
	 * A click is counted for every action code, including unknown ones, before the switch runs.
	 */
	public void doAction(View view) {
		AppLog.debug(TAG, "adview action:" + item.getAction());
		AdCounter.getInstance().AddClickEvent(item.getId(),
				item.getFlightId(), 1);
		switch (item.getAction()) {
		case 1: { // 打开内置浏览网页
			Object url = item.getActionParams().get(PARAMS_LINK_URL);
			if (item.getActionParams() != null && url != null) {
				String msg = INFO_LOADING;
				Toast.makeText(iContext, msg, Toast.LENGTH_SHORT).show();
				openURL(url.toString());
			}
			break;
		}
		// Action 2 opens nothing; it only calls the shadow callback and flips firstClick.
		case 2: {
			if (l != null) {
				l.changeShadow();
			}
			if (firstClick) {
				firstClick = false;
			} else {
				firstClick = true;
			}
			break;

		}
		// Missing phone or text becomes ""; the SMS is skipped only when both are empty. For
		// example, phone "" with text "hi" still opens the composer.
		case 3: {
			String phone = (String) item.getActionParams().get(PARAMS_SMS_PHONE);
			String msg = (String) item.getActionParams().get(PARAMS_SMS_CONTENT);
			if (phone == null) {
				phone = "";
			}
			if (msg == null) {
				msg = "";
			}
			if (msg.length() > 0 || phone.length() > 0) {
				sendSMS(phone, msg);
			}
			break;
		}
		// An email needs both an address and a body; a missing title becomes an empty subject.
		case 4: {
			String address = (String) item.getActionParams().get(
					PARAMS_EMAIL_ADDRESS);
			String body = (String) item.getActionParams().get(PARAMS_EMAIL_BODY);
			String title = (String) item.getActionParams().get(
					PARAMS_EMAIL_TITLE);
			if (address == null || body == null) {
				break;
			}
			if (address == null) {
				address = "";
			}
			if (body == null) {
				body = "";
			}
			if (title == null) {
				title = "";
			}

			sendEmail(address, body, title);
			break;
		}
		case 5: {
			// Actions 5 to 8 act only when their parameter is present and non-empty.
			String tel = (String) item.getActionParams().get(PARAMS_DIAL);
			if (tel != null && tel.length() > 0) {
				dial(tel);
			}
			break;
		}
		case 6: {
			String img = (String) item.getActionParams().get(PARAMS_SPOT_PIC);
			if (img != null && img.length() > 0) {
				showImage(img, item.getId());
			}
			break;
		}
		case 7: {
			String url = (String) item.getActionParams().get(PARAMS_VIDEO);
			if (url != null && url.length() > 0) {
				openVideo(url);
			}
			break;
		}
		case 8: {
			String url = (String) item.getActionParams().get(PARAMS_AUDIO);
			if (url != null && url.length() > 0) {
				openAudio(url);
			}
			break;
		}
		// Unknown action codes do nothing beyond the click already counted.
		default:
			break;
		}
	}

}
