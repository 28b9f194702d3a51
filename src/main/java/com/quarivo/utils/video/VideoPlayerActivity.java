/*
 * Plays one video whose URL comes from a ParamAidVideoPlay passed under the KEY_PLAY_VIDEO extra.
 * Playback is tied to the activity lifecycle: it pauses in onPause, resumes in onResume, and every
 * player is released in onDestroy. The header back box just finishes the activity.
 */
package com.quarivo.utils.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.quarivo.BaseActivity;
import com.quarivo.R;
import com.quarivo.dtovue.ParamAidVideoPlay;

/**
 * Description : 播放视频界面
 */
public class VideoPlayerActivity extends BaseActivity {
    JZVideoPlayerStandard jzVideoPlayer;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        jzVideoPlayer = findViewById(R.id.videoplayer);

        String url;
        Intent intent = getIntent();
        // Without the extra, or with a null payload, setUp is never called and the player stays
        // empty.
        if(intent.hasExtra(KEY_PLAY_VIDEO)){
            ParamAidVideoPlay videoPlay = (ParamAidVideoPlay) intent.getSerializableExtra(KEY_PLAY_VIDEO);
            if(videoPlay != null){
                url = videoPlay.url;
                jzVideoPlayer.setUp(url,0,"");
            }
        }
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This static call releases all players, not only this one.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JZVideoPlayer.goOnPlayOnPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        JZVideoPlayer.goOnPlayOnResume();
    }
}
