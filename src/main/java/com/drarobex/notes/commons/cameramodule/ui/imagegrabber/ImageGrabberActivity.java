/*
 * Hosts the capture screen and hands the chosen image back to the calling activity. An
 * ImageGrabberPresenter drives the camera: the activity forwards lifecycle calls and button clicks
 * to it, and the ImageGrabberView methods implemented here form the view side of that exchange.
 * The state field switches the layout between capture mode (1) and review mode (2), survives
 * recreation through the saved bundle, and decides whether back retakes or cancels. A confirmed
 * image ends the activity with RESULT_OK and the path under "filename"; cancelling or a camera
 * failure ends it with RESULT_CANCELED.
 */
package com.drarobex.notes.commons.cameramodule.ui.imagegrabber;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.drarobex.notes.commons.R;
import com.drarobex.notes.commons.cameramodule.utils.ImageUploaderUtils;
import com.drarobex.notes.commons.cameramodule.views.PreviewSurfaceView;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.util.Map;

public class ImageGrabberActivity extends AppCompatActivity implements ImageGrabberView
{
	private PreviewSurfaceView previewSurface;
	private RelativeLayout shutterLayout;
	private ImageView clickButton;
	private ImageView switchCameraButton;
	private LinearLayout confirmationLayout;
	private ImageView checkButton;
	private ImageView cancelButton;
	private ImageView rotateButton;
	private ImageView previewImageView;
	private Bitmap previewBitmap;
	private ImageGrabberPresenter presenter;
	private int cameraId = 1;
	// -1 unset, 1 capturing, 2 reviewing the taken image
	private int state = -1;
	String imagePath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try {
			UoloLogger.info("ImageGrabberActivity", "onCreate");

			if (savedInstanceState != null) {
				state = savedInstanceState.getInt("state", -1);
				cameraId = savedInstanceState.getInt("camId", 1);
				imagePath = savedInstanceState.getString("image_path");
				if (imagePath != null) {
					previewBitmap = BitmapFactory.decodeFile(imagePath);
				}
			}
			UoloLogger.info("ImageGrabberActivity", "state = " + String.valueOf(state));

			if (state == -1) {
				state = 1;
			}
			UoloLogger.info("ImageGrabberActivity", "state = " + String.valueOf(state));
			presenter = new ImageGrabberPersenterImpl(this, this);
			presenter.onCreate(savedInstanceState);
		} catch (Exception e){
			UoloLogger.logException("ImageGrabberActivity", "exception", e);
			Exception map = NoteUtils.logExceptionOnCrashlytics(getApplicationContext(), e, null);
			Exception ex = new Exception(map.toString());
			Crashlytics.logException(ex);
			Toast.makeText(getApplication(), "Unable to start Camera.", Toast.LENGTH_LONG).show();
			onBackPressed();
		} catch (Error e){
			UoloLogger.logThrowable("ImageGrabberActivity", "exception", e);
			Exception map = NoteUtils.logExceptionOnCrashlytics(getApplicationContext(), e, null);
			Exception ex = new Exception(map.toString());
			Crashlytics.logException(ex);
			Toast.makeText(getApplication(), "Unable to start Camera.", Toast.LENGTH_LONG).show();
			onBackPressed();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("state", state);
		savedInstanceState.putInt("camId", presenter.getDisplayRotation());
		if (previewBitmap != null)
		{
			savedInstanceState.putString("image_path", ImageUploaderUtils.saveBitmap(this, previewBitmap, getCacheDir().getPath(), "IMG_"));
		}
	}


	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		state = savedInstanceState.getInt("state");
		cameraId = savedInstanceState.getInt("camId");
	}


	@Override
	public void setLayout(int layout)
	{
		setContentView(layout);
		previewSurface = (PreviewSurfaceView) findViewById(R.id.preview_surface);
		previewImageView = (ImageView) findViewById(R.id.preview_imageview);
		shutterLayout = (RelativeLayout) findViewById(R.id.shutter_layout);
		clickButton = (ImageView) findViewById(R.id.click_button);
		switchCameraButton = (ImageView) findViewById(R.id.switch_camera_imageview);
		switchCameraButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				presenter.switchCamera();
			}
		});

		clickButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				presenter.grabImage();
			}
		});
		confirmationLayout = (LinearLayout) findViewById(R.id.confirmation_layout);
		checkButton = (ImageView) findViewById(R.id.check_imageview);
		cancelButton = (ImageView) findViewById(R.id.cancel_imageview);
		rotateButton = (ImageView) findViewById(R.id.rotate_imageview);
		checkButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				presenter.saveImage();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				presenter.retake();
			}
		});

		rotateButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				presenter.rotateImage(getImagePath());
			}
		});
		if (state == 1)
		{
			setCaptureMode(true);
		}
		else
		{
			setCaptureMode(false);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		presenter.onPause();
		UoloLogger.info("ImageGrabberActivity", "onPause");
		UoloLogger.info("ImageGrabberActivity", "state = " + String.valueOf(state));
	}

	@Override
	protected void onResume()
	{

		super.onResume();
		presenter.onResume();
		UoloLogger.info("ImageGrabberActivity", "onResume");
		UoloLogger.info("ImageGrabberActivity", "state = " + String.valueOf(state));
	}

	@Override
	protected void onDestroy()
	{
		// The presenter is paused again here as a final stop, even if onPause already ran.
		super.onDestroy();
		presenter.onPause();
		UoloLogger.info("ImageGrabberActivity", "state = " + String.valueOf(state));
	}

	@Override
	public void onBackPressed()
	{
		if (state == 2)
		{
			presenter.retake();
		}
		else
		{
			cancelAndFinish();
		}
	}

	@Override
	public PreviewSurfaceView getPreviewSurface()
	{
		return previewSurface;
	}

	@Override
	public void showImage(Bitmap itemPreviewBitmap, String path)
	{
		imagePath = path;
		try
		{
			previewBitmap = Bitmap.createBitmap(itemPreviewBitmap);
		} catch (Exception e) {
			UoloLogger.logException("ImageGrabberActivity", "exception", e);
			Exception map = NoteUtils.logExceptionOnCrashlytics(getApplicationContext(), e, null);
			Exception ex = new Exception(map.toString());
			Crashlytics.logException(ex);
		} catch (OutOfMemoryError e) {
			UoloLogger.error("ImageGrabberActivity", "" + e);
			UoloLogger.logThrowable("ImageGrabberActivity", "exception", e);
			Exception map = NoteUtils.logExceptionOnCrashlytics(getApplicationContext(), e, null);
			Exception ex = new Exception(map.toString());
			Crashlytics.logException(ex);
			notifyCameraReady();
			return;
		}

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try{
					// The presenter is paused before review mode is shown; clearImage resumes it
					// when the screen returns to capture.
					presenter.onPause();
					state = 2;
					if (previewBitmap != null)
					{
						previewImageView.setImageBitmap(previewBitmap);
					}
					setCaptureMode(false);
				} catch (Exception e) {
					UoloLogger.logException("ImageGrabberActivity", "exception", e);
					Exception map = NoteUtils.logExceptionOnCrashlytics(getApplicationContext(), e, null);
					Exception ex = new Exception(map.toString());
					Crashlytics.logException(ex);
				} catch (OutOfMemoryError e) {
					UoloLogger.info("ImageGrabberActivity", e.toString());
					UoloLogger.logThrowable("ImageGrabberActivity", "exception", e);
					Exception map = NoteUtils.logExceptionOnCrashlytics(getApplicationContext(), e, null);
					Exception ex = new Exception(map.toString());
					Crashlytics.logException(ex);
				}
			}
		});
	}

	@Override
	public void clearImage()
	{
		state = 1;
		setCaptureMode(true);
		presenter.onResume();
	}

	public String getImagePath()
	{
		return imagePath;
	}

	@Override
	public int getPreviewState()
	{
		return state;
	}

	/**
	 * Capture mode shows the preview surface and shutter. Review mode shows the still image with
	 * the confirm, cancel and rotate controls, and reapplies previewBitmap so a bitmap restored
	 * after recreation is displayed.
	 */
	private void setCaptureMode(boolean captureMode)
	{
		if (captureMode)
		{
			shutterLayout.setVisibility(View.VISIBLE);
			previewSurface.setVisibility(View.VISIBLE);
			confirmationLayout.setVisibility(View.GONE);
			previewImageView.setVisibility(View.GONE);
		}
		else
		{
			shutterLayout.setVisibility(View.GONE);
			previewSurface.setVisibility(View.GONE);
			confirmationLayout.setVisibility(View.VISIBLE);
			previewImageView.setVisibility(View.VISIBLE);

			if (previewBitmap != null)
			{
				previewImageView.setImageBitmap(previewBitmap);
			}
			else
			{
				UoloLogger.error("ImageGrabberActivity", "preview bitmap is null");
			}
		}
	}

	@Override
	public void showImagePath(String path)
	{
		Intent data = new Intent();
		data.putExtra("filename", path);
		setResult(RESULT_OK, data);
		finish();
	}

	public void cancelAndFinish()
	{
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}

	@Override
	public int getOrientation()
	{
		return cameraId;
	}

	@Override
	public Bitmap getImage()
	{
		return previewBitmap;
	}

	@Override
	public void notifyCameraReady() {
		Toast.makeText(ImageGrabberActivity.this, "Unable to open the camera", Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}
}
