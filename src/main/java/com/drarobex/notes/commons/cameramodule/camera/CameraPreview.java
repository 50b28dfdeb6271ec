/*
 * Drives a legacy android.hardware.Camera preview on a SurfaceHolder and turns one preview frame
 * into a saved JPEG and a display bitmap. The surface callbacks open the camera when the surface
 * appears and release it when the surface goes away. openCamera picks a preview size, starts the
 * preview and queues four NV21 callback buffers. onPreviewFrame hands each buffer back to the
 * camera; once takePicture has set state 5 or raised the request flag, it also passes a copy of
 * the frame to GetPictureTask. That task writes the JPEG, builds a mirrored or rotated bitmap,
 * reports through the GrabberCallback given to takePicture and resets state to 2 so another
 * capture can be served.
 */
package com.drarobex.notes.commons.cameramodule.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.drarobex.notes.commons.cameramodule.ui.imagegrabber.GrabberCallback;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.DisplayUtils;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CameraPreview implements Camera.PreviewCallback, SurfaceHolder.Callback
{

	private static final String TAG = "CameraPreview";
	private SurfaceHolder surfaceHolder;
	// 0 released, 1 buffer size mismatch, 2 previewing, 5 picture requested, 6 picture being processed
	private int state = 2;
	private Camera camera = null;
	private Bitmap bitmap = null;
	private boolean takePictureRequested = false;

	public List<Camera.Size> previewSizes;
	public Camera.Parameters parameters;
	// 0 selects the front camera, 1 the back camera
	private int cameraId = 1;
	public int previewStatus = 0;
	private Context context;
	private int previewWidth;
	private int previewHeight;
	private GrabberCallback grabberCallback;
	private String imagePath;
	private CameraCallback cameraCallback;
	private int orientation;
	public boolean sizeSupported = false;

	/**
	 * Stores the requested preview size and camera id; nothing is opened until start or
	 * surfaceCreated runs. Orientation is read only here, so both the portrait display rotation
	 * and the portrait picture rotation follow the configuration at construction time.
	 */
	public CameraPreview(Context context, int previewWidth, int previewHeight, int cameraId)
	{
		UoloLogger.info(TAG, "init");
		this.context = context;
		this.previewWidth = previewWidth;
		this.previewHeight = previewHeight;
		this.cameraId = cameraId;
		orientation = this.context.getResources().getConfiguration().orientation;
	}

	public void start()
	{
		// previewStatus is 1 only while a preview runs, so a repeated start does nothing; the
		// result of openCamera is not kept here.
		if (previewStatus != 1)
		{
			openCamera(cameraId);
		}
	}

	/**
	 * Returns 1 when the preview is running and -1 on failure. If the front camera cannot be used,
	 * it switches to the back camera through setCamera and returns the result of that switch.
	 */
	private int openCamera(int id)
	{
		boolean succesful;
		// A running camera is released first, so reopening or switching does not open a second
		// Camera on top of it.
		if (previewStatus == 1)
		{
			releaseCamera();
		}
		// Front path: the front-facing constant is tried, then index 1. If both fail, setCamera(1)
		// opens the back camera through the branch below, which never calls setCamera, so the
		// fallback goes only one level deep.
		if (id == 0)
		{
			succesful = false;
			try
			{
				camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
				succesful = true;
			} catch (Exception e)
			{
			}

			if (!succesful)
			{
				succesful = false;
				try
				{
					camera = Camera.open(1);
					succesful = true;
				} catch (Exception e)
				{
				}
			}
			if (!succesful)
			{
				cameraId = 1;
				int res = setCamera(1);
				Toast.makeText(context, "Unable to initialize front camera", Toast.LENGTH_SHORT).show();
				return res;
			}
		}
		else
		{
			// Back path: the back-facing constant is tried, then index 0. There is no further
			// fallback, so a failure here returns -1.
			succesful = false;
			try
			{
				camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
				succesful = true;
			} catch (Exception e)
			{
			}

			if (!succesful)
			{
				succesful = false;
				try
				{
					camera = Camera.open(0);
					succesful = true;
				} catch (Exception e)
				{
				}
			}

			if (!succesful)
			{
				return -1;
			}
		}

		if (camera != null)
		{
			// setDisplayOrientation turns only what is drawn on screen. Frames delivered to
			// onPreviewFrame stay unrotated, which is why GetPictureTask rotates the bitmap itself
			// in portrait.
			if (orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				camera.setDisplayOrientation(90);
			}
			parameters = camera.getParameters();
			previewSizes = parameters.getSupportedPreviewSizes();
			Camera.Size currentSize = previewSizes.get(0);
			sizeSupported = false;
			// The requested size is used only if the camera lists that exact width and height.
			// Otherwise the widest supported size replaces it; for example, a 1280x720 request on
			// a camera offering 1920x1080 and 640x480 becomes 1920x1080.
			for (int i = 0; i < previewSizes.size(); i++)
			{
				currentSize = previewSizes.get(i);
				if (currentSize.width == previewWidth && currentSize.height == previewHeight)
				{
					sizeSupported = true;
					break;
				}
			}
			if (sizeSupported)
			{
				parameters.setPreviewSize(previewWidth, previewHeight);
			}
			else
			{
				currentSize = findLargestPreviewSize();
				// The fields are overwritten so that buffer sizing, the frame-length check and
				// JPEG encoding all use the size actually set.
				previewWidth = currentSize.width;
				previewHeight = currentSize.height;
				parameters.setPreviewSize(currentSize.width, currentSize.height);
			}
			try
			{
				camera.setParameters(parameters);
			} catch (RuntimeException e1)
			{
				// If the camera rejects the parameters, a front camera is released and the back
				// camera is opened instead. A back camera keeps running at whatever preview size
				// the camera reports as applied, so the buffers still match the frames.
				cameraId = 1;

				if (id == 0)
				{
					camera.release();
					camera = null;
					int res = setCamera(cameraId);
					Toast.makeText(context, "Unable to initialize front camera", Toast.LENGTH_SHORT).show();
					return res;
				}
				Camera.Size appliedSize = camera.getParameters().getPreviewSize();
				previewWidth = appliedSize.width;
				previewHeight = appliedSize.height;
			}

			try
			{
				// The preview is started before the display and buffers are attached; a failure
				// here is reported through cameraCallback when one is set.
				camera.startPreview();
			} catch (RuntimeException e)
			{
				UoloLogger.logException(TAG, "RuntimeException", e);
				if (cameraCallback != null)
					cameraCallback.onError();
				return -1;
			}

			try
			{
				camera.setPreviewDisplay(surfaceHolder);
				camera.setPreviewCallbackWithBuffer(this);
				// NV21 uses 12 bits per pixel, so a 640x480 preview needs 640*480*12/8 = 460800
				// bytes per buffer. With setPreviewCallbackWithBuffer, frames arrive only while
				// queued buffers remain, so every buffer must be handed back in onPreviewFrame.
				int bufSize = previewWidth * previewHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
				for (int i = 0; i < 4; i++)
				{
					camera.addCallbackBuffer(new byte[bufSize]);
				}
				state = 2;
			} catch (OutOfMemoryError e)
			{
				UoloLogger.logThrowable(TAG, "", e);
				camera.release();
				camera = null;
				return -1;
			} catch (Exception e)
			{
				camera.release();
				camera = null;
				return -1;
			}

			previewStatus = 1;
			return previewStatus;
		}
		return -1;
	}

	/**
	 * Picks the supported size with the greatest width, keeping the first one on ties and ignoring
	 * height. It rereads the parameters into the shared field, and openCamera then sets the
	 * preview size on that fresh object.
	 */
	private Camera.Size findLargestPreviewSize()
	{
		parameters = camera.getParameters();
		previewSizes = parameters.getSupportedPreviewSizes();
		int index = 0;
		int maxWidth = 0;
		for (int i = 0; i < previewSizes.size(); i++)
		{
			Camera.Size temp = previewSizes.get(i);
			if (temp.width > maxWidth)
			{
				maxWidth = temp.width;
				index = i;
			}
		}
		return previewSizes.get(index);
	}

	public void setCameraCallback(CameraCallback cameraCallback)
	{
		this.cameraCallback = cameraCallback;
	}

	public void releaseCamera()
	{
		// Failures while stopping or releasing are logged and swallowed. previewStatus is cleared
		// on every path, so the next start reopens the camera.
		try
		{
			if (camera != null)
			{
				camera.stopPreview();
				camera.setPreviewCallback(null);
				camera.release();
				camera = null;
				state = 0;
			}
		} catch (Exception e)
		{
			UoloLogger.info(TAG, e.toString());
			Exception map = NoteUtils.logExceptionOnCrashlytics(context, e, null);
			Exception ex = new Exception(map.toString());
			Crashlytics.logException(ex);
		}

		previewStatus = 0;
	}

	/**
	 * Opens the given camera, then records that id as the current one; the result is openCamera's
	 * 1 or -1.
	 */
	public int setCamera(int which_cam)
	{

		int res = openCamera(which_cam);
		cameraId = which_cam;
		return res;
	}

	/**
	 * Flips between 0 and 1 and reopens. openCamera releases the running camera first because
	 * previewStatus is 1.
	 */
	public void toggleCamera()
	{
		if (cameraId == 1)
		{
			cameraId = 0;
		}
		else
		{
			cameraId = 1;
		}
		openCamera(cameraId);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		if (data == null)
		{
			UoloLogger.error(TAG, "null data");
		}
		else
		{
			if (this.camera != null)
			{
				UoloLogger.info("onPreviewFrame", String.valueOf(state));
				UoloLogger.info("onPreviewFrame", String.valueOf(takePictureRequested));
				int bufferSize = previewWidth * previewHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;

				// A frame whose length differs from the size computed from the current preview
				// size sets state 1 and detaches the callback. No more frames arrive until
				// openCamera attaches it again.
				if (bufferSize == data.length)
				{
					// While a picture is being processed, frames are only recycled, so a second
					// capture cannot start on top of the first.
					if (state == 6)
					{
						this.camera.addCallbackBuffer(data);
					}
					else if (state == 5 || takePictureRequested)
					{
						// A copy of this frame is handed to GetPictureTask and the buffer goes
						// back to the camera here.
						state = 6;
						takePictureRequested = false;
						UoloLogger.info(TAG, "execute getPictureTask");
						GetPictureTask getPictureTask = new GetPictureTask();
						// A clone is needed because the original buffer goes back to the camera on
						// the next line and could be refilled while the task is still encoding it.
						getPictureTask.execute(data.clone());
						this.camera.addCallbackBuffer(data);
					}
					else
					{
						this.camera.addCallbackBuffer(data);
					}
				}
				else
				{
					state = 1;
					this.camera.setPreviewCallbackWithBuffer(null);
				}
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder)
	{
		// The holder must be stored before opening, because openCamera passes it to
		// setPreviewDisplay. The open result, 1 or -1, becomes previewStatus.
		this.surfaceHolder = surfaceHolder;
		previewStatus = openCamera(cameraId);
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder)
	{
		releaseCamera();
	}

	/**
	 * Only marks a request; the capture happens on the next frame of matching size. During
	 * processing (state 6) the flag alone is set, so the request is served by the first frame
	 * after handleResult sets state 2.
	 */
	public void takePicture(GrabberCallback callback)
	{
		if (state != 6)
		{
			setState(5);
		}
		this.grabberCallback = callback;
		takePictureRequested = true;
		UoloLogger.info(TAG, "takePicture");
		UoloLogger.info(TAG, String.valueOf(state));
	}

	private void setState(int state)
	{
		this.state = state;
	}

	public int getCameraId()
	{
		return cameraId;
	}

	public interface CameraCallback
	{
		void onError();
	}

	Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback()
	{
		@Override
		public void onAutoFocus(boolean success, Camera camera)
		{
			// After a successful focus run, the autofocus is cancelled.
			if (success)
			{
				CameraPreview.this.camera.cancelAutoFocus();
			}
		}
	};

	/**
	 * Focuses and meters on one area with weight 1000, the highest Camera.Area weight. The rect
	 * uses the camera's -1000..1000 coordinate space. Any failure, such as a device without
	 * focus-area support, is only logged.
	 */
	public void focusAt(Rect focusRect)
	{
		try
		{
			List<Camera.Area> focusList = new ArrayList<>();
			Camera.Area focusArea = new Camera.Area(focusRect, 1000);
			focusList.add(focusArea);

			Camera.Parameters p = camera.getParameters();
			p.setFocusAreas(focusList);
			p.setMeteringAreas(focusList);
			camera.setParameters(p);
			camera.autoFocus(autoFocusCallback);
		} catch (Exception e)
		{
			UoloLogger.logException(TAG, "Exception", e);
		}
	}

	public File createImageFile()
	{
		// Creates an empty .jpg in the app cache dir, prefixed with the time to the second;
		// createTempFile adds digits so two calls in the same second still differ. Returns null if
		// creation fails.
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		File storageDir = context.getCacheDir();
		File image = null;
		try
		{
			image = File.createTempFile(timeStamp, ".jpg", storageDir);
		} catch (IOException e)
		{
			UoloLogger.logException(TAG, "IOException", e);
		}
		return image;
	}

	/**
	 * Runs processImage on a background thread and handleResult on the UI thread, where the
	 * GrabberCallback is called.
	 */
	private class GetPictureTask extends AsyncTask<byte[], Integer, Boolean>
	{

		private Bitmap resultBitmap;
		private Exception grabError;

		@Override
		protected Boolean doInBackground(byte[]... data)
		{
			return processImage(data);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			handleResult(result);
		}

		protected Boolean processImage(byte[]... args)
		{
			Boolean ret = false;
			Bitmap postSampledBitmap;
			state = 6;
			byte[] data = args[0];
			YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, previewWidth, previewHeight, null);
			File imageFile = null;
			try
			{
				// A path left by an earlier capture is reused, so each later capture overwrites
				// the same file.
				if (imagePath == null)
				{
					imageFile = createImageFile();
				}
				else
				{
					imageFile = new File(imagePath);
				}
			} catch (java.lang.OutOfMemoryError e)
			{
				UoloLogger.info(TAG, "Out of memory error");
				return ret;
			}
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

			try
			{
				// The full frame is written at quality 90 without scaling. The bitmap decoded from
				// those bytes is sampled down toward the capped screen size.
				yuvImage.compressToJpeg(new Rect(0, 0, yuvImage.getWidth(), yuvImage.getHeight()), 90, outputStream);
				FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
				try
				{
					fileOutputStream.write(outputStream.toByteArray());
				} finally
				{
					fileOutputStream.close();
				}

				resultBitmap = DisplayUtils.decodeSampledByteArray(outputStream.toByteArray(), DisplayUtils.getScreenWidthCapped(context), DisplayUtils.getScreenHeightCapped(context));
				if (resultBitmap == null)
				{
					grabError = new NullPointerException();
					ret = false;
				}
				else
				{
					// The crop starts at the preview size and shrinks to the bitmap when decoding
					// gave a smaller one, because createBitmap rejects a region larger than its
					// source. For example, a 1920x1080 frame decoded to 960x540 gets a 960x540
					// crop.
					int cropWidth = previewWidth;
					int cropHeight = previewHeight;
					if (resultBitmap.getWidth() < cropWidth || resultBitmap.getHeight() < cropHeight)
					{
						cropWidth = resultBitmap.getWidth();
						cropHeight = resultBitmap.getHeight();
					}

					// mirror front camera pictures horizontally
					if (cameraId == 0)
					{
						Matrix m = new Matrix();
						Matrix flip = new Matrix();
						// The -1 in the first entry negates x, which mirrors the image
						// horizontally.
						float[] mValues = {-1, 0, 0, 0, 1, 0, 0, 0, 1};
						flip.setValues(mValues);
						m.postConcat(flip);
						postSampledBitmap = Bitmap.createBitmap(resultBitmap, 0, 0, cropWidth, cropHeight, m, false);
						resultBitmap = postSampledBitmap;
					}

					// In portrait the bitmap is rotated 90 degrees to match the turned on-screen
					// preview. The crop is first checked again against the current bitmap.
					if (orientation == Configuration.ORIENTATION_PORTRAIT)
					{
						Matrix m = new Matrix();
						m.postRotate(90);
						UoloLogger.info(TAG,"bitmap Res :x"+resultBitmap.getWidth()+", y"+resultBitmap.getHeight());
						UoloLogger.info(TAG,"Preview  : x"+previewWidth+", y"+previewHeight);
						if (resultBitmap.getWidth() < cropWidth || resultBitmap.getHeight() < cropHeight)
						{
							cropWidth = resultBitmap.getWidth();
							cropHeight = resultBitmap.getHeight();
						}
						postSampledBitmap = Bitmap.createBitmap(resultBitmap, 0, 0, cropWidth, cropHeight, m, false);
						resultBitmap = postSampledBitmap;
					}
					imagePath = imageFile.toString();
					UoloLogger.info(TAG, imagePath);
					ret = true;
				}
			} catch (java.lang.Error e)
			{
				UoloLogger.logThrowable(TAG, "OutOfMemoryError", e);
				if (resultBitmap != null && !resultBitmap.isRecycled())
				{
					resultBitmap.recycle();
					releaseCamera();
				}
				ret = false;
			} catch (Exception e)
			{
				UoloLogger.logException(TAG, "FileNotFoundException", e);
				ret = false;
			}

			return ret;
		}

		protected void handleResult(Boolean result)
		{
			UoloLogger.info(TAG, "GetPictureTask - onPostExecute : " + result);
			if (result)
			{
				grabberCallback.onImageGrabbed(resultBitmap, imagePath);
			}
			else
			{
				grabberCallback.onGrabError(grabError != null ? grabError : new Exception("Unknown Error"));
			}

			setState(2);
		}
	}
}
