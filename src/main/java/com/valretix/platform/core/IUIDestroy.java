package com.valretix.platform.core;

/**
 * 需要在 Activity 销毁时释放资源的广告平台
 */
public interface IUIDestroy {

    void onDestroy();
}
