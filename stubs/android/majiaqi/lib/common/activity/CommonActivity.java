// Stand-in for android.majiaqi.lib CommonActivity, written from the app's callers: an rxlifecycle3
// RxAppCompatActivity that runs the screen template (contentViewId → initStatusBar → initView →
// bindEvent → initData), hosts stacked fragments (see FragmentStack), and offers toast, a loading
// dialog, RxPermissions and startActivity(intent, enter). Java so `context` / `getContext()` and
// `rxPermissions` / `getRxPermissions()` both work from Kotlin.
package android.majiaqi.lib.common.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.majiaqi.lib.common.base.AppManager;
import android.majiaqi.lib.common.base.FragmentStack;
import android.majiaqi.lib.common.event.BusProvider;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public abstract class CommonActivity extends RxAppCompatActivity {
    private RxPermissions rxPermissions;
    private ProgressDialog loading;

    /** The layout of the screen, or 0 for none. Called once. */
    public abstract int contentViewId();

    public abstract void initView(@Nullable Bundle savedInstanceState);

    public void bindEvent() {
    }

    public void initData() {
    }

    public void initStatusBar() {
    }

    public boolean swipeBackEnable() {
        return false;
    }

    /** The transition for the fragments of this activity; the stand-in does not animate them. */
    public FragmentAnimator onCreateFragmentAnimator() {
        return new FragmentAnimator();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.addActivity(this);
        int layout = contentViewId();
        if (layout != 0) {
            setContentView(layout);
        }
        initStatusBar();
        initView(savedInstanceState);
        bindEvent();
        initData();
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        BusProvider.getBus().unregister(this);
        AppManager.removeActivity(this);
        super.onDestroy();
    }

    public Activity getContext() {
        return this;
    }

    public RxPermissions getRxPermissions() {
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions(this);
        }
        return rxPermissions;
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** Shows a non-cancelable progress dialog with [message] (updates it if already shown). */
    public void showLoading(String message) {
        if (loading == null) {
            loading = new ProgressDialog(this);
            loading.setCancelable(false);
        }
        loading.setMessage(message);
        if (!loading.isShowing()) {
            loading.show();
        }
    }

    public void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    /** Starts [intent]; with enter = true this screen is finished (it is left for good). */
    public void startActivity(Intent intent, boolean enter) {
        startActivity(intent);
        if (enter) {
            finish();
        }
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        FragmentStack.loadRoot(getSupportFragmentManager(), containerId, toFragment);
    }

    public <T extends Fragment> T findFragment(Class<T> fragmentClass) {
        return FragmentStack.find(getSupportFragmentManager(), fragmentClass);
    }

    /**
     * Back: the visible fragment (deepest visible child first) may handle it; otherwise the top
     * fragment is popped when another lies beneath it, else the activity finishes.
     */
    public void onBackPressedSupport() {
        if (!FragmentStack.onBackPressed(getSupportFragmentManager())) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        onBackPressedSupport();
    }
}
