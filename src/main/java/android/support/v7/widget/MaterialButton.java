/*
 * Draws an AppCompat button that gets a rounded, shadowed frame below Lollipop, and whose shadow
 * grows while the button is pressed. Each constructor runs initialize. It saves the view's own
 * padding, reads the normal and highlight colors from the theme, blends them into a pressed color
 * and reads whether the frame is drawn. initializeShadows then builds a color state list and
 * installs the frame background. setPressed animates the shadow by swapping in a new background on
 * every animation update and reapplying the saved padding each time.
 */
package android.support.v7.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.solvetor.R;

public class MaterialButton extends AppCompatButton {

    /**
     * Shared by the first background and every background built during the press animation, so all
     * of them use the same colors.
     */
    private ColorStateList colorStateList;
    private int colorNormal, colorPressedRaw, colorPressed;
    private boolean drawFrame = true;
    private int paddingLeft, paddingRight, paddingTop, paddingBottom;

    public MaterialButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs, defStyleAttr);
    }

    public MaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public MaterialButton(Context context) {
        super(context);
        initialize(context, null, 0);
    }

    private void initialize(Context context, AttributeSet attrs, int defStyleAttr) {
        // Read before any background is set, because a new background can change the view's
        // padding. These saved values are reapplied after each background change.
        paddingLeft   = getPaddingLeft();
        paddingRight  = getPaddingRight();
        paddingTop    = getPaddingTop();
        paddingBottom = getPaddingBottom();

        // get button colors from theme
        Resources.Theme theme = context.getTheme();
        TypedValue normalValue = new TypedValue();
        theme.resolveAttribute(R.attr.colorButtonNormal, normalValue, true);
        colorNormal = normalValue.data;

        TypedValue pressedValueRaw = new TypedValue();
        theme.resolveAttribute(R.attr.colorControlHighlight, pressedValueRaw, true);
        colorPressedRaw = pressedValueRaw.data;
        // Example: a normal color with alpha 255 and red 200, and a highlight with alpha 85 and
        // red 0, give weights 0.75 and 0.25. The pressed color then has red 150 and alpha 255.
        colorPressed = blend(colorNormal, colorPressedRaw);

        // check attributes
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MaterialButton, defStyleAttr, 0);
        if(attributes != null) {
            // Index 0 is the first attribute of the MaterialButton styleable. If the attribute is
            // not set, the frame stays on.
            drawFrame = attributes.getBoolean(0, true);
            attributes.recycle();
        }

        initializeShadows(context);
    }

    private void initializeShadows(Context context) {
        // set color state list for pre material framework
        // The first matching entry wins, so pressed comes before enabled; the empty entry serves
        // every other state, disabled included.
        int[][] states = new int[][] {
            new int[] { android.R.attr.state_pressed},  // pressed
            new int[] { android.R.attr.state_enabled},  // enabled
            new int[] { },                              // disabled
        };

        // Matched to the states above by position: pressed, enabled, and then every other state.
        int[] colors = new int[] {
            colorPressed,
            colorNormal,
            colorNormal
        };

        colorStateList = new ColorStateList(states, colors);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Sets a static field, so the helper applies to every drawable of that class in the
            // process. It draws the bounds as a rounded rectangle with equal x and y radii.
            RoundRectDrawableWithShadow.sRoundRectHelper = new RoundRectDrawableWithShadow.RoundRectHelper() {
                @Override
                public void drawRoundRect(Canvas canvas, RectF bounds, float cornerRadius, Paint paint) {
                    canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
                }
            };
        }

        // On Lollipop and later, or with the frame turned off, the background from the superclass
        // is left in place.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && drawFrame) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            RoundRectDrawableWithShadow pressed = new RoundRectDrawableWithShadow(context.getResources(), colorStateList,
                pxFromDp(getContext(), 2),
                pxFromDp(getContext(), 4),
                pxFromDp(getContext(), 4));
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);

            RoundRectDrawableWithShadow normal = new RoundRectDrawableWithShadow(context.getResources(), colorStateList,
                pxFromDp(getContext(),2),
                pxFromDp(getContext(),2),
                pxFromDp(getContext(),4));
            stateListDrawable.addState(new int[]{ }, normal);

            // Only the normal drawable is installed here. Pressed looks come from the drawables
            // that setPressed builds.
            setBackgroundDrawable(normal);
            // Puts back the padding saved in initialize, in case the new background changed it.
            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && drawFrame) {
            if (pressed) {
                // A press runs the middle size argument from 2 to 4 dp over 200 ms, and a release
                // runs it back from 4 to 2. At the end the values match the pressed and normal
                // drawables built in initializeShadows (2, 4, 4 and 2, 2, 4).
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(2, 4).setDuration(200);
                valueAnimator.addUpdateListener(animation -> {
                    setBackgroundDrawable(new RoundRectDrawableWithShadow(getContext().getResources(), colorStateList,
                        pxFromDp(getContext(), 2),
                        pxFromDp(getContext(), (Float) animation.getAnimatedValue()),
                        pxFromDp(getContext(), 4)));
                    setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                });
                valueAnimator.start();
            } else {
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(4, 2).setDuration(200);
                valueAnimator.addUpdateListener(animation -> {
                    setBackgroundDrawable(new RoundRectDrawableWithShadow(getContext().getResources(), colorStateList,
                        pxFromDp(getContext(), 2),
                        pxFromDp(getContext(), (Float) animation.getAnimatedValue()),
                        pxFromDp(getContext(), 4)));
                    setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                });
                valueAnimator.start();
            }
        }
    }

    /**
     * Converts dp value to px
     *
     * @param context context used to read the display metrics
     * @param dp value in dp to convert
     * @return value in px
     */
    public static float pxFromDp(final Context context, final float dp) {
        // Example: at density 2.0, 4 dp becomes 8 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Blends two colors, weighting each by its alpha value.
     *
     * @param color1 first color
     * @param color2 second color
     * @return the blended color with the higher of both alpha values
     */
    public static int blend(int color1, int color2) {
        // Each color is weighted by its share of the summed alpha. Colors with alpha 255 and 85
        // get weights 255/340 = 0.75 and 85/340 = 0.25.
        double ratio1 = Color.alpha(color1) / (double) (Color.alpha(color1) + Color.alpha(color2));
        double ratio2 = Color.alpha(color2) / (double) (Color.alpha(color1) + Color.alpha(color2));

        double r = (ratio1 * Color.red(color1))   + (ratio2 * Color.red(color2));
        double g = (ratio1 * Color.green(color1)) + (ratio2 * Color.green(color2));
        double b = (ratio1 * Color.blue(color1))  + (ratio2 * Color.blue(color2));

        // The channels are cut to int, not rounded, and the result takes the larger alpha.
        return Color.argb(
            Math.max(Color.alpha(color1), Color.alpha(color2)),
            (int) r, (int) g, (int) b);
    }

    /**
     * Interpolates between 2 colors by the given weight
     *
     * @param a first color
     * @param b second color
     * @param perc weight
     * @return interpolated color
     */
    public static int merge(int a, int b, float perc) {
        // perc weights a and the rest weights b. With perc 0.25, red 200 in a and red 40 in b give
        // 50 + 30 = 80. Color.rgb makes the result fully opaque, whatever the inputs' alpha.
        float counterPerc = 1.0f - perc;
        return Color.rgb(
            (int)(Color.red(a)   * perc + Color.red(b)   * counterPerc),
            (int)(Color.green(a) * perc + Color.green(b) * counterPerc),
            (int)(Color.blue(a)  * perc + Color.blue(b)  * counterPerc));
    }
}
