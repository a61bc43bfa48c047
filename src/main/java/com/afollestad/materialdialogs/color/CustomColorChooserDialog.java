/*
 * Builds a pen-colour and drawing-tool picker entirely in code. Builder.show serializes its
 * settings into the fragment's arguments, and onCreateDialog reads them back to build a row of
 * tool icons above a four-column grid of round swatches inside a MaterialDialog. Each tool and
 * swatch stores its value as its view tag, so one click handler can update selectedColor or
 * selectedType from the tag, after which refresh redraws every item's selection look. Those two
 * fields are the only state: they are saved and restored across re-creation, and the positive
 * button reports them to the hosting activity.
 */
package com.afollestad.materialdialogs.color;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvetor.R;

import java.io.Serializable;

/**
 * The app's own variant of material-dialogs' colour chooser: besides a colour it picks the drawing
 * tool (pen, marker or eraser). The tool buttons carry their DrawType as tag, the colour swatches
 * their colour (an Integer) as tag. Done hands colour and tool to the activity that showed it,
 * which must implement ColorCallback; cancel just closes it.
 */
public class CustomColorChooserDialog extends DialogFragment implements View.OnClickListener {

    /**
     * The icon table in onCreateDialog is indexed by ordinal, so a new constant needs an icon at
     * the same position.
     */
    public enum DrawType {
        PEN, MARKER, ERASER
    }

    public interface ColorCallback {

        void onColorSelection(CustomColorChooserDialog dialog, int color, DrawType type);
    }

    /**
     * Fragment tag that show uses to find and replace a dialog that is still open.
     */
    private static final String TAG = "[MD_COLOR_CHOOSER]";

    private static final String KEY_SELECTED_COLOR = "selected_color";
    private static final String KEY_SELECTED_TYPE = "selected_type";

    /**
     * Compared by value with each swatch's tag, so a colour that is not in the list leaves every
     * swatch unmarked.
     */
    private int selectedColor;
    private DrawType selectedType;
    private LinearLayout toolRow;
    private GridLayout swatchGrid;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Requires the arguments written by Builder.show, which stores the Builder under this key.
        Builder builder = (Builder) getArguments().getSerializable("builder");
        // After re-creation the user's last pick wins over the Builder's preselection.
        if (savedInstanceState != null) {
            selectedColor = savedInstanceState.getInt(KEY_SELECTED_COLOR);
            selectedType = (DrawType) savedInstanceState.getSerializable(KEY_SELECTED_TYPE);
        } else {
            selectedColor = builder.preselect;
            // drawTypeSelected(null) would leave drawType null, so PEN is the fallback here too.
            selectedType = builder.drawType != null ? builder.drawType : DrawType.PEN;
        }

