/*
 * Plays one video in a fragment. Creator.newInstance stores the caller's bundle as arguments.
 * onViewCreated pads the title bar by the status-bar height, wires the back and download buttons,
 * and then calls loadVideo. loadVideo sends the URL through the app's video proxy and passes the
 * proxied address to the player view. The direct URL stays in videoUrl so the download button
 * fetches it rather than the proxy address. Pausing releases all Jzvd players, and destroying the
 * view empties the view lookup cache.
 */
package com.ralranix.iot.dm.app.device.album;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatImageButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import cn.jzvd.JZDataSource;

import cn.jzvd.Jzvd;

import com.ralranix.iot.dm.app.App;
import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.base.BaseFragment;
import com.ralranix.iot.dm.app.widget.MyJzvdStd;


import app.util.AppUtils;
import app.util.FileDownloader;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class FragmentVideoPlayer extends BaseFragment {
    //@formatter:off
     public HashMap viewCache;
     /**
      * Starts empty, so a download click does nothing until loadVideo has read the argument. After
      * that it holds the unproxied address. It is null if the arguments have no VIDEO_URL entry,
      * which TextUtils.isEmpty also treats as empty.
      */
     public String videoUrl="";
    //@formatter:on


    @Override
    public int getLayoutId() {
        return R.layout.fragment_video;
    }

    @Override
    public boolean onBackPressedSupport() {
        // While Jzvd.backPress() reports true the back press is consumed here, so the fragment is not
        // popped.
        if (Jzvd.backPress()) {
            return true;
        } else {
            return super.onBackPressedSupport();
        }
    }

    /**
     * Throws a NullPointerException if the fragment has no arguments or is not attached to a
     * context.
     */
    public final void loadVideo() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        String name = arguments.getString("NAME");
        Bundle videoArguments = getArguments();
        if (videoArguments == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        videoUrl = videoArguments.getString("VIDEO_URL");
        App.Companion companion = com.ralranix.iot.dm.app.App.Companion;
        Context context = getContext();
        if (context == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        // Playback goes through the proxy address while videoUrl keeps the direct one.
        String proxyUrl = companion.getVideoProxy(context).getProxyUrl(videoUrl);
        //@formatter:off
        JZDataSource dataSource = new JZDataSource(proxyUrl,name);
        //@formatter:on

        ((MyJzvdStd) _$_findCachedViewById(R.id.jz_video_std)).setUp(dataSource, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Frees every player when the fragment leaves the foreground. Within this class only
        // onViewCreated calls loadVideo again.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((FrameLayout) _$_findCachedViewById(R.id.fl_title)).setPadding(0, AppUtils.INSTANCE.getStatusBarHeight(), 0, 0);

        setListeners();

        // Runs after setListeners, but the download handler reads videoUrl at click time, so it
        // always sees the value loadVideo stored.
        loadVideo();

        Log.d("CYC", "onViewCreated..........");
    }

    public final void setListeners() {
        ((AppCompatImageButton) _$_findCachedViewById(R.id.btn_back)).setOnClickListener(v -> pop());

        ((AppCompatImageButton) _$_findCachedViewById(R.id.btn_download)).setOnClickListener(v -> {
            // The file name is the current epoch milliseconds plus .mp4, for example
            // 1234567890123.mp4, so downloads made at different moments get different names.
            if (!TextUtils.isEmpty(videoUrl)) {
                FileDownloader instance = FileDownloader.instance;
                Context context = getContext();
                if (context == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                FragmentManager childFragmentManager = getChildFragmentManager();

                instance.downloadFile(context, childFragmentManager, videoUrl, System.currentTimeMillis() + ".mp4");
            }
        });
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Looks up the view with the given id under the fragment's root view and keeps each result in
     * viewCache. Before the view exists it returns null and caches nothing. A null result for an
     * unknown id is cached, but it is looked up again on the next call because a null entry counts
     * as a miss.
     */
    public View _$_findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the cache after the view is torn down so a recreated view is never given
        // references to the old one.
        _$_clearFindViewByIdCache();
    }

    /**
     * newInstance only attaches the bundle. loadVideo later expects it to carry NAME and
     * VIDEO_URL.
     */
    public static final class Creator {

        public final FragmentVideoPlayer newInstance(Bundle bundle) {
            FragmentVideoPlayer fragment = new FragmentVideoPlayer();
            fragment.setArguments(bundle);
            return fragment;
        }

    }

    public static final Creator creator = new Creator();

}
