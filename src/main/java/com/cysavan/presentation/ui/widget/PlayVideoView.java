/*
 * A video view that lays an inflated control layer over the video from SimpleVideoView and
 * switches which controls are visible as the player's numeric state changes. The constructor
 * inflates the layer, finds its children in initView and applies state 0. After that,
 * setUIWithStateAndMode updates the overlay before handing the state to the superclass. Tapping
 * the start button calls clickPlay, and subclasses can swap the layout through getLayoutId.
 */
package com.cysavan.presentation.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cysavan.miriren.R;
import com.cysavan.publiclib.video.SimpleVideoView;

import java.util.ArrayList;
import java.util.List;

public class PlayVideoView extends SimpleVideoView {
    protected ViewGroup controlContainer;
    protected ViewGroup loadingContainer;
    protected ViewGroup errorContainer;
    protected ViewGroup bufferingContainer;
    protected ImageView coverImageView;
    protected ImageView startButton;
    /**
     * The views toggled as a set by showChangeViews. bufferingContainer is not among them and is
     * driven only by onBuffering.
     */
    protected List<View> changeViews;

    public PlayVideoView(Context context) {
        this(context, null);
    }

    public PlayVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // getLayoutId and initView are called from the constructor, so an override runs before the
        // subclass's own field initialisers. A replacement layout must contain every id that
        // initView looks up. The control layer is added over the video at full width and height.
        controlContainer = (ViewGroup) View.inflate(context, getLayoutId(), null);
        videoView.addView(controlContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        initView();
        // Starts in state 0, which shows the cover and the start button.
        setUIWithStateAndMode(0, currentMode);
    }

    protected void initView() {
        bufferingContainer = controlContainer.findViewById(R.id.record_buffering_container);

        loadingContainer = controlContainer.findViewById(R.id.record_loading_container);
        errorContainer = controlContainer.findViewById(R.id.record_error_container);
        coverImageView = controlContainer.findViewById(R.id.record_cover);
        startButton = controlContainer.findViewById(R.id.iv_record_start);
        changeViews = new ArrayList<>();
        changeViews.add(loadingContainer);
        changeViews.add(errorContainer);
        changeViews.add(coverImageView);
        changeViews.add(startButton);
        startButton.setOnClickListener(v -> clickPlay());
    }

    protected int getLayoutId() {
        return R.layout.videoview_play;
    }

    @Override
    protected void setUIWithStateAndMode(int state, int mode) {

        // States 0, 1, 5 and 6 hide the buffering indicator; other states leave it as it was.
        switch (state) {
            case 0:
            case 1:
            case 5:
            case 6:
                onBuffering(false);
                break;
        }

        // Picks the visible subset: cover and start for 0, loading for 1, start button for 2, 4
        // and 5, error for 6. Any other state leaves these views untouched.
        switch (state) {
            case 0:
                showChangeViews(coverImageView, startButton);
                break;
            case 1:
                showChangeViews(loadingContainer);
                break;
            case 2:
            case 4:
            case 5:
                showChangeViews(startButton);
                break;
            case 6:
                showChangeViews(errorContainer);
                break;
        }

        // For state 2 the start button that was just shown is hidden again, so all four change
        // views end up invisible.
        if (state == 2) {
            startButton.setVisibility(INVISIBLE);
        }

        if (state == 5) {
            startButton.setVisibility(VISIBLE);
        }

        // The superclass is called only after this class has finished its own view changes.
        super.setUIWithStateAndMode(state, mode);
    }

    @Override
    protected void onBuffering(boolean isBuffering) {
        bufferingContainer.setVisibility(isBuffering ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Hides every change view with INVISIBLE, which keeps its layout space, then shows the given
     * ones. Null entries are skipped. A view passed here that is not in changeViews is shown but
     * never hidden by later calls.
     */
    protected void showChangeViews(View... views) {
        for (View view : changeViews) {
            if (view != null) {
                view.setVisibility(INVISIBLE);
            }
        }
        for (View view : views) {
            if (view != null) {
                view.setVisibility(VISIBLE);
            }
        }
    }

    public ImageView getCoverImageView() {
        return coverImageView;
    }

}