        Context context = getActivity();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);

        toolRow = new LinearLayout(context);
        toolRow.setOrientation(LinearLayout.HORIZONTAL);
        int[] icons = {R.drawable.ic_pencil, R.drawable.ic_marker, R.drawable.ic_eraser};
        for (DrawType type : DrawType.values()) {
            ImageView tool = new ImageView(context);
            // Relies on values() running in declaration order, PEN, MARKER, ERASER, to match the
            // icons array.
            tool.setImageResource(icons[type.ordinal()]);
            tool.setScaleType(ImageView.ScaleType.CENTER);
            // onClick and refresh tell tools from swatches by the tag's type: DrawType here,
            // Integer on swatches.
            tool.setTag(type);
            tool.setContentDescription(type.name());
            tool.setOnClickListener(this);
            // Zero width with weight 1 gives the three tools equal shares of the row.
            toolRow.addView(tool, new LinearLayout.LayoutParams(0, dp(48), 1f));
        }
        content.addView(toolRow);

        swatchGrid = new GridLayout(context);
        swatchGrid.setColumnCount(4);
        int margin = dp(6);
        // Null colors gives an empty grid rather than a NullPointerException.
        for (int color : builder.colors != null ? builder.colors : new int[0]) {
            View swatch = new View(context);
            swatch.setTag(color);
            // For example, opaque red 0xFFFF0000 reads as "#FFFF0000".
            swatch.setContentDescription(String.format("#%08X", color));
            swatch.setOnClickListener(this);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = dp(48);
            params.height = dp(48);
            params.setMargins(margin, margin, margin, margin);
            swatchGrid.addView(swatch, params);
        }
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        gridParams.topMargin = dp(8);
        content.addView(swatchGrid, gridParams);
        // Needs toolRow and swatchGrid filled, so it must run after both loops to draw the
        // starting selection.
        refresh();

        // autoDismiss(false) leaves closing to the button callbacks, each of which calls dismiss
        // itself.
        return new MaterialDialog.Builder(context)
                .title(builder.title)
                .customView(content, true)
                .autoDismiss(false)
                .positiveText(builder.doneBtn)
                .negativeText(builder.cancelBtn)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    // The hosting activity must implement ColorCallback, or the cast throws
                    // ClassCastException on Done.
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        ((ColorCallback) getActivity()).onColorSelection(
                                CustomColorChooserDialog.this, selectedColor, selectedType);
                        dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dismiss();
                    }
                })
                .build();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Saves the current pick so that onCreateDialog restores it instead of the Builder's
        // values.
        outState.putInt(KEY_SELECTED_COLOR, selectedColor);
        outState.putSerializable(KEY_SELECTED_TYPE, selectedType);
    }

    @Override
    public void onClick(View v) {

        Object tag = v.getTag();
        // Views with any other tag only trigger a redraw.
        if (tag instanceof DrawType) {
            selectedType = (DrawType) tag;
        } else if (tag instanceof Integer) {
            selectedColor = (Integer) tag;
        }
        // Redraws every item, so the previous selection loses its mark.
        refresh();
    }

    /** Marks the chosen tool with a light background and the chosen colour with a thick ring. */
    private void refresh() {

        for (int i = 0; i < toolRow.getChildCount(); i++) {
            View tool = toolRow.getChildAt(i);
            // Identity comparison is enough because enum constants are singletons.
            boolean selected = tool.getTag() == selectedType;
            tool.setSelected(selected);
            // 0x33000000 is black at a low alpha, giving a light shade behind the chosen tool.
            tool.setBackground(new ColorDrawable(selected ? 0x33000000 : Color.TRANSPARENT));
        }
        for (int i = 0; i < swatchGrid.getChildCount(); i++) {
            View swatch = swatchGrid.getChildAt(i);
            // Unboxes the Integer tag set when the swatch was created; every child of the grid has
            // one.
            int color = (Integer) swatch.getTag();
            boolean selected = color == selectedColor;
            // Each swatch gets its own drawable so that its colour and stroke do not affect the
            // others.
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            if (selected) {
                // A dark ring on light colours, a light one on dark colours.
                boolean light = Color.red(color) * 299 + Color.green(color) * 587
                        + Color.blue(color) * 114 > 128000;
                // Weights 299+587+114 sum to 1000, so the threshold means a weighted average above
                // 128. White scores 255000 and gets a dark ring; pure red scores 76245 and gets a
                // light ring.
                circle.setStroke(dp(4), light ? Color.DKGRAY : Color.LTGRAY);
            } else {
                circle.setStroke(dp(1), Color.GRAY);
            }
            swatch.setSelected(selected);
            swatch.setBackground(circle);
        }
    }

    private int dp(int value) {

        // Converts dp to pixels: at density 2.0, dp(48) is 96 and dp(6) is 12.
        return Math.round(value * getActivity().getResources().getDisplayMetrics().density);
    }

    /**
     * Collects the settings. Sub-colours, accent mode, the user's own colour input and dynamic
     * button colours are not offered by this dialog; their setters are accepted and have no effect.
     */
    public static class Builder implements Serializable {

        /**
         * Transient keeps the activity out of the serialized Builder; onCreateDialog never reads
         * it.
         */
        private final transient FragmentActivity context;
        private final int title;
        private int titleSub;
        private int doneBtn = R.string.md_done_label;
        private int cancelBtn = R.string.md_cancel_label;
        private int backBtn = R.string.md_back_label;
        private DrawType drawType = DrawType.PEN;
        private int[] colors;
        /**
         * Defaults to 0, which marks only a swatch whose value is 0.
         */
        private int preselect;
        private boolean accentMode;
        private boolean allowUserInput;
        private boolean allowUserInputAlpha;
        private boolean dynamicButtonColor;

        public Builder(FragmentActivity context, int title) {

            this.context = context;
            this.title = title;
        }

        public Builder titleSub(int titleSub) {
            this.titleSub = titleSub;
            return this;
        }

        public Builder accentMode(boolean accentMode) {
            this.accentMode = accentMode;
            return this;
        }

        public Builder drawTypeSelected(DrawType type) {
            this.drawType = type;
            return this;
        }

        public Builder customColors(int[] topLevel, int[][] subLevel) {
            this.colors = topLevel;
            return this;
        }

        public Builder preselect(int color) {
            this.preselect = color;
            return this;
        }

        public Builder allowUserColorInputAlpha(boolean allow) {
            this.allowUserInputAlpha = allow;
            return this;
        }

        public Builder allowUserColorInput(boolean allow) {
            this.allowUserInput = allow;
            return this;
        }

        public Builder doneButton(int text) {
            this.doneBtn = text;
            return this;
        }

        public Builder cancelButton(int text) {
            this.cancelBtn = text;
            return this;
        }

        public Builder backButton(int text) {
            this.backBtn = text;
            return this;
        }

        public Builder dynamicButtonColor(boolean dynamic) {
            this.dynamicButtonColor = dynamic;
            return this;
        }

        /** Shows the dialog on the activity's support fragment manager, replacing one still shown. */
        public CustomColorChooserDialog show() {

            CustomColorChooserDialog dialog = new CustomColorChooserDialog();
            Bundle args = new Bundle();
            // onCreateDialog reads the Builder back from here under the same key.
            args.putSerializable("builder", this);
            dialog.setArguments(args);
            Fragment shown = context.getSupportFragmentManager().findFragmentByTag(TAG);
            // Closes an earlier chooser under the same tag so that two are never stacked.
            if (shown instanceof DialogFragment) {
                ((DialogFragment) shown).dismiss();
            }
            dialog.show(context.getSupportFragmentManager(), TAG);
            return dialog;
        }
    }
}
