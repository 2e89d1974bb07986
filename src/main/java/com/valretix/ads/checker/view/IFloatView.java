/*
 * Base for floating views: show, hide and dismiss do nothing unless overridden, while destroy sets
 * the flag read by isDestroyed and then calls dismiss.
 */
package com.valretix.ads.checker.view;

/**
 * 悬浮视图的基类：显示、隐藏、移除与销毁
 */
public abstract class IFloatView {

    private boolean mDestroyed = false;

    public void show() {
    }

    public void hide() {
    }

    public void dismiss() {
    }

    /**
     * 销毁视图：移出窗口，之后不再接收信息
     */
    public void destroy() {
        // The flag is set before dismiss, so the view already counts as destroyed while it
        // dismisses.
        mDestroyed = true;
        dismiss();
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public abstract boolean isShowing();

    /**
     * @return true: 视图自己管理显示与销毁
     */
    public abstract boolean isControlLifeBySelf();
}
