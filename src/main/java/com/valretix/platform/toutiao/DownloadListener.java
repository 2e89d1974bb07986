package com.valretix.platform.toutiao;

/**
 * The app's download listener for a Toutiao ad. ToutiaoPlugin.setDownloadListener forwards the SDK's
 * app-download callbacks to it by method name and parameter types, so these match the SDK's own.
 */
public interface DownloadListener {

	/**
	 * A tap on the ad started the download of its app
	 * @param codeId the ad's code id
	 */
	void onDownloadStarted(String codeId);
}
