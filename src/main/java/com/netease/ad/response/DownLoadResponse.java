/*
 * Adds a public File field to AdResponse for responses that produce a file.
 */
package com.netease.ad.response;

import java.io.File;

public class DownLoadResponse extends AdResponse {
	public File file;
}
