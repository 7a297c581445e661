/*
 * Keeps the JCVideoPlayer passed to its constructor in a final field.
 */
package cn.mr.venus.utils;

import cn.mr.venus.widget.video.JCVideoPlayer;

public class VideoPlayUtils {

    private final JCVideoPlayer jcVideoPlayer;

    public VideoPlayUtils(JCVideoPlayer jcVideoPlayer) {
        this.jcVideoPlayer = jcVideoPlayer;
    }

}
