/*
 * Data holder for one ad, filled through setters and read by the controllers and the view factory.
 * Besides the ad's ids, titles, image URL and action code, it carries the decoded image frame.
 * AdController sets that frame once the image has been fetched. It also holds a map of extra
 * action parameters that callers fill through the returned map itself.
 */
package com.netease.ad.document;

import com.netease.ad.pic.tool.GifFrame;

import java.util.HashMap;

public class AdItem {
	private int style;
	private float rate;
	/**
	 * id and flightId are passed together to AdCounter.AddShowEvent whenever the ad is shown.
	 */
	private String id;
	private String flightId;
	private String title1;
	private String title2;
	private String location;
	/**
	 * A null imgURL makes AdController treat the image as already loaded, with no frame.
	 */
	private String imgURL;
	/**
	 * ContentViewFactory treats 2 as a download ad and adds a shadow overlay and first-click
	 * callback for it.
	 */
	private int action;
	private int showTime;
	private String category;
	private String monitor;
	private String monitorShowUrl;
	private String monitorClickUrl;
	private String content;
	private String[] allImageUrl;
	/**
	 * 1.0 when setImgScale is never called.
	 */
	private float imgScale = 1.0f;
	/**
	 * Created with the item and never replaced, so getActionParams returns the same map every
	 * time, and callers change it in place.
	 */
	private HashMap<String, String> actionParams = new HashMap<String, String>();
	/**
	 * Null until AdController's image callback sets it, and stays null for an item without an
	 * image URL.
	 */
	private GifFrame gifFrame;

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFlightId() {
		return flightId;
	}

	public void setFlightId(String flightId) {
		this.flightId = flightId;
	}

	public String getTitle1() {
		return title1;
	}

	public void setTitle1(String title1) {
		this.title1 = title1;
	}

	public String getTitle2() {
		return title2;
	}

	public void setTitle2(String title2) {
		this.title2 = title2;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getImgURL() {
		return imgURL;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setShowTime(int showTime) {
		this.showTime = showTime;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setMonitor(String monitor) {
		this.monitor = monitor;
	}

	public void setMonitorShowUrl(String monitorShowUrl) {
		this.monitorShowUrl = monitorShowUrl;
	}

	public void setMonitorClickUrl(String monitorClickUrl) {
		this.monitorClickUrl = monitorClickUrl;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setAllImageUrl(String[] allImageUrl) {
		this.allImageUrl = allImageUrl;
	}

	public void setImgScale(float imgScale) {
		this.imgScale = imgScale;
	}

	public HashMap<String, String> getActionParams() {
		return actionParams;
	}

	public GifFrame getGifFrame() {
		return gifFrame;
	}

	/**
	 * Called by AdController once per item, possibly with null.
	 */
	public void setGifFrame(GifFrame gifFrame) {
		this.gifFrame = gifFrame;
	}
}
