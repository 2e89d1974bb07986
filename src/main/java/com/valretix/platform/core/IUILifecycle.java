/*
 * Lets an ad platform follow its Activity through pause, resume and destroy.
 */
package com.valretix.platform.core;

/**
 * 需要跟随 Activity 生命周期的广告平台
 */
public interface IUILifecycle {

    void onPause();

    void onResume();

    void onDestroy();
}
