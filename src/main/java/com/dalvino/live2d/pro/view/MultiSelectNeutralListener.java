/*
 * Click handler for the select-all button of CustomMultiSelectListPreference. It toggles between
 * all entries and none, writes the set to both the preference and its SharedPreferences, then asks
 * the preference to reopen its dialog.
 */
package com.dalvino.live2d.pro.view;

import android.content.DialogInterface;

import java.util.HashSet;
import java.util.Set;

final class MultiSelectNeutralListener implements DialogInterface.OnClickListener
{
	final CustomMultiSelectListPreference preference;

	MultiSelectNeutralListener(CustomMultiSelectListPreference preference)
	{
		this.preference = preference;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		CharSequence entryValues[] = preference.getEntryValues();
		Set<String> set = new HashSet<String>();
		// When allSelected is false the set stays empty, so that press clears every selection.
		if (preference.allSelected) {
			for (int j = 0; j < entryValues.length; j++) {
				set.add(entryValues[j].toString());
			}

			preference.allSelected = false;
		} else {
			preference.allSelected = true;
		}

		preference.setValues(set);
		preference.getSharedPreferences().edit().putStringSet(preference.getKey(), set).commit();
		preference.reopenDialog = true;
	}
}
