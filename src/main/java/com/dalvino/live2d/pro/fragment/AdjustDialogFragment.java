/*
 * Builds the bottom-anchored, semi-transparent dialog that adjusts the current model transform
 * held by DataManager. onCreateDialog sets each of the three seek bars and its label from that
 * Transform. It then attaches listeners that write bar moves back into the same Transform object
 * and update the labels. Reset and Save buttons hand off to ResetClickListener and
 * SaveClickListener.
 */
package com.dalvino.live2d.pro.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.manager.Transform;
import com.dalvino.live2d.pro.R;

public class AdjustDialogFragment extends DialogFragment {
    /**
     * Zero offset maps to progress 200, so progress = offset * 100 + 200. For example, -2.0 gives
     * 0 and 1.5 gives 350. The offset X listener reads this constant to turn progress back into an
     * offset.
     */
    static final int SEEK_BASE_X = 200;
    static final int SEEK_BASE_Y = 200;
    private SeekBar offsetXSeekBar;
    private SeekBar offsetYSeekBar;
    private SeekBar scaleSeekBar;
    /**
     * The labels are package-private so the seek listeners can rewrite them while a bar moves.
     */
    TextView offsetXText;
    TextView offsetYText;
    TextView scaleText;

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The throwaway LinearLayout only supplies layout params for the inflated root. Passing
        // false keeps the view unattached so it can be handed to builder.setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_adjust, new LinearLayout(getActivity()), false);
        this.offsetXSeekBar = (SeekBar) view.findViewById(R.id.seek_scale);
        this.offsetYSeekBar = (SeekBar) view.findViewById(R.id.seek_offset_x);
        this.scaleSeekBar = (SeekBar) view.findViewById(R.id.seek_offset_y);
        this.offsetXText = (TextView) view.findViewById(R.id.text_adjust_param_scale);
        this.offsetYText = (TextView) view.findViewById(R.id.text_adjust_param_offset_x);
        this.scaleText = (TextView) view.findViewById(R.id.text_adjust_param_offset_y);
        Transform currentTransform = DataManager.getInstance().getCurrentTransform();
        // Bars are matched to fields by order, not by view id: the first carries offsetX, the
        // second offsetY and the third scale.
        this.offsetXSeekBar.setProgress((int) ((currentTransform.offsetX * 100.0f) + SEEK_BASE_X));
        // The cast truncates toward zero, so an offset of 0.157 becomes 15.7 + 200 = 215.7 and
        // then progress 215.
        this.offsetYSeekBar.setProgress((int) ((currentTransform.offsetY * 100.0f) + SEEK_BASE_Y));
        // Scale has no base: scale 1.25 becomes progress 125.
        this.scaleSeekBar.setProgress((int) (currentTransform.scale * 100.0f));
        // Labels show the raw float text, not the bar position, so they keep precision that the
        // int progress drops.
        this.offsetXText.setText(Float.toString(currentTransform.offsetX));
        this.offsetYText.setText(Float.toString(currentTransform.offsetY));
        this.scaleText.setText(Float.toString(currentTransform.scale));
        // Listeners are attached after the initial setProgress calls, so filling the bars does not
        // write back into the transform.
        this.offsetXSeekBar.setOnSeekBarChangeListener(new AdjustOffsetXSeekListener(this));
        this.offsetYSeekBar.setOnSeekBarChangeListener(new AdjustOffsetYSeekListener(this));
        this.scaleSeekBar.setOnSeekBarChangeListener(new AdjustScaleSeekListener(this));
        builder.setTitle(getResources().getString(R.string.adjust_title));
        builder.setView(view);
        // Reset restores the default transform and Save persists a pose. The dialog closes on
        // either button.
        builder.setNegativeButton(getResources().getString(R.string.adjust_reset), new ResetClickListener(this));
        builder.setPositiveButton(getResources().getString(R.string.adjust_save), new SaveClickListener(this));
        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        // Alpha 0.8 keeps the model behind the dialog visible.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.alpha = 0.8f;
        window.setAttributes(attributes);
        return dialog;
    }

    /**
     * Repeats the view lookup, transform-to-bar mapping and listener wiring of onCreateDialog
     * against a given view, including the same id-to-field pairing.
     */
    private void refreshControls(View view) {
        this.offsetXSeekBar = (SeekBar) view.findViewById(R.id.seek_scale);
        this.offsetYSeekBar = (SeekBar) view.findViewById(R.id.seek_offset_x);
        this.scaleSeekBar = (SeekBar) view.findViewById(R.id.seek_offset_y);
        this.offsetXText = (TextView) view.findViewById(R.id.text_adjust_param_scale);
        this.offsetYText = (TextView) view.findViewById(R.id.text_adjust_param_offset_x);
        this.scaleText = (TextView) view.findViewById(R.id.text_adjust_param_offset_y);
        Transform currentTransform = DataManager.getInstance().getCurrentTransform();
        this.offsetXSeekBar.setProgress((int) ((currentTransform.offsetX * 100.0f) + SEEK_BASE_X));
        this.offsetYSeekBar.setProgress((int) ((currentTransform.offsetY * 100.0f) + SEEK_BASE_Y));
        this.scaleSeekBar.setProgress((int) (currentTransform.scale * 100.0f));
        this.offsetXText.setText(Float.toString(currentTransform.offsetX));
        this.offsetYText.setText(Float.toString(currentTransform.offsetY));
        this.scaleText.setText(Float.toString(currentTransform.scale));
        this.offsetXSeekBar.setOnSeekBarChangeListener(new AdjustOffsetXSeekListener(this));
        this.offsetYSeekBar.setOnSeekBarChangeListener(new AdjustOffsetYSeekListener(this));
        this.scaleSeekBar.setOnSeekBarChangeListener(new AdjustScaleSeekListener(this));
    }
}
