// Stand-in for the Toutiao ad SDK's download listener: hears that tapping an ad started its app's download.
package com.bytedance.sdk.openadsdk;

public interface TTAppDownloadListener {
    void onDownloadStarted(String codeId);
}
