/*
 * Turns a click in the ratio dialog into a camera aspect ratio, then notifies an optional view
 * listener.
 */
package com.dalvino.live2d.util;

import android.content.DialogInterface;

final class RatioDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Index 0 selects 4:3 and index 1 selects 16:9, matching RATIO_LABELS. Any other index
        // leaves the ratio as it is.
        switch(which) {
        default:
            break;
        
        case 1:
            helper.setAspectRatio(16F / 9F);
            break;

        case 0:
            helper.setAspectRatio(4F / 3F);
            break;
        }
    
        // Runs after any choice, with a null view.
        if(listener != null)
            listener.onClick(null);
    }
    
    final CameraHelper helper;
    final android.view.View.OnClickListener listener;

    RatioDialogListener(CameraHelper cameraHelper, android.view.View.OnClickListener onClickListener)
    {
        helper = cameraHelper;
        listener = onClickListener;
    }
}
