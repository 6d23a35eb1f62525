/*
 * Asks before deleting a package. A tap on a row's delete button opens a dialog titled with the
 * package name, and only the dialog's OK button removes the package, through
 * DeleteConfirmListener.
 */
package com.dalvino.live2d.pro.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalvino.live2d.pro.R;
import com.dalvino.live2d.pro.fragment.SimpleDialogFragment;
import com.dalvino.live2d.util.Throttle;

final class DeleteClickListener implements View.OnClickListener {
    final PkgListAdapter adapter;

    DeleteClickListener(PkgListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        if (Throttle.isWithinShortInterval()) {
            return;
        }

        // Captured as final so the confirm listener deletes the row that was tapped when the
        // dialog opened.
        final int position = (Integer)view.getTag();

        SimpleDialogFragment dialog = new SimpleDialogFragment();
        dialog.createBuilder(view.getContext())
            .setTitle(this.adapter.items.get(position).pkgInfo.name)
            .setMessage(this.adapter.getStringById(R.string.del_tips))
            .setPositiveButton(
                this.adapter.getStringById(R.string.ok_btn),
                new DeleteConfirmListener(this, position))
            .setNegativeButton(this.adapter.getStringById(R.string.cancel_btn), null);
        // The adapter's context must be a FragmentActivity or this cast throws.
        dialog.show(((FragmentActivity)this.adapter.context).getFragmentManager(), "dialog");
    }
}
