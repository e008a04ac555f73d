/*
 * Binds album list items. For each data point it shows the creation time and, for points of type
 * "photo", loads a resized image into the item's image view. Both views are found once per holder
 * and kept in the holder's view cache, so later binds of the same holder skip findViewById.
 */
package com.ralranix.iot.dm.app.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralranix.adapter.RVHolder;
import com.ralranix.adapter.XAdapter;
import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.data.net.response.AbstractData;
import com.ralranix.iot.dm.app.data.net.response.DataPointBean;
import com.ralranix.iot.dm.app.data.net.response.PhotoBean;

import app.device.DeviceHelper;
import app.util.ImageLoader;
import app.util.TimeUtils;

import kotlin.jvm.internal.Intrinsics;

public final class PhotoAdapter extends XAdapter<DataPointBean, RVHolder> {

	@Override
	public void onBindItem(RVHolder rvHolder, int position,
	        DataPointBean bean) {
		ImageView imageView = null;
		TextView time = null;
		Intrinsics.checkParameterIsNotNull(rvHolder, "rvHolder");
		// A null bean leaves the item untouched, including whatever a previous bind showed.
		if (bean != null) {
			View view = rvHolder.getViewCache().get(R.id.iv_Image);
			// instanceof also fails on a missing cache entry, so a miss triggers the lookup; the
			// not-null check then throws if the layout lacks the view.
			if ((!(view instanceof ImageView))) {
				view = rvHolder.getContainerView().findViewById(R.id.iv_Image);
				rvHolder.getViewCache().put(R.id.iv_Image, view);
				Intrinsics.checkExpressionValueIsNotNull(view, "foundView");
			}

			imageView = (ImageView) view;
			View view2 = rvHolder.getViewCache().get(R.id.tv_time);
			if (!(view2 instanceof TextView)) {
				view2 = rvHolder.getContainerView().findViewById(R.id.tv_time);
				rvHolder.getViewCache().put(R.id.tv_time,view2);
				Intrinsics.checkExpressionValueIsNotNull(view2, "foundView");
			}
			time = (TextView) view2;
			// The raw data point is converted to a typed wrapper so both created_at and the photo
			// payload can be read from it.
			AbstractData<PhotoBean> abstractData = DeviceHelper.INSTANCE.toAbstractData(bean, PhotoBean.class);
			time.setText(TimeUtils.instance.formatSeconds(abstractData.getCreated_at(), "HH:mm"));
			String type = bean.getType();
			// A null type counts as an empty string, so it and every type other than "photo" skip
			// image loading.
			if ((type != null ? type : "").equals("photo")) {
				// 使用OSS图片处理参数加载缩略图
				String picUrl = abstractData.getData().getImage() + "?x-oss-process=image/resize,w_500";
				ImageLoader imageLoader = ImageLoader.INSTANCE;
				Context context = rvHolder.getContainerView().getContext();
				Intrinsics.checkExpressionValueIsNotNull(context, "rvHolder.containerView.context");
				imageLoader.loadImageWithPlaceholder(context, picUrl, R.mipmap.img_xscamnopictures, imageView);
			}
		}
	}

	public PhotoAdapter() {
		super(R.layout.item_albums);
	}
}
