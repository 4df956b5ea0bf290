package com.cysavan.publiclib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class FileUtil {

    private FileUtil() {
    }

    /** A new SLAM map's asset name, from the time it is made. */
    public static String getSlamMapName() {
        return "slam_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }
}
