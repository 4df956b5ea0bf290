package kotlinx.android.synthetic.main;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Finds the views behind the {@code kotlinx.android.synthetic.main.<layout>} properties, as the
 * removed Kotlin Android Extensions plugin did: by id, null where the view is absent (or the
 * fragment has no view). Being Java, the result reaches Kotlin as a platform type, so the screens
 * use each property both as {@code x.foo()} and as {@code x?.foo()}, as they did.
 */
public final class SyntheticViews {
    private SyntheticViews() {
    }

    public static <T extends View> T find(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static <T extends View> T find(Fragment fragment, int id) {
        View view = fragment.getView();
        return view == null ? null : view.findViewById(id);
    }
}
