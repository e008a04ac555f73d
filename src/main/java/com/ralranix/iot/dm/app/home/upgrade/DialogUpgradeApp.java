/*
 * Shows a full-screen dialog that cannot be cancelled, displaying an available app version;
 * tapping its button downloads the package into the public Downloads folder and shows the percent
 * done on that button. The caller must set the upgrade info before the view is created, and may
 * set a callback that receives the downloaded file or a failure signal. The running download is
 * kept in a field so onDestroy can cancel it. Views are looked up through a per-view cache that
 * onDestroyView clears.
 */
package com.ralranix.iot.dm.app.home.upgrade;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.login.data.RespUpgrade;
import com.ralranix.iot.dm.app.widget.CommonShapeButton;

import app.device.download.FileDownloader;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.HashMap;

/**
 * Upgrade App
 */
public final class DialogUpgradeApp extends DialogFragment {
    /**
     * Must be set through setUpgradeInfo before onViewCreated runs, which throws while it is still
     * null.
     */
    public RespUpgrade upgradeInfo;

    /**
     * Created on the button tap and kept so onDestroy can cancel a download that has not finished.
     */
    public FileDownloader downloadTask;

    /**
     * Optional; when it is null, download results go nowhere.
     */
    public UpgradeCallback callback;

    /**
     * Maps a view id to its looked-up view, created lazily by _$_findCachedViewById.
     */
    public HashMap _$_findViewCache;

    /**
     * Throws an uninitialized-property exception instead of returning null when no info was set.
     */
    public final RespUpgrade getUpgradeInfo() {
        RespUpgrade respUpgrade = this.upgradeInfo;
        if (respUpgrade == null) {
            Intrinsics.throwUninitializedPropertyAccessException("upgradeInfo");
        }

        return respUpgrade;
    }

    public final void setUpgradeInfo(RespUpgrade upgradeInfo) {
        // Rejects null, so the field is null only before the first call.
        Intrinsics.checkParameterIsNotNull(upgradeInfo, "<set-?>");
        this.upgradeInfo = upgradeInfo;
    }

    public final void setCallback(UpgradeCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Intrinsics.checkExpressionValueIsNotNull(dialog, "super.onCreateDialog(savedInstanceState)");
        // Back press and outside touches do not close the dialog.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        // The transparent background and MATCH_PARENT size let the inflated layout fill the
        // screen, with the content behind dimmed to 75%.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setDimAmount(0.75f);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        setCancelable(false);
        return inflater.inflate(R.layout.dialog_app_upgrade, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog closed before any tap has no task, so there is nothing to cancel.
        if (this.downloadTask != null) {
            FileDownloader task = this.downloadTask;
            task.cancel();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        TextView versionView = (TextView) _$_findCachedViewById(R.id.tv_version);
        Intrinsics.checkExpressionValueIsNotNull(versionView, "tv_version");
        // The field is checked right after this read, so an unset upgradeInfo throws before the
        // version text is set.
        RespUpgrade info = this.upgradeInfo;
        if (this.upgradeInfo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("upgradeInfo");
        }

        versionView.setText(info.getVersion_name());
        ((CommonShapeButton) _$_findCachedViewById(R.id.btn_upgrade)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                String updatingText = DialogUpgradeApp.this.getString(R.string.update_ing);
                Intrinsics.checkExpressionValueIsNotNull(updatingText, "getString(R.string.update_ing)");
                final String updating = updatingText;
                Button upgradeButton = (Button) DialogUpgradeApp.this._$_findCachedViewById(R.id.btn_upgrade);
                Intrinsics.checkExpressionValueIsNotNull(upgradeButton, "btn_upgrade");
                // Disabling the button after the first tap stops a second download from starting
                // while one runs.
                upgradeButton.setEnabled(false);
                // The file name is fixed, so every download writes to the same path in the public
                // Downloads directory.
                File apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/XIoT-Hub.apk");
                DialogUpgradeApp.this.downloadTask = new FileDownloader(DialogUpgradeApp.this.getUpgradeInfo().getUrl(), apkFile);
                FileDownloader task = DialogUpgradeApp.this.downloadTask;
                if (task != null) {
                    FileDownloader.DownloadCallback downloadCallback = new FileDownloader.DownloadCallback() {
                        @Override
                        public void onProgress(final int progress) {
                            // The label becomes the localized updating text followed by the
                            // percentage, e.g. progress 42 shows that text and then "42%".
                            Button progressButton = (Button) _$_findCachedViewById(R.id.btn_upgrade);
                            Intrinsics.checkExpressionValueIsNotNull(progressButton, "btn_upgrade");
                            progressButton.setText(updating + progress + "%");
                        }

                        @Override
                        public void onSuccess(File downloadedFile) {
                            Intrinsics.checkParameterIsNotNull(downloadedFile, "downloadedFile");
                            // On success the file is only passed on; the button stays disabled and
                            // the dialog is not dismissed here.
                            UpgradeCallback upgradeCallback = DialogUpgradeApp.this.callback;
                            if (upgradeCallback != null) {
                                upgradeCallback.onDownloaded(downloadedFile);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Intrinsics.checkParameterIsNotNull(e, "e");
                            // The error is printed, and the callback receives only onFailed,
                            // without the exception.
                            e.printStackTrace();
                            UpgradeCallback upgradeCallback = DialogUpgradeApp.this.callback;
                            if (upgradeCallback != null) {
                                upgradeCallback.onFailed();
                            }
                        }
                    };
                    task.start(downloadCallback);
                }

            }
        });
    }

    public void _$_clearFindViewByIdCache() {
        if (_$_findViewCache != null) {
            _$_findViewCache.clear();
        }
    }

    /**
     * Returns the cached view for the id, or finds it under the fragment's root view and caches
     * it. Returns null when no view hierarchy exists yet or it has been destroyed.
     */
    public View _$_findCachedViewById(int id) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }

        View view = (View) _$_findViewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            _$_findViewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the destroyed hierarchy; clearing them keeps a recreated view
        // from getting stale references.
        _$_clearFindViewByIdCache();
    }

    /**
     * Lets the host get the downloaded file or a failure notice.
     */
    public interface UpgradeCallback {
        void onDownloaded(File file);

        void onFailed();
    }
}
