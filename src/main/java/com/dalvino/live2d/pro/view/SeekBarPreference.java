/*
 * A preference that edits one persisted int through a slider dialog. The first click builds the
 * dialog once and caches it along with its seek bar and label; each later click only resets the
 * slider to the stored value, defaulting to 50, and shows it again. SeekBarChangeListener updates
 * the label while dragging. OK hands the slider position to SeekBarSaveListener, which stores it
 * through persistInt; Cancel stores nothing.
 */
package com.dalvino.live2d.pro.view;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvino.live2d.pro.R;

@SuppressWarnings("unused")
public class SeekBarPreference extends Preference {
    private static final String TAG = "SeekBarPreference";

    private AlertDialog dialog;

    /**
     * Package-visible so both listeners can read the slider and write the label; set when the
     * dialog is first built.
     */
    SeekBar seekBar;

    TextView valueText;

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBarPreference(Context context) {
        super(context);
    }

    @Override
    protected void onClick() {
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getContext().getString(R.string.TITLE_ALPHA_TOUCH));

            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_seekbar_dialog, null);
            seekBar = (SeekBar) view.findViewById(R.id.alphaSeekBar);
            valueText = (TextView) view.findViewById(R.id.valueText);
            seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));

            builder.setView(view).setNegativeButton(getContext().getString(R.string.CANCEL), null)
                    .setPositiveButton(getContext().getString(R.string.OK), new SeekBarSaveListener(this));

            dialog = builder.create();
        }

        // Reset on every open, so a position left by a cancelled edit is discarded. The label is
        // set here too, since setProgress fires no callback when the value is unchanged.
        seekBar.setProgress(getPersistedInt(50));
        valueText.setText(seekBar.getProgress() + "%");

        dialog.show();
    }

    /**
     * Opens persistInt to SeekBarSaveListener.
     */
    @Override
    protected boolean persistInt(int value) {
        return super.persistInt(value);
    }

    @SuppressWarnings("unused")
    private View createDialogView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_seekbar_dialog, null);
        seekBar = (SeekBar) view.findViewById(R.id.alphaSeekBar);
        valueText = (TextView) view.findViewById(R.id.valueText);
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
        return view;
    }
}
