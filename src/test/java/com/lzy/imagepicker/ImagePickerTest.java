/*
 * Tests the picker module's grid spacing decoration and the helper that opens the image grid for a
 * result. offsets lays out a 300 × 600 RecyclerView with six 10 px items in three columns. It then
 * collects each child's offsets as left/right/top/bottom. The first test compares these for
 * layouts with edges, with a head row, without edges and with an interpolator. The second test
 * checks that openImagePicker writes its settings into the ImagePicker singleton and starts
 * ImageGridActivity, and that the short form resets those settings.
 */
package com.lzy.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.imagepicker.compatible.OnImagePickerListener;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    /** left/right/top/bottom offsets of the first six items in a 3-column grid with spacing 30. */
    private static List<String> offsets(Activity activity, GridSpacingItemDecoration decoration) {
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 3));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(10, 10));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 6;
            }
        });
        // Measuring and laying out makes the grid create and attach its children, so getChildCount
        // is 6 and each child has an adapter position.
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 300, 600);
        List<String> offsets = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            Rect rect = new Rect();
            decoration.getItemOffsets(rect, grid.getChildAt(i), grid, new RecyclerView.State());
            offsets.add(rect.left + "/" + rect.right + "/" + rect.top + "/" + rect.bottom);
        }
        return offsets;
    }

    @Test
    public void gridSpacingWithAndWithoutEdgesHeadRowAndInterpolator() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GridSpacingItemDecoration edges = new GridSpacingItemDecoration(3, 30, true);
        // With edges, every item gets 30 × 4 / 3 = 40 in total: column 0 gets 30 left and 10
        // right, column 1 gets 20/20 and column 2 gets 10/30; each item has 30 at the bottom and
        // none on top.
        assertEquals("[30/10/0/30, 20/20/0/30, 10/30/0/30, 30/10/0/30, 20/20/0/30, 10/30/0/30]", offsets(activity, edges).toString());
        // The head decoration also gives the first row 30 on top.
        edges.setUseHeadDecoration(true);
        assertEquals("[30/10/30/30, 20/20/30/30, 10/30/30/30]", offsets(activity, edges).subList(0, 3).toString());
        GridSpacingItemDecoration inner = new GridSpacingItemDecoration(3, 30, false);
        // Without edges, left = column × 30 / 3 and right = 30 − (column + 1) × 30 / 3, so column
        // 1 gets 10/10; rows after the first get 30 on top and nothing at the bottom.
        assertEquals("[0/20/0/0, 10/10/0/0, 20/0/0/0, 0/20/30/0, 10/10/30/0, 20/0/30/0]", offsets(activity, inner).toString());
        // Positions shift down by one: item 0 becomes −1 and gets no offsets, item 1 is placed as
        // column 0 (0/20) and item 2 as column 1 (10/10).
        inner.setInterpolator(position -> position - 1);
        assertEquals("[0/0/0/0, 0/20/0/0, 10/10/0/0]", offsets(activity, inner).subList(0, 3).toString());
    }

    @Test
    public void openImagePickerKeepsSettingsAndStartsThePickerForResult() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OnImagePickerListener listener = new OnImagePickerListener() {
        };
        // After this call the singleton holds limit 5, single mode and crop, and the started
        // intent carries request code 7 and TAKE set to true.
        ImagePickerUtils.get().openImagePicker(activity, 7, true, 5, true, listener);
        ImagePicker picker = ImagePicker.getInstance();
        assertEquals(5, picker.selectLimit);
        assertFalse(picker.multiMode);
        assertTrue(picker.crop);
        // The exact listener object is stored in the helper, not a wrapper around it.
        assertSame(listener, ImagePickerUtils.get().LISTENER);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(7, started.requestCode);
        assertTrue(started.intent.getBooleanExtra("TAKE", false));

        // The short form resets everything to one image, multi mode, no crop, request code 0 and
        // no TAKE extra, so nothing from the previous call carries over.
        ImagePickerUtils.get().openImagePicker(activity, listener);
        assertEquals(1, picker.selectLimit);
        assertTrue(picker.multiMode);
        assertFalse(picker.crop);
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(0, started.requestCode);
        assertFalse(started.intent.hasExtra("TAKE"));
    }
}
