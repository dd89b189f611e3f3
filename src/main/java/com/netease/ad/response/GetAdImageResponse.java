/*
 * Adds the decoded image to AdResponse; the frame may head a chain of GIF frames.
 */
package com.netease.ad.response;

import com.netease.ad.pic.tool.GifFrame;

public class GetAdImageResponse extends AdResponse {
	public GifFrame gifFrame;
}
