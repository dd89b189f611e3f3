/*
 * Static helpers for the ad library. They check that the host app declares the permissions and the
 * AdActivity settings the library needs, load bitmaps and build nine-patches from images bundled
 * inside the library, and convert ad descriptions between JSON and AdItem. fromJSON and toJson
 * mirror each other for the fields toJson writes. toJson writes only the one chosen image URL, so
 * fromJSON takes its single-URL branch on that output when the URL is not blank. None of the
 * methods share state except the read-only LOG_TAG.
 */
package com.netease.ad.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;

import com.netease.ad.AdActivity;
import com.netease.ad.document.AdConfig;
import com.netease.ad.document.AdItem;
import com.netease.ad.tool.AppLog;
import com.netease.ad.tool.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdUtil {

    public static String LOG_TAG = "ad_log";

    /**
     * Checks INTERNET, ACCESS_NETWORK_STATE, READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE in that
     * order and returns false at the first one denied. Only that one is logged, so a manifest
     * missing two permissions reports them one at a time, across runs.
     */
    public static boolean checkPrmission(Context context) {
        PackageManager pm = context.getPackageManager();
        String pkgName = context.getPackageName();
        if(pm.checkPermission(android.Manifest.permission.INTERNET, pkgName) == PackageManager.PERMISSION_DENIED) {
            AppLog.error(LOG_TAG, "INTERNET permissions must be enabled in AndroidManifest.xml.");
        } else if(pm.checkPermission(android.Manifest.permission.ACCESS_NETWORK_STATE, pkgName) == PackageManager.PERMISSION_DENIED) {
            AppLog.error(LOG_TAG, "ACCESS_NETWORK_STATE permissions must be enabled in AndroidManifest.xml.");
        } else if(pm.checkPermission(android.Manifest.permission.READ_PHONE_STATE, pkgName) == PackageManager.PERMISSION_DENIED) {
            AppLog.error(LOG_TAG, "READ_PHONE_STATE permissions must be enabled in AndroidManifest.xml.");
        } else if(pm.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, pkgName) == PackageManager.PERMISSION_DENIED) {
            AppLog.error(LOG_TAG, "WRITE_EXTERNAL_STORAGE permissions must be enabled in AndroidManifest.xml.");
        }else {
            return true;
        }

        return false;
    }

    /**
     * Returns false if AdActivity does not resolve through the manifest. Otherwise it tests every
     * required configChanges flag without stopping early, so one call logs all missing flags
     * before returning false.
     */
    public static boolean checkAdActivity(Context context) {
        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent(context, AdActivity.class);
        ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null || resolveInfo.activityInfo == null) {
            AppLog.error(LOG_TAG, "Could not find com.netease.ad.AdActivity, please make sure it is registered in AndroidManifest.xml.");
            return false;
        }

        boolean okay = true;
        // check for keyboard|keyboardHidden
        if ((resolveInfo.activityInfo.configChanges & ActivityInfo.CONFIG_KEYBOARD) == 0) {
            AppLog.error(LOG_TAG, "The android:configChanges value"
                        + " of the com.google.ads.AdActivity must include keyboard.");
            okay = false;
        }

        if ((resolveInfo.activityInfo.configChanges & ActivityInfo.CONFIG_KEYBOARD_HIDDEN) == 0) {
            AppLog.error(LOG_TAG, "The android:configChanges value"
                        + " of the com.google.ads.AdActivity must include keyboardHidden.");
            okay = false;
        }

        // check for orientation
        if ((resolveInfo.activityInfo.configChanges & ActivityInfo.CONFIG_ORIENTATION) == 0) {
            AppLog.error(LOG_TAG, "The android:configChanges value"
                        + " of the com.google.ads.AdActivity must include orientation.");
            okay = false;
        }

        return okay;
    }

    /**
     * Reads an image packaged on the classpath under /com/netease/ad/res/, for example path
     * "close.png". It returns null when the resource is absent or cannot be decoded. The stream is
     * closed in finally on both success and failure.
     */
    public static Bitmap getPackageBitmap(String path){
        Bitmap bitmap = null;
        InputStream input = AdUtil.class.getResourceAsStream("/com/netease/ad/res/"+path);
        if(input != null){
            try {
                bitmap = BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

	/**
	 * Writes val as four little-endian bytes starting at off. For example, 0x01020304 becomes 04
	 * 03 02 01. The caller must leave four bytes of room.
	 */
	static void putInt(byte[] bb, int off, int val) {
        bb[off + 0] = (byte) ((val >> 0) & 0xff);
        bb[off + 1] = (byte) ((val >> 8) & 0xff);
        bb[off + 2] = (byte) ((val >> 16) & 0xff);
        bb[off + 3] = (byte) ((val >> 24) & 0xff);
    }
    /**
     * Builds the raw chunk byte array that NinePatch takes, and uses it to stretch bms. Only
     * xdiv[0], xdiv[1], ydiv[0] and ydiv[1] are written, so each array needs at least two entries.
     * Worked example with two of each: numColor is (2+1)*(2+1)=9 and nineLen is 32+4*(9+2+2)=84
     * bytes.
     */
    public static NinePatch getNinePatch1(Bitmap bms,int[] xdiv,int[] ydiv) {
        byte numXDivs = (byte)xdiv.length;
        byte numYDivs = (byte)ydiv.length;
        int c =10;
        byte numColor = (byte) ((numXDivs+1)*(numYDivs+1));
        final int nineLen = 32+4*(numColor + numXDivs + numYDivs);
        byte[] nine = new byte[nineLen];
        nine[0] = 0;
        nine[1] = numXDivs;
        nine[2] = numYDivs;
        nine[3] = numColor;
        byte b = 0;
        nine[4] = b;
        nine[5] = b;
        nine[6] = b;
        nine[7] = b;
        nine[8] = b;
        nine[9] = b;
        nine[10] = b;
        nine[11] = b;
        // Bytes 12 to 27 take four ints, each set to c.
        int pos = 12;
        for(int i = 0;i<4;i++){
            putInt(nine, pos, c);
            pos+=4;
        }
        // The x divs, the y divs and then one int per color region follow from offset 32. Each
        // region gets the value 1.
        pos = 32;
        putInt(nine, pos,xdiv[0]);
        pos += 4;
        putInt(nine, pos, xdiv[1]);
        pos += 4;
        putInt(nine, pos, ydiv[0]);
        pos += 4;
        putInt(nine, pos, ydiv[1]);
        pos+=4;
        for (int ci = 0; ci< numColor; ci++) {
                putInt(nine, pos, 1);
            pos += 4;
        }

        NinePatch np = new NinePatch(bms, nine, null);
        return np;
    }

    /**
     * Returns null on malformed JSON, as well as in every case where the JSONObject overload
     * returns null.
     */
    public static AdItem fromJSON(String str) {
    	AdItem ad = null;
		try {
			JSONObject jsonObject = new JSONObject(str);
			ad = fromJSON(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return ad;
    }
    
    /**
     * Returns null when "style" is missing or is outside 0 to 4. Every other field is optional and
     * is copied only when present.
     */
    public static AdItem fromJSON(JSONObject jsonObject) {
        AdItem ad = new AdItem();
		try {
			int st = jsonObject.getInt("style");
			if (st == 0 || st == 1 || st == 2 || st == 3 || st == 4) {
				ad.setStyle(st);

				if (jsonObject.has("ratio")) {
					ad.setRate((float) jsonObject.getDouble("ratio"));
				}

				if (jsonObject.has("id")) {
					ad.setId(jsonObject.getString("id"));
				}

				if (jsonObject.has("flight_id")) {
					ad.setFlightId(jsonObject.getString("flight_id"));
				}

				if (jsonObject.has("show_time")) {
					ad.setShowTime(jsonObject.getInt("show_time"));
				}

				if (jsonObject.has("main_title")) {
					ad.setTitle1(jsonObject.getString("main_title"));
				}

				if (jsonObject.has("sub_title")) {
					ad.setTitle2(jsonObject.getString("sub_title"));
				}

				if (jsonObject.has("location")) {
					ad.setLocation(jsonObject.getString("location"));
				}
				
				if (jsonObject.has("category")) {
					ad.setCategory(jsonObject.getString("category"));
				}
				
				if (jsonObject.has("monitor")) {
					ad.setMonitor(jsonObject.getString("monitor"));
				}
				
				if(jsonObject.has("monitorShowUrl")){
                    ad.setMonitorShowUrl(jsonObject.getString("monitorShowUrl"));
                }
				if(jsonObject.has("monitorClickUrl")){
                    ad.setMonitorClickUrl(jsonObject.getString("monitorClickUrl"));
                }
				if (jsonObject.has("content")) {
					ad.setContent(jsonObject.getString("content"));
				}

				// Blank entries are ignored when counting. With exactly one usable URL, it is
				// taken as is, with no dpi matching or scale.
				if (jsonObject.has("res_url")) {
					JSONArray array = jsonObject.getJSONArray("res_url");
					int[] dpis = new int[array.length()];
					String[] urls = new String[array.length()];
					
					int count = 0;
					String onlyOne = null;
					for (int n = 0; n < array.length(); n++) {
						String url = array.getString(n);
						if (!Tools.isEmpty(url) && url.trim().length() != 0) {
							onlyOne = url;
							count++;
						}
					}
					if (count == 1) {
						ad.setImgURL(onlyOne);
					} else if(count > 1) {
						// The dpi comes from the suffix between the last '_' and the last '.', for
						// example "ad_h.png" gives "h" and 240. A URL without that pattern is
						// skipped, so its urls slot stays null and its dpi stays 0.
						for (int n = 0; n < array.length(); n++) {
							String url = array.getString(n);
							if (!Tools.isEmpty(url)) {
								int start = url.lastIndexOf('_');
								int end = url.lastIndexOf('.');
								if (start < 0 || end <= start) {
									continue;
								}
								String type = url.substring(start + 1, end);
								if ("sh".equals(type)) {
									dpis[n] = 320;
								} else if ("h".equals(type)) {
									dpis[n] = 240;
								} else if ("m".equals(type)) {
									dpis[n] = 160;
								} else if ("l".equals(type)) {
									dpis[n] = 120;
								}
								urls[n] = url;
							}
						}
						ad.setAllImageUrl(urls);
						// exact dpi match, otherwise the highest dpi seen before it
						int max = 0;
						int match = 0;
						for (; match < dpis.length; match++) {
							if (dpis[match] == AdConfig.getDpi()) {
								break;
							}
							if (dpis[match] > dpis[max]) {
								max = match;
							}
						}
						// With no exact match, the highest-dpi entry is used. For example, with
						// urls x_h.png and x_m.png on a 320 dpi device, x_h.png (240) is chosen.
						if (match == dpis.length) {
							match = max;
						}
						ad.setImgURL(urls[match]);
						// The image is scaled by device dpi over image dpi, for example 320/240 ≈
						// 1.33. No scale is set on an exact match.
						if (dpis[match] != AdConfig.getDpi()) {
							ad.setImgScale(1.0f * AdConfig.getDpi() / dpis[match]);
						}
					}
				}
				// Params are cleared before parsing, so a failure below leaves them empty rather
				// than stale. The catch ignores a missing or bad "action" or "action_params" and
				// still returns the ad. If "action" parses but "action_params" does not, the
				// action is kept with no params.
				ad.getActionParams().clear();
				try {
					ad.setAction(jsonObject.getInt("action"));
					JSONObject apObj = jsonObject.getJSONObject("action_params");
					for (int n = 0; n < apObj.names().length(); n++) {
						String a = apObj.names().get(n).toString();
						String b = apObj.getString(a);
						ad.getActionParams().put(a, b);
					}
				} catch (Exception e) {
				}
			} else {
				ad = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ad = null;
		}
		return ad;
	}
    
    /**
     * Serializes only id, flight_id, ratio, style, titles, location, the selected image URL,
     * action and its params. show_time, content, category, monitor fields and the other image URLs
     * are not written. A JSONException is printed, and whatever was added so far is still
     * returned.
     */
    public static String toJson(AdItem ad) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", ad.getId());
            json.put("flight_id", ad.getFlightId());
            json.put("ratio", ad.getRate());
            json.put("style", ad.getStyle());
            json.put("main_title", ad.getTitle1());
            json.put("sub_title", ad.getTitle2());
            json.put("location", ad.getLocation());
            JSONArray array = new JSONArray();
            array.put(ad.getImgURL());
            json.put("res_url", array);
            json.put("action", ad.getAction());
            JSONObject jsonParams = new JSONObject();
            Set<String> keys = ad.getActionParams().keySet();
            for (String key : keys) {
                jsonParams.put(key, ad.getActionParams().get(key));
            }
            json.put("action_params", jsonParams);
        }catch (JSONException e) {
        	e.printStackTrace();
		}
        return json.toString();
    }
    
}
