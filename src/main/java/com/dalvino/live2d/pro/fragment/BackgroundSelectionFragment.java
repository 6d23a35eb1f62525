/*
 * Lists the available backgrounds and lets the user pick an image of their own to use as a
 * background. The list adapter highlights DataManager's background index. When an image pick
 * returns, a SimpleAsyncTask runs BackgroundApplyRunnable on the picked Uri, with
 * BackgroundResetCallback as its callback. loadCroppedImage center-crops a Uri's image to a
 * square, optionally scales it, and saves it as a JPEG to one fixed internal file. Between attach
 * and detach the fragment is registered with OptionActivity as a Refreshable.
 */
package com.dalvino.live2d.pro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.pro.R;
import com.dalvino.live2d.pro.activity.OptionActivity;
import com.dalvino.live2d.pro.activity.Refreshable;
import com.dalvino.live2d.pro.adapter.BackgroundAdapter;
import com.dalvino.live2d.util.FileLoader;
import com.dalvino.live2d.util.SimpleAsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BackgroundSelectionFragment extends Fragment implements Refreshable {
    /**
     * The request codes are public. onActivityResult acts only on REQUEST_PICK_IMAGE.
     */
    public static final int REQUEST_CROP_IMAGE = 1001;
    public static final int REQUEST_PICK_IMAGE = 1000;
    ListView backgroundList;
    private OptionActivity optionActivity;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_background, viewGroup, false);
        ((Button) view.findViewById(R.id.button_pick_image)).setOnClickListener(new PickImageClickListener(this));
        setupList(view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails with ClassCastException if the fragment is attached to any other activity
        // type.
        this.optionActivity = (OptionActivity) activity;
        this.optionActivity.addListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the addListener in onAttach, so a detached fragment no longer receives
        // refresh calls.
        this.optionActivity.removeListener(this);
    }

    private void setupList(View view) {
        if (view != null) {
            this.backgroundList = (ListView) view.findViewById(R.id.listview_background);
            // Clears the old adapter first, so the list never shows stale rows while the new
            // adapter is built.
            this.backgroundList.setAdapter(null);
            BackgroundAdapter backgroundAdapter = new BackgroundAdapter(getActivity());
            backgroundAdapter.setSelectedPosition(DataManager.getInstance().getBackgroundIndex());
            this.backgroundList.setAdapter(backgroundAdapter);
            this.backgroundList.setOnItemClickListener(new BackgroundItemClickListener(this));
            // Posting queues the scroll on the list's message queue, so it runs after the adapter
            // has been set.
            this.backgroundList.post(new BackgroundScrollRunnable(this, backgroundAdapter));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled pick is ignored. Only REQUEST_PICK_IMAGE results are acted on, and for those
        // the intent must be non-null.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case REQUEST_PICK_IMAGE:
                    SimpleAsyncTask.start(getActivity(), new BackgroundApplyRunnable(this, intent.getData()), new BackgroundResetCallback(this), true);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Center-crops the image to a square and, when flag is set, scales it to 512, 1024 or 2048.
     * Returns whether the file was written, and false for a null uri, null stream, missing file or
     * a file that does not decode as an image.
     */
    final boolean loadCroppedImage(Uri uri, boolean flag) {
        if (uri == null) {
            return false;
        }
        Bitmap bitmap;
        try {
            InputStream inputStream = getActivity().getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                return false;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // RGB_565 uses 2 bytes per pixel and has no alpha, and dithering softens the banding
            // this causes.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = true;
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            if (bitmap == null) {
                return false;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Log.e("tag", "crop image width: " + width + " height: " + height);
            // For a 1920x1080 image minSide is 1080 and the crop starts at x = (1920 - 1080) / 2 =
            // 420, y = 0. For 600x800 it starts at x = 0, y = 100.
            int minSide = width > height ? height : width;

            Bitmap croppedImage = Bitmap.createBitmap(bitmap,
                    (width > height) ? (width - height) / 2 : 0,
                    (width > height) ? 0 : (height - width) / 2,
                    minSide, minSide, null, false);

            // createBitmap can return the source itself when the crop covers the whole image, as
            // with an already square picture. Recycling it then would destroy the crop.
            if (croppedImage != bitmap) {
                bitmap.recycle();
            }
            if (flag) {
                // Target size: a side of 2048 or more gives 2048, 1024 to 2047 gives 1024, and
                // anything smaller gives 512. So 1080 becomes 1024, and a 300-pixel square is
                // scaled up to 512.
                int size = 512;
                if (minSide >= 1024 && minSide < 2048) {
                    size = 1024;
                } else if (minSide >= 2048) {
                    size = 2048;
                }
                Bitmap scaledImage = Bitmap.createScaledBitmap(croppedImage, size, size, false);
                // createScaledBitmap can return its input when the size already matches, for
                // example a 1024 square scaled to 1024.
                if (scaledImage != croppedImage) {
                    croppedImage.recycle();
                }
                // flag is reused to hold the save result, which is what the method returns.
                flag = saveBitmapToFile(scaledImage);
                scaledImage.recycle();
            } else {
                flag = saveBitmapToFile(croppedImage);
            }
            // These final checks recycle whatever bitmap is still live, without recycling one
            // twice.
            if (!croppedImage.isRecycled()) {
                croppedImage.recycle();
            }
            if (bitmap.isRecycled()) {
                return flag;
            }
            bitmap.recycle();
            return flag;
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean saveBitmapToFile(Bitmap bitmap) {
        // The file name is fixed, so each save overwrites the previous crop.
        File file = new File(FileLoader.getInternalFilesDirectory(), "extbg_crop.jpg");
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // Quality 100. A failure to open, write or close the file returns false.
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();
            return written;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public final void refresh() {
        // With no view yet, getView() is null and setupList does nothing, but the background is
        // still applied.
        setupList(getView());
        DataManager.getInstance().applyBackground(true);
    }
}
