/*
 * Camera screen layout that shows a live preview and hands captures to a handler. onFinishInflate
 * wires the two clickable views, hides the preview container and pushes the bottom panel off its
 * place. openCamera sets the previewing flag and returns a CameraPreview view for the caller to
 * attach; closeCamera clears the flag. A capture tap runs a CaptureTask through the handler passed
 * to setCaptureHandler. A tap on the text view asks CameraManager to start a preview, but only
 * once a listener has been set.
 */
package com.dalvino.live2d.pro.view;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvino.live2d.manager.CameraActionHandler;
import com.dalvino.live2d.pro.R;
import com.dalvino.live2d.util.CameraManager;
import com.dalvino.live2d.util.FileLoader;
import com.dalvino.live2d.util.ToastUtil;

public class CameraLayout extends RelativeLayout implements View.OnClickListener {
	CameraManager       cameraManager;
	Button              captureButton;
	FrameLayout         previewContainer;
	TextView            textButton;
	CaptureListener     listener;
	private RelativeLayout bottomPanel;
	private boolean        previewing     = false;
	private CameraActionHandler captureHandler;
	
	public CameraLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CameraLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CameraLayout(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		cameraManager = CameraManager.getInstance();
		
		captureButton = (Button) this.findViewById(R.id.capture);
		captureButton.setOnClickListener(this);
		previewContainer = (FrameLayout) this.findViewById(R.id.camera_preview);
		previewContainer.setVisibility(GONE);
		textButton = (TextView) this.findViewById(R.id.text);
		textButton.setOnClickListener(this);

		bottomPanel = (RelativeLayout) findViewById(R.id.bottom_panel);
		// The 71 dp offset is converted to pixels. For example, at density 2.0 the panel starts
		// 142 px down until showPanel brings it back to 0.
		bottomPanel.setTranslationY(71 * getContext().getResources().getDisplayMetrics().density);//dpToPx
	}
	
	public final void setCaptureHandler(CameraActionHandler captureHandler) {
		this.captureHandler = captureHandler;
	}
	
	public final void setListener(CaptureListener listener) {
		this.listener = listener;
	}
	
	public final Point getPreviewSize() {
		return cameraManager.getPreviewSize();
	}
	
	private boolean isPreviewing() {
		return previewing;
	}
	
	/**
	 * Returns null after a toast when no camera opens, and leaves the previewing flag as it was in
	 * that case.
	 */
	public final View openCamera() {
		Camera  camera  = cameraManager.openCamera();
		CameraPreview preview = null;
		if (camera == null) {
			ToastUtil.showToast(getContext(), "无法开启相机");
		} else {
			previewing = true;
			preview = new CameraPreview(getContext(), camera);
		}
		
		return preview;
	}
	
	/**
	 * Clears the flag and returns true whatever the manager did.
	 */
	public final boolean closeCamera() {
		cameraManager.closeCamera();
		CameraLayout.this.previewing = false;
		return true;
	}
	
	public final void showPanel() {
		bottomPanel.animate().translationY(0);
	}
	public final void hidePanel() {
		// The panel moves down by one pixel less than its measured height. Before the panel has
		// been measured, that height is 0, so the panel doesn't move.
		bottomPanel.animate().translationY(bottomPanel.getMeasuredHeight() - 1);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.capture:
				takePicture();
				break;

			case R.id.text:
				if (listener != null) {
					// The listener's presence only gates this call. The callback passed to the
					// manager is an OpenCameraListener wrapping this layout.
					cameraManager.startPreview(getContext(), new OpenCameraListener(this));
				}
				break;
		}
	}
	
	private void revealPreview(int duration) {
		previewContainer.setVisibility(VISIBLE);
		previewContainer
				.animate()
				.setDuration(duration)
				.setListener(new ShowAnimatorListener(this)).start();
	}
	
	private void takePicture() {
		// The storage check comes first, so with no external storage the toast shows even when no
		// preview is running.
		if (!FileLoader.isAvailable(Environment.getExternalStorageDirectory())) {
			ToastUtil.showToast(getContext(), "外部存储不可用");
			return;
		}
		Camera  camera  = CameraManager.getInstance().openCamera();
		// All three conditions must hold. Otherwise the tap does nothing and the button stays
		// enabled.
		if (!this.previewing || captureHandler == null || camera == null) return;//isn't allowed.
		// Disabled only once the capture starts, so a check above that returns early leaves it
		// usable.
		captureButton.setEnabled(false);
		captureHandler.execute(new CaptureTask(this, camera));
	}
}
