/*
 * Preference that edits a percentage through a dialog holding a seek bar. The dialog is built on
 * the first click and reused afterwards. Every click resets the bar to the persisted value, or to
 * defaultValue when nothing is stored, and refreshes the label. Confirmation goes to
 * SeekBarConfirmListener and drag updates go to SeekBarChangeListener; both receive this
 * preference.
 */
package com.dalvino.live2d.pro.view.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvino.live2d.pro.R;

public class SeekBarPreference extends Preference {
	private static final String TAG = "SeekBarPreference";

	private int         defaultValue;
	private AlertDialog dialog;
	SeekBar  seekBar;
	TextView valueText;

	public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SeekBarPreference(Context context) {
		super(context);
	}

	@Override protected void onClick() {
		if (dialog == null) {
			dialog = new AlertDialog.Builder(getContext())
					.setTitle(getTitle())
					.setView(inflateView())
					.setNegativeButton(getContext().getString(R.string.cancel), null)
					.setPositiveButton(getContext().getString(R.string.ok), new SeekBarConfirmListener(this))
					.create();
		}
		// seekBar is assigned by inflateView during the first build, so it is set here. The reset
		// means a cancelled edit doesn't show on the next open.
		seekBar.setProgress(getPersistedInt(defaultValue));
		// For example, progress 75 is shown as "75%".
		valueText.setText(seekBar.getProgress() + "%");
		dialog.show();
	}

	@Override protected Object onGetDefaultValue(TypedArray a, int index) {
		// The framework calls this only when a default is declared. Without one, defaultValue
		// stays 0; 50 applies only when the declared value can't be read as an int.
		defaultValue = a.getInt(index, 50);
		return super.onGetDefaultValue(a, index);
	}

	private View inflateView() {
		final View view = LayoutInflater.from(getContext()).inflate(R.layout.seekbar, null);
		seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
		valueText = (TextView) view.findViewById(R.id.value_text);
		seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
		return view;
	}
}
