package com.miviria.hikingmap.social;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.TestApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** What the social job tests share: taps as a user makes them and rows of lists. */
final class Screens {
    private Screens() {
    }

    /** Alice, signed in on her home screen. */
    static MWMainActivity alice() {
        return TestApp.signedIn("alice@example.com", "alice123");
    }

    /** Bob, signed in. */
    static MWMainActivity bob() {
        return TestApp.signedIn("bob@example.com", "bob456");
    }

    /** The visible views with this id under root. */
    static List<View> all(View root, int id) {
        List<View> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View v, int id, List<View> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    /**
     * The row of the list that shows the text, scrolling the list to it as a user would; null when
     * no row shows it.
     */
    /** The same for a RecyclerView. */
    static View row(RecyclerView list, String text) {
        View[] found = new View[1];
        TestApp.waitFor(() -> {
            for (int pos = 0; pos < list.getAdapter().getItemCount() && found[0] == null; pos++) {
                list.scrollToPosition(pos);
                layout(list);
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (TestApp.texts(list.getChildAt(i)).contains(text)) {
                        found[0] = list.getChildAt(i);
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static View row(AbsListView list, String text) {
        View[] found = new View[1];
        TestApp.waitFor(() -> (found[0] = find(list, text)) != null);
        return found[0];
    }

    private static View find(AbsListView list, String text) {
        for (int pos = 0; pos < list.getCount(); pos++) {
            list.setSelection(pos);
            layout(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                if (TestApp.texts(child).contains(text)) {
                    return child;
                }
            }
        }
        return null;
    }

    /** Lays the view out again at its size, as the next frame would. */
    static void layout(View v) {
        TestApp.idle();
        v.measure(View.MeasureSpec.makeMeasureSpec(Math.max(v.getWidth(), 480), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(v.getHeight(), 800), View.MeasureSpec.EXACTLY));
        v.layout(v.getLeft(), v.getTop(), v.getLeft() + v.getMeasuredWidth(), v.getTop() + v.getMeasuredHeight());
    }

    static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    /** A small picture in the app's cache, as a gallery would hand it over. */
    static Uri picture(Context context) throws IOException {
        File file = new File(context.getCacheDir(), "gallery_" + System.nanoTime() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
