/*
 * Turns a group of track points that share one map spot into AMap marker options. The constructor
 * seeds the list with the first track, and addTrack appends more. buildMarkers then picks one
 * reference track. It emits either a start, default or count marker, plus a flag marker when the
 * reference flag is not negative. Custom icons come from layouts inflated through the activity.
 * Companion.toBitmap rasterises them into bitmaps.
 */
package app.map.marker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.data.TrackData;

import app.util.TimeUtils;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

public final class TrackMarkerBuilder {

    /**
     * A stateless helper reached as TrackMarkerBuilder.Companion, used here only for toBitmap.
     */
    public static final Companion Companion = new Companion();

    public final Activity activity;
    public final ArrayList<TrackData> tracks;
    public final TrackData startTrack;

    /**
     * Chooses a start marker over the default dot for a single track. It is set only from the
     * first track's URL or through setHasImage, so tracks added later never change it.
     */
    public boolean hasImage = false;

    /**
     * A first track with a non-empty URL marks the whole group as having an image.
     */
    public TrackMarkerBuilder(Activity activity, TrackData firstOption) {
        this.activity = activity;
        startTrack = firstOption;
        tracks = new ArrayList<>();
        if (!TextUtils.isEmpty(firstOption.getUrl())) {
            hasImage = true;
        }
        tracks.add(firstOption);
    }

    public void addTrack(TrackData option) {
        tracks.add(option);
    }

    /**
     * An anchor of 0.05 horizontally pins the view's left edge to the point, so the flag and time
     * label extend to the right of it.
     */
    public MarkerOptions createFlagMarker(LatLng position, int flag, String timeStr) {

        return new MarkerOptions()
                .position(position)
                .anchor(0.05f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(Companion.toBitmap((inflateFlagView(flag, timeStr)))));
    }

    /**
     * An anchor of 0.85 vertically puts the point near the bottom of the view, so the pin appears
     * to stand on the location.
     */
    public MarkerOptions createStartMarker(LatLng latLng) {
        return new MarkerOptions()
                .position(latLng)
                .anchor(0.5f, 0.85f)
                .icon(BitmapDescriptorFactory.fromBitmap(Companion.toBitmap((inflateStartView()))));
    }

    public MarkerOptions createDefaultMarker(LatLng latLng) {
        return new MarkerOptions()
                .position(latLng)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_point));
    }

    /**
     * The badge icon follows the hasImage field, and the count is printed as text.
     */
    public MarkerOptions createGroupMarker(LatLng position, int count, boolean isHasImage) {
        return new MarkerOptions()
                .position(position)
                .anchor(0.5f, 0.85f)
                .icon(BitmapDescriptorFactory.fromBitmap(Companion.toBitmap((inflateCountView(count, hasImage)))));
    }

    public List<MarkerOptions> buildMarkers() {
        List<MarkerOptions> options = new ArrayList<>();
        int count = tracks.size();
        // The flag position and time come from the start track when its flag is 0, otherwise from
        // the track returned by CollectionsKt.last; the same reference feeds every marker built here.
        TrackData reference = startTrack.getFlag() == 0 ? startTrack : CollectionsKt.last(tracks);
        int flag = reference.getFlag();
        LatLng position = reference.getLatLng();
        String timeStr = TimeUtils.INSTANCE.formatSeconds(reference.getCreateAt(), "HH:mm:ss");
        // For one track with a URL this gives a start marker, and for one without a URL the plain
        // dot. For three tracks it gives a count badge showing "3".
        if (count == 1) {
            if (hasImage) {
                options.add(createStartMarker(position));
            } else {
                options.add(createDefaultMarker(position));
            }
        } else {
            options.add(createGroupMarker(position, count, hasImage));
        }
        // A flag of -1 yields only the base marker. A flag of 1 adds a second marker at the same
        // position, so the list holds 2.
        if (flag > -1) {
            options.add(createFlagMarker(position, flag, timeStr));
        }
        return options;
    }

    public static final class Companion {
        public Companion() {
        }

        // Renders a view that is not attached to a window into a bitmap through its drawing cache.
        public final Bitmap toBitmap(View view) {
            // An UNSPECIFIED spec lets the detached view size itself to its content, because no
            // parent supplies bounds.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(w, h);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            // The bitmap returned is the view's own drawing cache, taken after measure and layout
            // have given it a size.
            view.buildDrawingCache();
            Bitmap bitmap = view.getDrawingCache();
            return bitmap;
        }
    }

    public ArrayList<TrackData> getTracks() {
        return tracks;
    }

    public TrackData getStartTrack() {
        return startTrack;
    }

    public View inflateStartView() {
        // Inflated with a null parent because the view is never attached and is only rendered to a
        // bitmap.
        return activity.getLayoutInflater().inflate(R.layout.layout_map_marker_view1, null);
    }

    public View inflateCountView(int count, boolean isHasImage) {
        View view = activity.getLayoutInflater().inflate(R.layout.layout_map_marker_view2, null);
        TextView tvCount = view.findViewById(R.id.tvCount);
        tvCount.setText(String.valueOf(count));
        // A resource id of 0 leaves the text with no left drawable.
        tvCount.setCompoundDrawablesWithIntrinsicBounds(isHasImage ? R.mipmap.map_img3 : 0, 0, 0, 0);
        return view;
    }

    public View inflateFlagView(int flag, String timeStr) {
        View view = activity.getLayoutInflater().inflate(R.layout.layout_map_marker_view3, null);
        AppCompatImageView flagIcon = view.findViewById(R.id.iv_flag);
        TextView tvTime = view.findViewById(R.id.tv_time);
        tvTime.setText(timeStr);
        // For a negative flag the icon keeps whatever the layout defines, and only the time text
        // is set.
        if (flag > -1) {
            // 0 = start, 1 = middle, 2 = end; any other flag clears the icon
            switch (flag) {
                case 0:
                    flagIcon.setImageResource(R.mipmap.map_bg_start);
                    break;
                case 1:
                    flagIcon.setImageResource(R.mipmap.map_img_middle);
                    break;
                case 2:
                    flagIcon.setImageResource(R.mipmap.map_img_end);
                    break;
                default:
                    flagIcon.setImageResource(0);
                    break;
            }
        }
        return view;
    }

    /**
     * Takes effect on the next buildMarkers call and overrides the value derived in the
     * constructor.
     */
    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }
}
