/*
 * Stand-in for the Fragmentation library (me.yokeyword.fragmentation), which no registry serves.
 * A fragment that starts others in its own container (hiding itself, on the back stack), pops
 * back, hands results to the fragment that started it for one, and tells its subclasses when it
 * first becomes visible (onLazyInitView), each time it does (onSupportVisible) or stops being
 * visible (onSupportInvisible) and when it has entered (onEnterAnimationEnd).
 */
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import java.util.List;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragment extends Fragment {
    public static final int RESULT_CANCELED = 0;
    public static final int RESULT_OK = -1;

    private static final String KEY_REQUEST = "fragmentation_request_code";
    private static final String KEY_FROM = "fragmentation_from";

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    protected FragmentActivity _mActivity;

    private boolean lazyInitDone;
    private boolean supportVisible;
    private int resultCode = RESULT_CANCELED;
    private Bundle resultData;

    /** The fragment's view, which the screens read their widgets from once it is created. */
    public final View requireView() {
        View view = getView();
        if (view == null) throw new IllegalStateException("Fragment " + this + " has no view");
        return view;
    }

    /**
     * This stub never applies the returned animator; in the library it sets the enter and exit
     * animations of the fragment transactions.
     */
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        _mActivity = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle state = savedInstanceState;
        post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) onEnterAnimationEnd(state);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && parentVisible()) dispatchVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) dispatchVisible(!hidden && parentVisible());
    }

    private boolean parentVisible() {
        Fragment parent = getParentFragment();
        return parent == null || !(parent instanceof SupportFragment) || ((SupportFragment) parent).supportVisible;
    }

    private void dispatchVisible(boolean visible) {
        if (visible == supportVisible) return;
        supportVisible = visible;
        if (visible) {
            if (!lazyInitDone) {
                lazyInitDone = true;
                // This stub always passes null here, whereas the library passes the saved instance
                // state.
                onLazyInitView(null);
            }
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof SupportFragment && !child.isHidden() && child.isResumed()) {
                    ((SupportFragment) child).dispatchVisible(visible);
                }
            }
        }
    }

    public void onLazyInitView(Bundle savedInstanceState) {
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    public final boolean isSupportVisible() {
        return supportVisible;
    }

    public void onEnterAnimationEnd(Bundle savedInstanceState) {
    }

    /** Returns true when this fragment has taken the back press. */
    public boolean onBackPressedSupport() {
        return false;
    }

    /**
     * This stub posts straight to the main thread's Handler; the library queues the runnable
     * behind its pending fragment transactions.
     */
    public void post(Runnable runnable) {
        HANDLER.post(runnable);
    }

    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        load(getChildFragmentManager(), containerId, toFragment);
    }

    public void start(SupportFragment toFragment) {
        FragmentManager fm = getFragmentManager();
        if (fm == null) return;
        fm.beginTransaction()
                .add(getId(), toFragment, toFragment.getClass().getName())
                .hide(this)
                .addToBackStack(toFragment.getClass().getName())
                .commit();
    }

    /** Starts toFragment in place of this one, which leaves the stack. */
    public void startWithPop(SupportFragment toFragment) {
        FragmentManager fm = getFragmentManager();
        if (fm == null) return;
        int containerId = getId();
        SupportFragment below = getPreFragment();
        fm.popBackStackImmediate();
        android.support.v4.app.FragmentTransaction transaction = fm.beginTransaction()
                .add(containerId, toFragment, toFragment.getClass().getName());
        if (below != null) transaction.hide(below);
        transaction.addToBackStack(toFragment.getClass().getName()).commit();
    }

    public void startForResult(SupportFragment toFragment, int requestCode) {
        Bundle args = toFragment.getArguments();
        if (args == null) {
            args = new Bundle();
            toFragment.setArguments(args);
        }
        args.putInt(KEY_REQUEST, requestCode);
        args.putString(KEY_FROM, getTag());
        start(toFragment);
    }

    public void setFragmentResult(int resultCode, Bundle bundle) {
        this.resultCode = resultCode;
        this.resultData = bundle;
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    public void pop() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) popOf(fm);
    }

    /** Pops every fragment above the one of the given class, and that one too when inclusive. */
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        FragmentManager fm = getFragmentManager();
        if (fm == null) return;
        String name = targetFragmentClass.getName();
        for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
            if (name.equals(fm.getBackStackEntryAt(i).getName())) {
                while (fm.getBackStackEntryCount() > i + (includeTargetFragment ? 0 : 1)) {
                    popOf(fm);
                }
                return;
            }
        }
    }

    /** The fragment below this one in its stack, or null at the root. */
    public SupportFragment getPreFragment() {
        FragmentManager fm = getFragmentManager();
        if (fm == null) return null;
        List<Fragment> fragments = fm.getFragments();
        int index = fragments.indexOf(this);
        for (int i = index - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof SupportFragment) return (SupportFragment) fragments.get(i);
        }
        return null;
    }

    static void load(FragmentManager fm, int containerId, SupportFragment toFragment) {
        fm.beginTransaction()
                .replace(containerId, toFragment, toFragment.getClass().getName())
                .addToBackStack(toFragment.getClass().getName())
                .commit();
    }

    static SupportFragment topOf(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (SupportActivity.isActive(fragments.get(i))) return (SupportFragment) fragments.get(i);
        }
        return null;
    }

    /** Offers the back press to the top fragment, deepest child first; true when taken. */
    static boolean dispatchBack(FragmentManager fm) {
        SupportFragment top = topOf(fm);
        if (top == null) return false;
        FragmentManager children = top.getChildFragmentManager();
        if (dispatchBack(children)) return true;
        if (top.onBackPressedSupport()) return true;
        if (children.getBackStackEntryCount() > 1) {
            popOf(children);
            return true;
        }
        return false;
    }

    /** Pops the top fragment and hands its result to the fragment that started it for one. */
    static void popOf(FragmentManager fm) {
        SupportFragment top = topOf(fm);
        fm.popBackStackImmediate();
        if (top == null || top.getArguments() == null || !top.getArguments().containsKey(KEY_REQUEST)) return;
        Fragment from = fm.findFragmentByTag(top.getArguments().getString(KEY_FROM));
        if (from instanceof SupportFragment) {
            ((SupportFragment) from).onFragmentResult(top.getArguments().getInt(KEY_REQUEST), top.resultCode,
                    top.resultData == null ? new Bundle() : top.resultData);
        }
    }
}
