/*
 * A fragment with no UI asks the user to consent to screen capture on behalf of the registered
 * screen-capture engine. requestPermission attaches it to the given activity, keyed by the
 * activity's local class name. Once the activity is created, the fragment either launches the
 * system consent screen or, if capture is unavailable, shows a toast. The result is handed to the
 * engine, and the fragment removes itself in both cases.
 */
package com.cysavan.mediaengine.engines;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

public class ScreenSharePermissionFragment extends Fragment {
    /**
     * onActivityResult does not compare the request code with this value.
     */
    private static final int REQUEST_SCREEN_CAPTURE = 1001;

    // 实例化ScreenSharePermissionFragment。
    private static ScreenSharePermissionFragment newInstance(){
        return new ScreenSharePermissionFragment();
    }

    // 传入Activity 实例化此Fragment。
    public static ScreenSharePermissionFragment requestPermission(Activity activity) {
        //获取此Activity 上的FragmentManager
        FragmentManager fragmentManager = activity.getFragmentManager();
        // A fragment that is already attached is returned as it is and does not launch a new
        // consent request.
        ScreenSharePermissionFragment screenSharePermissionFragment = (ScreenSharePermissionFragment)fragmentManager.findFragmentByTag(activity.getLocalClassName());
        if(null == screenSharePermissionFragment){
            screenSharePermissionFragment = newInstance();
        }
        //若不存在，则动态添加此Fragment到Activity 上，并传入唯一识别标签Activity.getLocalClassName()。
        if(null != screenSharePermissionFragment && !screenSharePermissionFragment.isAdded()){
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state, instead of throwing.
            fragmentManager.beginTransaction().add(screenSharePermissionFragment,activity.getLocalClassName()).commitAllowingStateLoss();
        }

        return  screenSharePermissionFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareScreenCapture();
    }

    private void prepareScreenCapture() {
        // MediaProjectionManager needs API 21. Without it, or without a registered screen-capture
        // engine, the fragment removes itself after the toast.
        if (Build.VERSION.SDK_INT < 21 || CameraPlugin.getInstance().getScreenCapture() == null) {
            Toast.makeText(getActivity(), "Require root permission", Toast.LENGTH_SHORT).show();
            getActivity().getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return;
        }
        MediaProjectionManager manager = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The consent screen is started from the fragment, so its result comes back to this
        // fragment's onActivityResult.
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
    }

    /**
     * The result is forwarded whether the user allowed or refused capture, so the engine decides
     * what to do based on resultCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (CameraPlugin.getInstance().getScreenCapture() != null) {
            CameraPlugin.getInstance().getScreenCapture().onPermissionResult(resultCode, intent);
        }
        // Removing the fragment means a later requestPermission call adds a new one and asks
        // again.
        getActivity().getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
