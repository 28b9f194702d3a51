// Stand-in for the JiaoZi video player (cn.jzvd): the player view. There is no media playback
// here; setUp only holds the url and title, and the static controls act on the held players.
package cn.jzvd;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class JZVideoPlayer extends FrameLayout {

    public static final int SCREEN_WINDOW_NORMAL = 0;

    /** 当前设置的播放器(同一时间只有一个) */
    private static JZVideoPlayer currentPlayer;

    protected String url;
    protected String title;
    protected int currentScreen = -1;
    protected boolean paused;

    public JZVideoPlayer(Context context) {
        super(context);
    }

    public JZVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param url     视频地址
     * @param screen  显示模式
     * @param objects 第一个参数是标题
     */
    public void setUp(String url, int screen, Object... objects) {
        this.url = url;
        this.currentScreen = screen;
        this.title = objects != null && objects.length > 0 && objects[0] != null ? String.valueOf(objects[0]) : null;
        this.paused = false;
        currentPlayer = this;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public static void releaseAllVideos() {
        currentPlayer = null;
    }

    public static void goOnPlayOnPause() {
        if (currentPlayer != null) {
            currentPlayer.paused = true;
        }
    }

    public static void goOnPlayOnResume() {
        if (currentPlayer != null) {
            currentPlayer.paused = false;
        }
    }
}
