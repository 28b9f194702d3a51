// Stand-in for the JPush SDK (cn.jpush.android.api): the look of push notifications (icon,
// flags, defaults).
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

    public int statusBarDrawable;
    public int notificationFlags;
    public int notificationDefaults;

    protected Context mContext;

    public BasicPushNotificationBuilder(Context context) {
        this.mContext = context;
    }
}
