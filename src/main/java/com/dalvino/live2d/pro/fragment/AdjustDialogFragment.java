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

/**
 * Bottom-anchored, translucent dialog whose three seek bars edit the current Transform while the
 * model stays visible.
 */
public class AdjustDialogFragment extends DialogFragment {
    /**
     * Offset bars use progress = value * 100 + 200. For example, offset 0.5 gives 250 and -2.0
     * gives 0; lower values cannot be shown.
     */
    private static final int SEEK_BASE_X = 200;
    private static final int SEEK_BASE_Y = 200;
    private SeekBar paramSeekBar1;
    private SeekBar paramSeekBar2;
    private SeekBar paramSeekBar3;
    TextView paramValueText1;
    TextView paramValueText2;
    TextView paramValueText3;

    @Override // android.app.DialogFragment
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View inflate = getActivity().getLayoutInflater().inflate(R.layout.dialog_adjust, new LinearLayout(getActivity()), false);
        this.paramSeekBar1 = (SeekBar) inflate.findViewById(R.id.seek_scale);
        this.paramSeekBar2 = (SeekBar) inflate.findViewById(R.id.seek_offset_x);
        this.paramSeekBar3 = (SeekBar) inflate.findViewById(R.id.seek_offset_y);
        this.paramValueText1 = (TextView) inflate.findViewById(R.id.text_adjust_param_scale);
        this.paramValueText2 = (TextView) inflate.findViewById(R.id.text_adjust_param_offset_x);
        this.paramValueText3 = (TextView) inflate.findViewById(R.id.text_adjust_param_offset_y);
        Transform currentTransform = DataManager.getInstance().getCurrentTransform();
        // Bars are matched to fields by order, not by view id. Bar 1 carries offsetX, bar 2
        // offsetY and bar 3 scale, and ParamSeekListener writes bar 1 back to offsetX.
        this.paramSeekBar1.setProgress((int) ((currentTransform.offsetX * 100.0f) + 200.0f));
        this.paramSeekBar2.setProgress((int) ((currentTransform.offsetY * 100.0f) + 200.0f));
        // Scale has no offset: 1.0 gives progress 100.
        this.paramSeekBar3.setProgress((int) (currentTransform.scale * 100.0f));
        this.paramValueText1.setText(Float.toString(currentTransform.offsetX));
        this.paramValueText2.setText(Float.toString(currentTransform.offsetY));
        this.paramValueText3.setText(Float.toString(currentTransform.scale));
        // Listeners are attached after the initial setProgress calls, so filling the bars does not
        // write back into the Transform.
        this.paramSeekBar1.setOnSeekBarChangeListener(new ParamSeekListener(this));
        this.paramSeekBar2.setOnSeekBarChangeListener(new AdjustOffsetSeekListener(this));
        this.paramSeekBar3.setOnSeekBarChangeListener(new AdjustScaleSeekListener(this));
        builder.setTitle(getResources().getString(R.string.adjust_title));
        builder.setView(inflate);
        // Reset restores the default transform. Save stores the pose under the selected character.
        builder.setNegativeButton(getResources().getString(R.string.adjust_reset), new ResetClickListener(this));
        builder.setPositiveButton(getResources().getString(R.string.adjust_save), new SaveClickListener(this));
        AlertDialog create = builder.create();
        Window window = create.getWindow();
        // Alpha 0.8 keeps the model behind the dialog visible.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.alpha = 0.8f;
        window.setAttributes(attributes);
        return create;
    }

    /**
     * Repeats the binding from onCreateDialog against an already inflated view.
     */
    private void refreshControls(View view) {
        this.paramSeekBar1 = (SeekBar) view.findViewById(R.id.seek_scale);
        this.paramSeekBar2 = (SeekBar) view.findViewById(R.id.seek_offset_x);
        this.paramSeekBar3 = (SeekBar) view.findViewById(R.id.seek_offset_y);
        this.paramValueText1 = (TextView) view.findViewById(R.id.text_adjust_param_scale);
        this.paramValueText2 = (TextView) view.findViewById(R.id.text_adjust_param_offset_x);
        this.paramValueText3 = (TextView) view.findViewById(R.id.text_adjust_param_offset_y);
        Transform currentTransform = DataManager.getInstance().getCurrentTransform();
        this.paramSeekBar1.setProgress((int) ((currentTransform.offsetX * 100.0f) + 200.0f));
        this.paramSeekBar2.setProgress((int) ((currentTransform.offsetY * 100.0f) + 200.0f));
        this.paramSeekBar3.setProgress((int) (currentTransform.scale * 100.0f));
        this.paramValueText1.setText(Float.toString(currentTransform.offsetX));
        this.paramValueText2.setText(Float.toString(currentTransform.offsetY));
        this.paramValueText3.setText(Float.toString(currentTransform.scale));
        this.paramSeekBar1.setOnSeekBarChangeListener(new ParamSeekListener(this));
        this.paramSeekBar2.setOnSeekBarChangeListener(new AdjustOffsetSeekListener(this));
        this.paramSeekBar3.setOnSeekBarChangeListener(new AdjustScaleSeekListener(this));
    }
}
