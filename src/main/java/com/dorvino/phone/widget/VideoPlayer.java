/*
 * Adds a playback-speed button to the media player view. The button is shown in fullscreen on API
 * 23 and later and cycles through seven speeds, from 0.5x to 2.0x. The chosen index is kept in the
 * data source's objects array. setScreenFullscreen restores the index on each fullscreen entry,
 * and onClick writes it back after each change. setUp sends http URLs through the cache proxy.
 * onAutoCompletion calls setUp again with the same URL and title in the current screen mode, then
 * clears the saved progress for that URL.
 */
package com.dorvino.phone.widget;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.jzvd.MJMediaPlay;

import com.dorvino.phone.R;
import com.dorvino.phone.config.Config;

public class VideoPlayer extends MJMediaPlay {
    /**
     * Index into the table in getSpeedFromIndex. Index 2 is 1.0x.
     */
    int currentSpeedIndex = 2;

    private Context context;
    TextView tvSpeed;

    public VideoPlayer(Context context) {
        super(context);
        this.context = context;
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // tv_speed comes from the layout returned by getLayoutId. Clicks on it go to onClick
        // below.
        tvSpeed = findViewById(R.id.tv_speed);
        tvSpeed.setOnClickListener(this);
    }

    @Override
    public void setScreenNormal() {
        super.setScreenNormal();
        tvSpeed.setVisibility(GONE);
    }

    @Override
    public void setScreenFullscreen() {
        super.setScreenFullscreen();
        // Only API 23 (M) and later make the button visible here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tvSpeed.setVisibility(VISIBLE);
        }

        // the selected speed index is kept in jzDataSource.objects[0]
        if (jzDataSource.objects == null) {
            // The first fullscreen entry for a source stores index 2 (1.0x), so onClick can later
            // write to objects[0].
            jzDataSource.objects = new Object[]{2};
            currentSpeedIndex = 2;
        } else {
            currentSpeedIndex = (Integer) jzDataSource.objects[0];
        }

        // At 1.0x the button shows a fixed label. Other speeds show text such as "1.25X".
        if (currentSpeedIndex == 2) {
            tvSpeed.setText("\u500d\u901f");
        } else {
            tvSpeed.setText(String.format("%sX", getSpeedFromIndex(currentSpeedIndex)));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_speed) {
            // Index 6 (2.0x) wraps to 0 (0.5x). Starting from 2, taps give 1.25, 1.5, 1.75, 2.0,
            // 0.5.
            if (currentSpeedIndex == 6) {
                currentSpeedIndex = 0;
            } else {
                currentSpeedIndex++;
            }
            mediaInterface.setSpeed(getSpeedFromIndex(currentSpeedIndex));
            tvSpeed.setText(String.format("%sX", getSpeedFromIndex(currentSpeedIndex)));
            // Storing the index here lets the next setScreenFullscreen show the same speed.
            jzDataSource.objects[0] = currentSpeedIndex;
        }
    }

    @Override
    public void onAutoCompletion() {
        thumbImageView.setVisibility(View.GONE);
        String url = (String) jzDataSource.getCurrentUrl();
        String title = jzDataSource.title;
        // In fullscreen, the base completion handler is skipped: the complete state is set and the
        // source is set up again in fullscreen mode.
        if (screen == SCREEN_FULLSCREEN) {
            onStateAutoComplete();
            setUp(url, title, SCREEN_FULLSCREEN);
        } else {
            super.onAutoCompletion();
            setUp(url, title, SCREEN_NORMAL);
        }
        clearSavedProgress(context, url);
    }

    @Override
    public void setUp(String url, String title, int screen) {
        if (TextUtils.isEmpty(url)) {
            url = "";
        }
        // "http" also matches "https". Those URLs are replaced by the proxy's URL for them, and
        // other URLs, such as local paths, pass unchanged.
        if (url.startsWith("http")) {
            super.setUp(Config.Cache.INSTANCE.getProxy().getProxyUrl(url), title, screen);
        } else {
            super.setUp(url, title, screen);
        }
    }

    /**
     * Maps 0 to 6 onto 0.5x through 2.0x in steps of 0.25. Any other index returns 0.0f.
     */
    private float getSpeedFromIndex(int speedIndex) {
        if (speedIndex == 0) return 0.5f;
        if (speedIndex == 1) return 0.75f;
        if (speedIndex == 2) return 1.0f;
        if (speedIndex == 3) return 1.25f;
        if (speedIndex == 4) return 1.5f;
        if (speedIndex == 5) return 1.75f;
        if (speedIndex == 6) return 2.0f;
        return 0.0f;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_player_speed;
    }
}
