/*
 * Implemented by views that accept a coded message type together with text.
 */
package com.valretix.ads.checker.view;

/**
 * 接收信息的视图：低8位为消息类型，第8-11位为广告类型
 */
public interface IInfoView {

    void conveyInfo(int what, String message);
}
