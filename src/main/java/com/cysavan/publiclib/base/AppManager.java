package com.cysavan.publiclib.base;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Tracks activities newest-first through weak references, so a tracked activity can still be
 * garbage-collected. Cleared entries are pruned only by removeActivity or finishAllActivities.
 */
public class AppManager {

	private final LinkedList<WeakReference<Activity>> mActivityList = new LinkedList<>();

	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * True while any entry remains, even one whose activity has already been collected.
	 */
	public boolean isForeground() {
		return !(mActivityList.isEmpty());
	}

	/**
	 * Add Activity。
	 *
	 * @param paramActivity ：Activity 对象
	 */
	public void addActivity(Activity paramActivity) {
		if (paramActivity == null) {
			return;
		}
		// Drops an earlier entry for the same activity, so re-adding moves it to the front instead
		// of duplicating it.
		Iterator<WeakReference<Activity>> iterator = mActivityList.iterator();
		while (iterator.hasNext()) {
			WeakReference<Activity> weakReference = iterator.next();
			Activity temp = weakReference.get();
			if (temp == null) continue;
			if (temp == paramActivity) {
				iterator.remove();
				break;
			}
		}

		mActivityList.addFirst(new WeakReference<Activity>(paramActivity));
	}

	/**
	 * Remove Activity
	 *
	 * @param paramActivity ：Activity 对象
	 */
	public void removeActivity(Activity paramActivity) {
		if (paramActivity == null) {
			return;
		}

		Iterator<WeakReference<Activity>> iterator = mActivityList.iterator();
		while (iterator.hasNext()) {
			WeakReference<Activity> weakReference = iterator.next();
			Activity temp = weakReference.get();
			if (temp == null || temp == paramActivity) {    // Clean up the dead Activity object or the current Activity object
				iterator.remove();
			}
		}
	}

	/**
	 * Is the corresponding Activity in the stack
	 *
	 * @return Stack exist is returned the instance, is empty if does not exist
	 */
	public Activity isActivityExistsInStack(@NonNull Class<? extends Activity> clz) {
		for (WeakReference<Activity> weakReference : mActivityList) {
			Activity item = weakReference.get();
			if (item != null) {
				// Matches exact class names only, so subclasses don't match. The first match from
				// the front is the most recently added.
				if (item.getClass().getName().equals(clz.getName())) {
					return item;
				}
			}
		}

		return null;
	}


	/**
	 * Is the corresponding Activity in the stack
	 *
	 * @return Stack exist is returned the instance, is empty if does not exist
	 */
	public Activity isAssignableFromActivityExistsInStack(@NonNull Class<? extends Activity> clz) {
		for (WeakReference<Activity> weakReference : mActivityList) {
			Activity item = weakReference.get();
			if (item != null) {
				if (clz.isAssignableFrom(item.getClass())) {
					return item;
				}
			}
		}

		return null;
	}

	/**
	 * Back to the front desk when the Activity
	 *
	 * @return ：Activity
	 */
	public Activity currentActivity() {
		if (mActivityList.size() > 0) {
			// Only the front entry is checked. If it is finishing or collected, null is returned
			// without looking further down.
			Activity resultActivity = mActivityList.getFirst().get();
			if (isActivityAlive(resultActivity)) {
				return resultActivity;
			}
		}
		return null;
	}

	/**
	 * get the last one Activity，Possible isAlive is true
	 *
	 * @return ：Activity
	 */
	public Activity getLastActivity() {
		if (mActivityList.size() > 0) {
			// May return a finishing activity, or null if its reference was cleared.
			return mActivityList.getFirst().get();
		}
		return null;
	}

	/**
	 * get Activity  stack object
	 *
	 * @return ：Activity stack
	 */
	public LinkedList<WeakReference<Activity>> getActivityList() {
		// Returns the live list, not a copy, so caller changes affect the tracked stack.
		return this.mActivityList;
	}


	public boolean isActivityAlive(Activity activity) {
		return activity != null && !activity.isFinishing();
	}

	/**
	 * Finish a Activity
	 *
	 * @param paramActivity ：Activity
	 */
	public void finishActivity(Activity paramActivity) {
		if (paramActivity != null && !paramActivity.isFinishing()) {
			paramActivity.finish();
		}
	}

	/**
	 * Finish all the Activity
	 */
	public void finishAllActivities(){
		finishAllActivities(false);
	}

	/**
	 * Finish all the Activity
	 *
	 * @param isLoadAnim ：Whether to load the animation
	 */
	public void finishAllActivities(boolean isLoadAnim) {
		for (WeakReference<Activity> activityWeakReference : mActivityList) {
			Activity activity = activityWeakReference.get();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
				if (!isLoadAnim) {
					activity.overridePendingTransition(0, 0);
				}
			}
		}

		// Entries are dropped right away, so isForeground returns false immediately after this
		// call.
		mActivityList.clear();
	}

	/**
	 * AppExit application
	 *
	 * @param context ：Context
	 */
	@RequiresPermission(Manifest.permission.KILL_BACKGROUND_PROCESSES)
	public void AppExit(Context context) {
		try {
			finishAllActivities();
			ActivityManager activityMgr = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			activityMgr.killBackgroundProcesses(context.getPackageName());// 杀死该应用的后台进程
			// Any exception before this point is only printed, and the process keeps running.
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
