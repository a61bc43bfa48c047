package android.support.v7.widget;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;

import com.solvetor.R;
import com.solvetor.ui.intro.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MaterialButtonTest {
    private static int colour(MaterialButton button, String name) {
        return ReflectionHelpers.<Integer>getField(button, name);
    }

    /** The intro's buttons take colorButtonNormal from their theme overlays; pressed blends in the highlight. */
    @Test
    public void coloursComeFromTheme() {
        Activity intro = Robolectric.buildActivity(IntroActivity.class,
                IntroActivity.newIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
        MaterialButton off = intro.findViewById(R.id.btn_skip);
        MaterialButton on = intro.findViewById(R.id.btn_next);
        assertEquals(0xFF9E9E9E, colour(off, "colorNormal"));
        assertEquals(0xFF00A887, colour(on, "colorNormal"));
        // colorControlHighlight of the light AppCompat theme is #1F000000: weights 255/286 and 31/286.
        assertEquals(0xFF8C8C8C, colour(off, "colorPressed"));
        assertEquals(0xFF009578, colour(on, "colorPressed"));
        // The state list gives the pressed colour to a pressed button, the normal one otherwise.
        ColorStateList states = ReflectionHelpers.getField(on, "colorStateList");
        int enabled = android.R.attr.state_enabled, pressed = android.R.attr.state_pressed;
        assertEquals(0xFF009578, states.getColorForState(new int[] {enabled, pressed}, 0));
        assertEquals(0xFF00A887, states.getColorForState(new int[] {enabled}, 0));
        assertEquals(0xFF00A887, states.getColorForState(new int[] {}, 0));
    }

    /** Alphas 85 and 255 weigh 0.25 and 0.75; channels are truncated, alpha is the larger; two alphas of 0 give 0. */
    @Test
    public void blendWeighsByAlpha() {
        assertEquals(Color.argb(255, 160, 1, 0), MaterialButton.blend(Color.argb(85, 40, 3, 0), Color.argb(255, 200, 1, 0)));
        assertEquals(0, MaterialButton.blend(Color.argb(0, 40, 3, 0), Color.argb(0, 200, 1, 0)));
    }

    /** perc weighs the first colour; the result is opaque. */
    @Test
    public void mergeWeighsByPerc() {
        assertEquals(Color.rgb(80, 0, 0), MaterialButton.merge(Color.argb(128, 200, 0, 0), Color.argb(0, 40, 0, 0), 0.25f));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void pxFromDpUsesDensity() {
        assertEquals(8f, MaterialButton.pxFromDp(RuntimeEnvironment.getApplication(), 4), 0f);
    }
}
