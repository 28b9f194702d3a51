/*
 * Asks the server whether an upgrade is needed. For optional or forced upgrades it shows a dialog
 * that cannot be dismissed by back or outside taps, whose confirm opens the download URL in
 * another app. The static isForceUpgradeCancelled flag ties the dialog to later checks. It is set
 * when a forced upgrade sends the user off to download. It is cleared when the server reports no
 * upgrade or when an optional dialog is shown.
 */
package com.quarivo.utils.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.View;

import com.quarivo.BuildConfig;
import com.quarivo.borrower.model.CacheManager;
import com.quarivo.borrower.network.IOkHttpResult;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.dialogs.UpgradeInfoDialog;
import com.quarivo.dto.BaseHeader;
import com.quarivo.dto.request.UpgradeCheckRequest;
import com.quarivo.dto.response.UpgradeCheckResponse;

import okhttp3.Response;

/**
 * 版本升级检查: upgrade 0 不升级, 1 可选升级, 2 强制升级
 */
public class UpgradeAppUtils {

    /**
     * 强制升级的提示被离开(去下载了但还没有安装), 页面再次出现时需要重新检查
     */
    public static boolean isForceUpgradeCancelled = false;

    public static void requestUpgrade(final Activity activity) {
        UpgradeCheckRequest request = new UpgradeCheckRequest();
        // The version code is sent as appId, as a decimal string.
        request.appId = String.valueOf(BuildConfig.VERSION_CODE);
        request.platform = "android";

        BaseHeader baseHeader = CacheManager.me().buildBaseHeader();
        OKHttpUtils.getUpgradeCheckRequest(baseHeader, request, new IOkHttpResult() {
            @Override
            public void onSuccess(@Nullable String result) {
                // The response may arrive after the activity has begun finishing; then no dialog
                // is shown and the flag is untouched.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                UpgradeCheckResponse upgradeCheckResponse = OKHttpUtils.newGson().fromJson(result, UpgradeCheckResponse.class);
                // An unsuccessful response leaves the flag as it was.
                if (upgradeCheckResponse == null || !upgradeCheckResponse.success) {
                    return;
                }
                // A missing data block counts as no upgrade and clears the flag.
                if (upgradeCheckResponse.data == null || upgradeCheckResponse.data.upgrade == 0) {
                    isForceUpgradeCancelled = false;
                    return;
                }
                int checkType = upgradeCheckResponse.data.upgrade;
                // Values other than 1 and 2 are ignored without touching the flag; 2 marks the
                // dialog as forced.
                if (checkType == 1 || checkType == 2) {
                    showUpgradeDialog(activity, checkType == 2, upgradeCheckResponse.data.desc, upgradeCheckResponse.data.url);
                }
            }

            // Network failures show nothing and leave the flag unchanged.
            @Override
            public void onFailure(@Nullable Response response) {
            }
        });
    }

    private static void showUpgradeDialog(final Activity activity, final boolean isForce, String upContent, final String upUrl) {
        final UpgradeInfoDialog dialog = new UpgradeInfoDialog(activity);
        dialog.setContentHint(upContent);
        // Together these keep back presses and outside taps from closing the dialog, so only its
        // buttons can act.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the forced dialog is dismissed here, and the flag is set before the
                // download page opens.
                if (isForce) {
                    //去下载了, 回来时还没有升级就再提示
                    dialog.dismiss();
                    isForceUpgradeCancelled = true;
                }
                // The URL opens in whatever app handles ACTION_VIEW; any failure to start it, such
                // as no app matching, is swallowed silently.
                try {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(upUrl));
                    activity.startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
        // Showing an optional dialog clears any forced state left from earlier.
        if (!isForce) {
            isForceUpgradeCancelled = false;
        }
        // A forced upgrade hides the cancel button, leaving only confirm.
        dialog.setCancelButtonVisible(!isForce);
        dialog.show();
    }
}
