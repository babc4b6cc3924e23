/*
 * Stand-in for the QR code reader view (com.dlazaro66:qrcodereaderview 1.x): the camera is a
 * device, so this is a plain view. Its preview starts as the view comes up and is switched by
 * the camera manager; while it runs, decoded(text) hands a decoded QR text to the listener as
 * the view does when the camera reads one. A run or a test calls decoded.
 */
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class QRCodeReaderView extends View {

	public interface OnQRCodeReadListener {
		void onQRCodeRead(String text, PointF[] points);

		void cameraNotFound();

		void QRCodeNotFoundOnCamImage();
	}

	public static class CameraManager {
		private boolean previewing = true;

		public void startPreview() {
			previewing = true;
		}

		public void stopPreview() {
			previewing = false;
		}
	}

	private OnQRCodeReadListener listener = null;
	private final CameraManager cameraManager = new CameraManager();

	public QRCodeReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
		this.listener = listener;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	/**
	 * Returns whether the text reached the listener: only a running preview reads codes.
	 */
	public boolean decoded(String text) {
		if (listener == null || !cameraManager.previewing) {
			return false;
		}
		// Points are an empty array here, where the library gives the code's detected points; the
		// listener's two not-found callbacks are never called.
		listener.onQRCodeRead(text, new PointF[0]);
		return true;
	}
}
