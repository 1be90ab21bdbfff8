// Stand-in for butterknife.internal.Utils of the butterknife 8.x runtime (no jar is served): the view
// look-ups and collections that generated _ViewBinding classes call.
package butterknife.internal;

import android.content.res.Resources;
import android.view.View;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Utils {
    private Utils() {
    }

    /** The view with this id under source; throws IllegalStateException when there is none. */
    public static View findRequiredView(View source, int id, String who) {
        View view = source.findViewById(id);
        if (view != null) {
            return view;
        }
        throw new IllegalStateException("Required view '" + getResourceEntryName(source, id) + "' with ID " + id
                + " for " + who + " was not found.");
    }

    /** As findRequiredView, cast to cls; a view of another type is an IllegalStateException. */
    public static <T> T findRequiredViewAsType(View source, int id, String who, Class<T> cls) {
        View view = findRequiredView(source, id, who);
        try {
            return cls.cast(view);
        } catch (ClassCastException e) {
            throw new IllegalStateException("View '" + getResourceEntryName(source, id) + "' with ID " + id
                    + " for " + who + " was of the wrong type " + view.getClass().getName()
                    + ", expected " + cls.getName() + ".", e);
        }
    }

    /** The given views, without nulls, as an array. */
    @SafeVarargs
    public static <T> T[] arrayOf(T... views) {
        T[] kept = Arrays.copyOf(views, views.length);
        int count = 0;
        for (T view : views) {
            if (view != null) {
                kept[count++] = view;
            }
        }
        return count == views.length ? kept : Arrays.copyOf(kept, count);
    }

    /** The given views, without nulls, as an unmodifiable list. */
    @SafeVarargs
    public static <T> List<T> listOf(T... views) {
        return Collections.unmodifiableList(Arrays.asList(arrayOf(views)));
    }

    private static String getResourceEntryName(View view, int id) {
        try {
            return view.getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return String.valueOf(id);
        }
    }
}
