/*
 * Public static, non-final settings for the media engine, so callers can reassign them at runtime:
 * projection clip planes, device flags computed once when the class loads from android.os.Build, a
 * broadcast action, USB camera product names, and int codes for orientation, video format and
 * mirror mode.
 */
package com.cysavan.mediaengine;

import android.os.Build;

import java.util.ArrayList;

/**
 * 媒体引擎对外常量定义类
 */
public class MediaEngineConstant {

    /**
     * 近裁剪面
     */
    public static float PROJECT_MATRIX_NEAR = 0.2f;
    /**
     * 远裁剪面
     */
    public static float PROJECT_MATRIX_FAR = 1000;

    /**
     * G200
     */
    public static ArrayList<String> G200_MODELS = new ArrayList<>();
    /**
     * 判断是否是g200
     */
    public static boolean IS_G200 = false;

    static {
        G200_MODELS.add("MSM8996 for arm64");
        G200_MODELS.add("G200");
        G200_MODELS.add("HiAR G200");
        // Exact, case-sensitive match on Build.MODEL; it runs once, so models added to G200_MODELS
        // later never change IS_G200.
        IS_G200 = G200_MODELS.contains(Build.MODEL);
    }

    public static boolean IS_G100 = false;
    static {
        // Checks only the exact brand, independently of the G200 model list.
        IS_G100 = Build.BRAND.equals("HiAR");
    }

    /**
     * 保存ar动作广播
     */
    public static String ACTION_SAVE_AR = "miriren.broadcast.save_ar.action";

    /**
     * f400摄像头名称
     */
    public static String USB_PRODUCT_F400 = "HiAR Camera";

    /**
     * A928摄像头名称
     */
    public static String USB_PRODUCT_A928 = "A928 UVC Camera";

    /**
     * ROKID摄像头名称
     */
    public static String USB_PRODUCT_ROKID = "ROKIDCAM-";



    /**
     * 屏幕朝向
     */
    public static class ScreenOrientation {
        public static int LANDSCAPE = 0;  //横屏
        public static int PORTRAIT = 1;   //竖屏
    }

    /**
     * 视频数据格式
     */
    public static class VideoFMT {
        public static int VIDEO_FMT_TEXTURE_OES = 0;  //纹理
        public static int VIDEO_FMT_NV21 = 1;   //DATA数据
    }

    /**
     * 镜像模式设置
     */
    public static class MirrorMode {
        /**
         * Enabled is 0 and disabled is 1, so don't pass boolean-style 1/0.
         */
        public static int VIDEO_MIRROR_MODE_ENABLED = 0; //开启镜像
        public static int VIDEO_MIRROR_MODE_DISABLED = 1; //关闭镜像
    }


}
