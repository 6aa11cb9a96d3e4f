/*
 * Launches ReStartPlagueinc under Robolectric and checks that its content is a single ImageView
 * showing default10, stretched with FIT_XY to fill the full width and height.
 */
package com.velsavio.framework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReStartPlagueincTest {

    @Test
    public void showsDefault10FullScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReStartPlagueinc.class);
        ReStartPlagueinc a = Robolectric.buildActivity(ReStartPlagueinc.class, intent).setup().get();
        // Child 0 of the android.R.id.content frame is the view the activity set as its content.
        // If the image were wrapped in a layout, this cast would fail.
        ImageView image = (ImageView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        // The drawable id comes from the com.dorrevik.util R class. shadowOf reports the resource
        // id the drawable was created from.
        assertEquals(com.dorrevik.util.R.drawable.default10, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(ImageView.ScaleType.FIT_XY, image.getScaleType());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, image.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, image.getLayoutParams().height);
    }
}
