// Stand-in for the framework's Fragmentation-style support fragment (android.majiaqi.lib), written
// from the app's callers: an rxlifecycle3 RxFragment with the host activity in `context` /
// `_mActivity`, a main-thread handler, RxPermissions, stack navigation (see FragmentStack) and
// onSupportVisible / onSupportInvisible. Java so `context`, `uiHandler` and `rxPermissions` can
// be read both as properties and through their getters from Kotlin.
package android.majiaqi.lib.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle3.components.support.RxFragment;

import me.yokeyword.fragmentation.ISupportFragment;

public class MSupportFragment extends RxFragment implements ISupportFragment {
    /** The host activity (shadows Fragment.getContext() for Kotlin callers). */
    protected Activity context;
    /** The host activity when it is an RxAppCompatActivity (every CommonActivity is). */
    protected RxAppCompatActivity _mActivity;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private RxPermissions rxPermissions;

    // Navigation state, kept by FragmentStack.
    boolean supportVisible;
    MSupportFragment covered;
    MSupportFragment resultTo;
    int requestCode;
    int resultCode = RESULT_CANCELED;
    Bundle resultData;

    @Override
    public void onAttach(@NonNull Context ctx) {
        super.onAttach(ctx);
        context = (Activity) ctx;
        _mActivity = ctx instanceof RxAppCompatActivity ? (RxAppCompatActivity) ctx : null;
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    public RxPermissions getRxPermissions() {
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions(requireActivity());
        }
        return rxPermissions;
    }

    // ---- navigation -----------------------------------------------------------------------

    /** Shows [toFragment] over this one in the same container; back (or pop) returns here. */
    public void start(ISupportFragment toFragment) {
        FragmentStack.start(this, toFragment, null);
    }

    /** Like start; the result [toFragment] sets reaches onFragmentResult here when it is popped. */
    public void startForResult(ISupportFragment toFragment, int requestCode) {
        FragmentStack.start(this, toFragment, requestCode);
    }

    /** Replaces this fragment with [toFragment]; back from it goes where back from this one went. */
    public void startWithPop(ISupportFragment toFragment) {
        FragmentStack.startWithPop(this, toFragment);
    }

    /** Removes this fragment and shows the one it covered. */
    public void pop() {
        FragmentStack.pop(this);
    }

    /** Pops until a fragment of [targetFragmentClass] is on top; with include, that one too. */
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        FragmentStack.popTo(this, targetFragmentClass, includeTargetFragment);
    }

    @Override
    public void setFragmentResult(int resultCode, Bundle bundle) {
        this.resultCode = resultCode;
        this.resultData = bundle;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    /** A fragment of the class in this fragment's own manager (its siblings), or null. */
    public <T extends Fragment> T findFragment(Class<T> fragmentClass) {
        return FragmentStack.find(getParentFragmentManager(), fragmentClass);
    }

    /** A child fragment of the class, or null. */
    public <T extends Fragment> T findChildFragment(Class<T> fragmentClass) {
        return FragmentStack.find(getChildFragmentManager(), fragmentClass);
    }

    /** Adds child fragments to [containerId], showing only the one at [showPosition]. */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentStack.loadMultipleRoot(getChildFragmentManager(), containerId, showPosition, toFragments);
    }

    /** Shows one child fragment and hides another. */
    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        FragmentStack.showHide(getChildFragmentManager(), showFragment, hideFragment);
    }

    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    // ---- visibility -----------------------------------------------------------------------

    @Override
    public void onSupportVisible() {
    }

    @Override
    public void onSupportInvisible() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && parentVisible()) {
            dispatchSupportVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchSupportVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed() && parentVisible()) {
            dispatchSupportVisible(!hidden);
        }
    }

    private boolean parentVisible() {
        Fragment parent = getParentFragment();
        return !(parent instanceof MSupportFragment) || ((MSupportFragment) parent).supportVisible;
    }

    private void dispatchSupportVisible(boolean visible) {
        if (supportVisible == visible) {
            return;
        }
        supportVisible = visible;
        if (visible) {
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        if (!isAdded()) {
            return;
        }
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof MSupportFragment && !child.isHidden() && child.isResumed()) {
                ((MSupportFragment) child).dispatchSupportVisible(visible);
            }
        }
    }
}
