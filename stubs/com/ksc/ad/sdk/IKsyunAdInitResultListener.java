// Stand-in for the Kingsoft (Ksyun) ad SDK: the result of its init.
package com.ksc.ad.sdk;

import java.util.Map;

public interface IKsyunAdInitResultListener {

    void onSuccess(Map<String, String> info);

    void onFailure(int errorCode, String errorMessage);
}
