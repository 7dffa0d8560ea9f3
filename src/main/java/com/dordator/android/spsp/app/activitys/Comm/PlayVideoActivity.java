/*
 * Plays one video from the url extra in a VideoView with standard media controls, and starts
 * playback as soon as the screen opens.
 */
package com.dordator.android.spsp.app.activitys.Comm;

import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 视频播放：播放 url 指向的视频。url 为服务器上的路径（与图片相同，接在 BASE_IMAGE_URL 后），
 * 已是完整地址时直接播放。
 */
@ContentView(R.layout.activity_play_video)
public class PlayVideoActivity extends BaseAppActivity {

    @ViewInject(R.id.videoView)
    private VideoView videoView;

    @Override
    protected void init() {
        String url = getIntent().getStringExtra("url");
        // A missing extra is treated as empty text, which then resolves to the base URL alone.
        if (url == null) {
            url = "";
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = UrlConfig.BASE_IMAGE_URL + url;
        }
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }
}
