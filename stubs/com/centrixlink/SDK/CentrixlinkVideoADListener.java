// Stand-in for the Centrixlink ad SDK: the events of a video ad.
package com.centrixlink.SDK;

import java.util.Map;

public interface CentrixlinkVideoADListener {

    void centrixLinkVideoADDidShow(Map map);

    void centrixLinkVideoADWillShow(Map map);

    void centrixLinkVideoADAction(Map map);

    /** The map holds "error". */
    void centrixLinkVideoADShowFail(Map map);

    /** The map holds "playFinished" (Boolean): whether the video played to its end. */
    void centrixLinkVideoADClose(Map map);

    void centrixLinkAdPlayability(boolean playable);
}
