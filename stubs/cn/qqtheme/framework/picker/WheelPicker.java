// Stand-in for AndroidPicker's WheelPicker (cn.qqtheme.framework), which no registry serves.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.widget.WheelView;

/**
 * Stand-in for AndroidPicker's WheelPicker (cn.qqtheme.framework, not served), what its pickers
 * share: a dialog at the bottom of the screen with a cancel / title / submit bar over the
 * subclass's wheels. Submit closes it and tells the subclass; cancel, or a touch outside when
 * allowed, just closes it.
 */
public abstract class WheelPicker {

  protected final Activity activity;
  private boolean cancelOutside = true;
  private int topBackground = Color.WHITE, topHeight = 40, topLineColor = 0xFFDDDDDD, topLineHeight = 1;
  private CharSequence title = "", cancel = "", submit = "";
  private int titleSize = 14, cancelSize = 14, submitSize = 14;
  private int titleColor = Color.BLACK, cancelColor = Color.BLACK, submitColor = Color.BLACK;
  protected int textNormal = 0xFF999999, textFocus = 0xFF0288CE;
  private int background = Color.WHITE;
  private int paddingH, paddingV;
  private Dialog dialog;

  protected WheelPicker(Activity activity) {
    this.activity = activity;
  }

  public void setCanceledOnTouchOutside(boolean cancel) { cancelOutside = cancel; }
  public void setTopBackgroundColor(int color) { topBackground = color; }
  public void setTopHeight(int dp) { topHeight = dp; }
  public void setTopLineColor(int color) { topLineColor = color; }
  public void setTopLineHeight(int dp) { topLineHeight = dp; }
  public void setTitleText(int resId) { title = activity.getString(resId); }
  public void setTitleTextSize(int sp) { titleSize = sp; }
  public void setTitleTextColor(int color) { titleColor = color; }
  public void setCancelText(int resId) { cancel = activity.getString(resId); }
  public void setCancelTextColor(int color) { cancelColor = color; }
  public void setCancelTextSize(int sp) { cancelSize = sp; }
  public void setSubmitText(int resId) { submit = activity.getString(resId); }
  public void setSubmitTextColor(int color) { submitColor = color; }
  public void setSubmitTextSize(int sp) { submitSize = sp; }
  public void setTextColor(int focus, int normal) { textFocus = focus; textNormal = normal; }
  public void setBackgroundColor(int color) { background = color; }
  public void setContentPadding(int leftRightDp, int topBottomDp) { paddingH = leftRightDp; paddingV = topBottomDp; }

  /** Makes the wheels and adds them to the content row (dp: pixels per dp). */
  protected abstract void addWheels(LinearLayout content, float dp);

  /** Tells the listener what the wheels show; the dialog is already closed. */
  protected abstract void onSubmit();

  public void show() {
    float dp = activity.getResources().getDisplayMetrics().density;
    LinearLayout root = new LinearLayout(activity);
    root.setOrientation(LinearLayout.VERTICAL);
    root.setBackgroundColor(background);

    LinearLayout top = new LinearLayout(activity);
    top.setGravity(Gravity.CENTER_VERTICAL);
    top.setBackgroundColor(topBackground);
    TextView cancelView = text(cancel, cancelSize, cancelColor);
    TextView titleView = text(title, titleSize, titleColor);
    titleView.setGravity(Gravity.CENTER);
    TextView submitView = text(submit, submitSize, submitColor);
    top.addView(cancelView);
    top.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    top.addView(submitView);
    root.addView(top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (topHeight * dp)));
    View line = new View(activity);
    line.setBackgroundColor(topLineColor);
    root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) (topLineHeight * dp))));

    LinearLayout content = new LinearLayout(activity);
    content.setGravity(Gravity.CENTER);
    content.setPadding((int) (paddingH * dp), (int) (paddingV * dp), (int) (paddingH * dp), (int) (paddingV * dp));
    addWheels(content, dp);
    root.addView(content);

    dialog = new Dialog(activity);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(root);
    dialog.setCanceledOnTouchOutside(cancelOutside);
    Window window = dialog.getWindow();
    if (window != null) {
      window.setGravity(Gravity.BOTTOM);
      window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    cancelView.setOnClickListener(v -> dialog.dismiss());
    submitView.setOnClickListener(v -> {
      dialog.dismiss();
      onSubmit();
    });
    dialog.show();
  }

  /** A wheel in the picker's text colours. */
  protected WheelView wheel() {
    WheelView wheel = new WheelView(activity);
    wheel.setTextColor(textNormal, textFocus);
    return wheel;
  }

  private TextView text(CharSequence value, int sp, int color) {
    TextView view = new TextView(activity);
    view.setText(value);
    view.setTextSize(sp);
    view.setTextColor(color);
    int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
    view.setPadding(pad, 0, pad, 0);
    view.setGravity(Gravity.CENTER_VERTICAL);
    return view;
  }
}
