/*
 * Runs a small horizontal menu of three buttons (arrow, circle, brush) inflated into this layout.
 * spread shows them and slides circle and brush from the arrow's position out to their laid-out
 * positions. shrink slides them back onto the arrow and hides everything once the animation ends.
 * initData reads the laid-out x positions and stacks the two buttons on the arrow. Clicks report
 * the button's id through an optional ExpandedItemClick.
 */
package com.cysavan.presentation.ui.widget.media;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;

import com.cysavan.miriren.R;

public class ExpandedMenu extends RelativeLayout implements View.OnClickListener{
    private static final String TAG = "ExpandedMenu";
    private AppCompatImageButton arrow, circle, brush; // 按键
    /**
     * Laid-out x positions read by initData. shrink uses their differences from arrowX as
     * translation targets.
     */
    private float arrowX, circleX, brushX; // 初始位置x坐标
    private boolean isOpen = false; // 菜单是否展开
    private View rootLayout,view;
    private ExpandedItemClick expandedItemClick;

    public ExpandedMenu(Context context) {
        this(context, null);
    }

    public ExpandedMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        setListener();
    }

    private void init() {
        // Inflating with this as the root attaches the layout, and the returned view is this menu
        // itself.
        view = LayoutInflater.from(getContext()).inflate(R.layout.expanded_menu, this);
        rootLayout = view.findViewById(R.id.root);
        arrow = (AppCompatImageButton) view.findViewById(R.id.arrow);
        circle = (AppCompatImageButton) view.findViewById(R.id.circle);
        brush = (AppCompatImageButton) view.findViewById(R.id.brush);
    }

    private void setListener(){
        arrow.setOnClickListener(this);
        circle.setOnClickListener(this);
        brush.setOnClickListener(this);
    }

    /**
     * 首次设置所有按钮初始位置均在箭头处
     */
    private void initData() {
        Log.e(TAG,"ExpandedMenu");
        // Once circle and brush both sit at x positions different from arrowX, the positions are
        // taken as already read and nothing changes.
        if (Math.abs(arrowX - circleX) > 0 && Math.abs(arrowX - brushX) > 0) return;
        arrowX = arrow.getX();
        circleX = circle.getX();
        brushX = brush.getX();
        Log.e(TAG,"fs:arrowX = "+arrowX);
        Log.e(TAG,"fs:circleX = "+circleX);
        Log.e(TAG,"fs:brushX = "+brushX);

       // setX changes the translation, so circle ends up with translationX equal to arrowX -
       // circleX, the same target shrink animates to.
       arrow.setX(arrowX);
       circle.setX(arrowX);
        brush.setX(arrowX);
        Log.e(TAG,"fs:arrowTranslationX = "+arrow.getTranslationX());
        Log.e(TAG,"fs:circleTranslationX = "+circle.getTranslationX());
        Log.e(TAG,"fs:brushTranslationX = "+brush.getTranslationX());
    }

    public void spread() {
        Log.e(TAG,"ExpandedMenu:spread");
        initData();

        rootLayout.setVisibility(View.VISIBLE);
        arrow.setVisibility(View.VISIBLE);
        circle.setVisibility(View.VISIBLE);
        brush.setVisibility(View.VISIBLE);

        // Animating translationX to 0 returns each button to its laid-out position.
        ObjectAnimator animatorCircle = ObjectAnimator.ofFloat(circle, "translationX", 0);
        ObjectAnimator animatorBrush = ObjectAnimator.ofFloat(brush, "translationX", 0);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(animatorCircle,animatorBrush);
        animatorSet.start();
        // Marked open right away, while the slide is still running.
        isOpen = true;
    }

    public void shrink() {
        Log.e(TAG,"ExpandedMenu:shrink");
        // A target of arrowX - circleX places the circle exactly over the arrow.
        ObjectAnimator animatorCircle = ObjectAnimator.ofFloat(circle, "translationX", arrowX - circleX);
        ObjectAnimator animatorBrush = ObjectAnimator.ofFloat(brush, "translationX", arrowX - brushX);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(animatorCircle,animatorBrush);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Hiding waits for the animation to end, so the buttons are seen sliding back
                // before they disappear.
                rootLayout.setVisibility(View.GONE);
                arrow.setVisibility(View.GONE);
                circle.setVisibility(View.GONE);
                brush.setVisibility(View.GONE);
            }
        });
        // Reported closed at once, even though the buttons stay visible until the animation ends.
        isOpen = false;
    }

    public boolean isOpen() {
        return isOpen;
    }

    @Override
    public void onClick(View v) {
        // Each button passes its own id to the listener; with no listener set, a click does
        // nothing.
        int vid = v.getId();
        if(vid == R.id.arrow){
            if(expandedItemClick != null){
                expandedItemClick.processNewOperation(R.id.arrow);
            }
        }else if(vid == R.id.circle){
            if(expandedItemClick != null){
                expandedItemClick.processNewOperation(R.id.circle);
            }
        }else if(vid == R.id.brush){
            if(expandedItemClick != null){
                expandedItemClick.processNewOperation(R.id.brush);
            }
        }
    }

    public interface ExpandedItemClick{
        void processNewOperation(int btnId);
    }

    public void setExpandedItemClick(ExpandedItemClick click){
        expandedItemClick = click;
    }
}
