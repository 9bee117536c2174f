/*
 * Full-screen camera screen. surfaceCreated opens the camera and registers a broadcast receiver,
 * surfaceChanged starts the preview, and surfaceDestroyed unregisters the receiver and releases
 * the camera. A capture flows from a tap or broadcast through userTakePhoto and takePhoto to
 * autofocus, then takePicture, then pictureCallBack, which animates a thumbnail, writes the JPEG
 * to the DCIM folder chosen in onCreate and adds it to the media store. The static processingPhoto
 * flag blocks a second capture until the first finishes or the surface is destroyed. Three quick
 * taps on the screen start a firmware update from a bundled asset.
 */
package com.welrora.smartwatch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.selnedor.smartwatch.R;
import com.welrora.smartwatch.views.AnimImageView;
import com.welrora.util.WLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class MyCamera extends Activity implements SurfaceHolder.Callback {
	private static final String TAG = MyCamera.class.getSimpleName();
	static final int FOTO_MODE = 0;
	/**
	 * Shared by all instances. It is set when a capture starts and cleared at the end of
	 * pictureCallBack or in surfaceDestroyed.
	 */
	private static boolean processingPhoto = false;
	/**
	 * True for the 600 ms the shutter sound plays; while it is set, takePhoto with sound enabled
	 * refuses a new capture.
	 */
	private static boolean processingPhotoSound = false;
	/**
	 * Broadcast action that triggers a capture through the receiver, which is registered only
	 * while the preview surface exists.
	 */
	public static final String ACTION_TAKE_PHOTO = MyCamera.class.getName()
			+ ".ACTION_TAKE_PHOTO";

	public static final String ACTION_EXIT_CAMERA = MyCamera.class.getName()
			+ ".ACTION_EXIT_CAMERA";

	private String make;
	private String model;
	private String imei;
	private SurfaceView surefaceView;
	private SurfaceHolder surefaceHolder;
	private Camera mCamera;
	/**
	 * Folder for saved photos, set once by tryPhotoPath; it stays null if the DCIM directory
	 * cannot be created.
	 */
	private String defaultPhotoPath;
	private Context mContext;
	private ImageView ivTake;
	private AnimImageView ivTakeAnim;
	private SharedPreferences sp;

	/**
	 * 测试固件升级代码，是否可用
	 */
	private int clickCounter = 0;
	/**
	 * Uptime of the first tap in the current series; with clickCounter it detects three taps
	 * within 500 ms.
	 */
	private long firstClickTime = 0L;
	/**
	 * Created with the activity on the main thread, so posted runnables (update toasts,
	 * shutter-sound cleanup) run there.
	 */
	Handler mHandler = new Handler();

	/**
	 * The first tap, or any tap 500 ms or more after the series began, restarts the count at 1,
	 * and a third tap under 500 ms starts the update. For example, taps at 0, 200 and 400 ms give
	 * counts 1, 2, 3 and trigger it, while taps at 0, 200 and 600 ms restart the count on the
	 * third tap.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			clickCounter++;
			if (clickCounter == 1 || SystemClock.uptimeMillis() - firstClickTime >= 500) {
				clickCounter = 1;
				firstClickTime = SystemClock.uptimeMillis();
			} else if (clickCounter == 3
					&& (SystemClock.uptimeMillis() - firstClickTime) < 500) {
				// If an update is already running, further triple taps only count and start
				// nothing.
				if (FirmwareUpdater.getState() != FirmwareUpdater.STATE_UPDATING) {
					Toast.makeText(mContext, "start firmware update.",
							Toast.LENGTH_SHORT).show();

					String versionName = "V1.2-N-P6";
					Log.d(TAG, versionName);
					FirmwareUpdater firmwareUpdater = FirmwareUpdater
							.getInstance();
					try {
						InputStream mfileIn = getAssets().open(
								"encrypt-soar-gg230.bin");
						firmwareUpdater.config(mfileIn, versionName,
								new Handler());
						firmwareUpdater.updateFirmware();
						// The listeners post to mHandler instead of toasting directly, so the
						// toast appears on the main thread whichever thread reports the result.
						firmwareUpdater
								.setOnUpdateFinishListener(new FirmwareUpdater.OnUpdateFinishListener() {
									@Override
									public void onUpdateFinish() {
										mHandler.post(toastUpdateFinish);
									}
								});

						firmwareUpdater
								.setOnUpdateCancelListener(new FirmwareUpdater.OnUpdateCancelListener() {
									@Override
									public void onUpdateCancel(int reason) {
										mHandler.post(toastUpdateCancel);
									}
								});
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return super.onTouchEvent(event);
	}

	private Runnable toastUpdateFinish = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(MyCamera.this.mContext,
					"firmware update sucess.", Toast.LENGTH_SHORT).show();
		}
	};

	private Runnable toastUpdateCancel = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(MyCamera.this.mContext,
					"cancel firmware updating.", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onResume() {
		WLog.d(TAG, "onResume " + this);
		// Resetting here keeps taps made before the activity paused from counting toward a triple
		// tap.
		this.clickCounter = 0;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		WLog.d(TAG, "onDestroy " + this);
		super.onDestroy();
	}

	/**
	 * The photo folder and preferences are set up first. The no-title and fullscreen requests must
	 * come before setContentView, or the platform rejects the feature request.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WLog.d(TAG, "onCreate " + this);
		mContext = this;
		tryPhotoPath();
		sp = this.getSharedPreferences(SmartWatchApp.SHARED_PREFENCE,
				Activity.MODE_PRIVATE);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.camera);
		surefaceView = (SurfaceView) findViewById(R.id.surface_camera);
		surefaceHolder = surefaceView.getHolder();
		// Only registers for surface callbacks; the camera itself is opened later, in
		// surfaceCreated.
		surefaceHolder.addCallback(this);
		surefaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		ivTake = (ImageView) findViewById(R.id.imageViewTake);
		ivTake.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userTakePhoto();
			}
		});

		ivTakeAnim = (AnimImageView) findViewById(R.id.imageViewAnim);
	}

	public void initiateLocation() {
	}

	/**
	 * Writes the JPEG bytes to defaultPhotoPath/<current millis>.jpg. Returns true only when the
	 * write, media-store export and EXIF save all succeed; any IOException is printed and gives
	 * false.
	 */
	public boolean storeByteImage(byte[] data) {
		String filepath = defaultPhotoPath
				+ String.format("/%d.jpg", System.currentTimeMillis());
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(filepath);
			try {
				fileOutputStream.write(data);
			} catch (IOException e) {
				fileOutputStream.close();
				new File(filepath).delete();
				throw e;
			}
			fileOutputStream.flush();
			fileOutputStream.close();
			Toast.makeText(mContext, "Photo Saved: " + filepath,
					Toast.LENGTH_LONG).show();
			// The file must be fully written and closed before the media store and scanner read
			// it.
			exportToGallery(filepath);
			// A failure while reopening or saving EXIF still returns false, even though the photo
			// is already saved and exported.
			ExifInterface exif = new ExifInterface(filepath);
			createExifData(exif);
			exif.saveAttributes();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Inserts a media-store row with the path and JPEG type, then, if the file exists, asks the
	 * media scanner to scan it. Returns the inserted row's Uri.
	 */
	private Uri exportToGallery(String filename) {
		ContentValues v = new ContentValues(2);
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		v.put(MediaStore.Images.Media.DATA, filename);
		Uri u = null;
		u = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				v);
		File f = new File(filename);
		if (f.exists()) {
			Uri uri = Uri.fromFile(f);
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
			sendBroadcast(intent);
		}
		return u;
	}

	public void createExifData(ExifInterface exif) {
	}

	private static String formatLatLongString(double d) {
		StringBuilder b = new StringBuilder();
		b.append((int) d);
		b.append("/1,");
		d = (d - (int) d) * 60;
		b.append((int) d);
		b.append("/1,");
		d = (d - (int) d) * 60000;
		b.append((int) d);
		b.append("/1000");
		return b.toString();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Does nothing when surfaceCreated failed to open the camera. Otherwise it stops any
		// running preview, binds it to the resized surface, restarts it and runs one autofocus
		// with no callback.
		if (mCamera == null) {
			Log.e(TAG, "err, maybe camera not ready to use");
			return;
		}
		if (previewRunning) {
			mCamera.stopPreview();
		}
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCamera.startPreview();
		mCamera.autoFocus(null);
		previewRunning = true;
	}

	/**
	 * True from startPreview in surfaceChanged until stopPreview in surfaceDestroyed; it tells
	 * surfaceChanged whether to stop the preview first.
	 */
	private boolean previewRunning = false;

	/**
	 * Opens the camera, then applies the widest preview and picture sizes and auto focus. Any
	 * failure is only printed, leaving mCamera null or partly configured. The receiver is
	 * registered either way, matching the unconditional unreg in surfaceDestroyed.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			WLog.d(TAG, "camera open --->");
			mCamera = Camera.open();
			SmartWatchApp.setCameraState(SmartWatchApp.CAMERA_STATE_OPENED);
			setPreviewSize();
			setPhotoSize();
			setAudoFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
		WLog.d(TAG, "surfaceCreated");
		reg();
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		WLog.d(TAG, "surfaceDestroyed");
		// Unregistering comes first, so no capture broadcast reaches a released camera. It also
		// runs when mCamera is null, because reg always ran.
		unreg();
		if (mCamera == null) {
			Log.e(TAG, "err, maybe camera not ready to use");
			return;
		}
		mCamera.stopPreview();
		previewRunning = false;
		mCamera.release();
		mCamera = null;
		SmartWatchApp.setCameraState(SmartWatchApp.CAMERA_STATE_IDLE);
		// Clears the shared flag so a capture cut off by the surface going away does not block
		// later captures.
		MyCamera.setProcessingPhoto(false);
		WLog.d(TAG, "<-----camera relesed");
	}

	/**
	 * A connection-state broadcast finishes the activity when its STATE extra is 0 or 4; a missing
	 * extra reads as -1 and is ignored.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_TAKE_PHOTO.equals(action)) {
				userTakePhoto();
			} else if (ACTION_EXIT_CAMERA.equals(action)) {
				finish();
			} else if ("com.mtt.smartwatch.ACTION_WATCH_CON_STATE_CHANGED"
					.equals(action)) {
				int state = intent.getIntExtra("STATE", -1);
				if (state == 0 || 4 == state) {
					finish();
				}
			}
		}
	};

	private void reg() {
		WLog.d(TAG, "注册receiver");
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_TAKE_PHOTO);
		filter.addAction(ACTION_EXIT_CAMERA);
		filter.addAction("com.mtt.smartwatch.ACTION_WATCH_CON_STATE_CHANGED");
		registerReceiver(receiver, filter);
	}

	private void unreg() {
		WLog.d(TAG, "反注册receiver");
		unregisterReceiver(receiver);
	}

	/**
	 * Plays the file once on the system stream, preparing synchronously so start follows at once.
	 * The caller owns the returned player and must stop and release it.
	 */
	public static MediaPlayer playSound(String path) throws Exception,
			IOException {
		MediaPlayer mPlayer = new MediaPlayer();
		mPlayer.setDataSource(path);
		mPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
		mPlayer.setLooping(false);
		mPlayer.prepare();
		mPlayer.start();
		return mPlayer;
	}

	/**
	 * With sound on, a capture starts only when neither flag is set, so a tap inside the 600 ms
	 * sound window is refused even if the previous photo is done. If the sound fails, the flag is
	 * cleared at once and the capture still proceeds. Without sound, only processingPhoto gates.
	 * Either way the capture begins with autofocus, whose callback takes the picture.
	 */
	private void takePhoto(boolean isEnableSound) {
		if (mCamera == null) {
			Log.e(TAG, "err, maybe camera not ready to use");
			return;
		}

		if (isEnableSound) {
			if (!processingPhoto && !processingPhotoSound) {
				try {
					processingPhotoSound = true;
					final MediaPlayer clickSound = playSound("/system/media/audio/ui/camera_click.ogg");
					// stop can throw IllegalStateException in an invalid player state; it is
					// caught, so release and the flag reset still run.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								clickSound.stop();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							}
							clickSound.release();
							processingPhotoSound = false;
						}
					}, 600L);
				} catch (IOException e1) {
					e1.printStackTrace();
					processingPhotoSound = false;
				} catch (Exception e1) {
					e1.printStackTrace();
					processingPhotoSound = false;
				}
				if (!processingPhoto) {
					setProcessingPhoto(true);
					WLog.d(TAG, "＊1 开始拍照。。。");
					mCamera.autoFocus(myAutoFocusCallback);
				} else {
					Log.w(TAG, "processingPhoto 1");
				}
			} else {
				WLog.d(TAG, "processingPhoto:" + processingPhoto
						+ ",processingPhotoSound:" + processingPhotoSound);
			}
		} else {
			if (!processingPhoto) {
				setProcessingPhoto(true);
				WLog.d(TAG, "＊2 开始拍照。。。");
				mCamera.autoFocus(myAutoFocusCallback);
			} else {
				Log.w(TAG, "processingPhoto 2");
			}
		}
	}

	private void userTakePhoto() {
		// A missing preference counts as sound disabled.
		boolean isEnableSound = sp.getBoolean("preference_camera_sound_enable",
				false);
		takePhoto(isEnableSound);
	}

	/**
	 * Chooses the supported picture size with the greatest width; ties keep the earlier entry,
	 * e.g. 1280x960 listed before 1280x720 wins. An empty list makes sizes.get(0) throw, which
	 * surfaceCreated catches.
	 */
	private void setPhotoSize() {
		if (mCamera == null)
			return;
		Camera.Parameters params = mCamera.getParameters();
		List<Camera.Size> sizes = params.getSupportedPictureSizes();
		int size = sizes.size();
		int max = 0;
		int maxIndex = 0;
		for (int i = 0; i < size; i++) {
			Camera.Size tmp = sizes.get(i);
			if (tmp.width > max) {
				max = tmp.width;
				maxIndex = i;
			}
		}
		Camera.Size s = sizes.get(maxIndex);
		params.setPictureSize(s.width, s.height);
		mCamera.setParameters(params);
	}

	/**
	 * Same widest-width rule as setPhotoSize, applied to the preview; height is never compared.
	 */
	private void setPreviewSize() {
		if (mCamera == null)
			return;
		Camera.Parameters params = mCamera.getParameters();
		List<Camera.Size> sizes = params.getSupportedPreviewSizes();
		int size = sizes.size();
		int max = 0;
		int maxIndex = 0;
		for (int i = 0; i < size; i++) {
			Camera.Size tmp = sizes.get(i);
			if (tmp.width > max) {
				max = tmp.width;
				maxIndex = i;
			}
		}
		Camera.Size s = sizes.get(maxIndex);
		params.setPreviewSize(s.width, s.height);
		mCamera.setParameters(params);
	}

	/**
	 * Switches to auto focus only where it is supported; otherwise the camera keeps its current
	 * mode.
	 */
	private void setAudoFocus() {
		if (mCamera == null)
			return;
		Camera.Parameters params = mCamera.getParameters();
		if (params.getSupportedFocusModes().contains(
				Camera.Parameters.FOCUS_MODE_AUTO)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			mCamera.setParameters(params);
		}
	}

	/**
	 * Takes the picture whether or not focus succeeded, so a failed focus still produces a photo.
	 */
	Camera.AutoFocusCallback myAutoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			mCamera.takePicture(null, null, pictureCallBack);
		}
	};

	/**
	 * The thumbnail is decoded as RGB_565, two bytes per pixel instead of four, since it only
	 * feeds the animation. The preview is restarted because taking a picture stops it.
	 * processingPhoto is cleared last, so no new capture can begin while saving.
	 */
	Camera.PictureCallback pictureCallBack = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			if (data != null) {
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inPreferredConfig = Bitmap.Config.RGB_565;
				o.inPurgeable = true;
				Bitmap mBitmap = BitmapFactory
						.decodeByteArray(data, 0, data.length, o);
				showTakePhotoAnim(mBitmap);
				Intent imgIntent = new Intent();
				storeByteImage(data);
				camera.startPreview();
				setResult(FOTO_MODE, imgIntent);
				WLog.d(TAG, "拍照完毕");
				setProcessingPhoto(false);
			}
		}
	};

	/**
	 * Nothing happens when the layout has no ivTakeAnim view.
	 */
	private void showTakePhotoAnim(Bitmap bitmap) {
		if (ivTakeAnim != null) {
			ivTakeAnim.setImageBitmap(bitmap);
			Animation animTakePhoto = AnimationUtils.loadAnimation(mContext,
					R.anim.takephoto);
			ivTakeAnim.startAnimation(animTakePhoto);
		}
	}

	/**
	 * Uses DCIM/100MEDIA if it exists, else DCIM/100ANDRO, else creates DCIM/Camera. If DCIM is
	 * missing and cannot be created, defaultPhotoPath stays unset.
	 */
	private void tryPhotoPath() {
		File sdCard = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		if (!sdCard.exists() && !sdCard.mkdirs()) {
			return;
		}
		File dstDir = new File(sdCard, "100MEDIA/");
		if (dstDir.exists()) {
			sdCard = dstDir;
		} else {
			dstDir = new File(sdCard, "100ANDRO/");
			if (dstDir.exists()) {
				sdCard = dstDir;
			} else {
				sdCard = new File(sdCard, "Camera/");
				sdCard.mkdirs();
			}
		}
		defaultPhotoPath = sdCard.getPath();
	}

	private void tryPhotoPath2() {
		File sdCard = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		int type = 0;
		if (sdCard.exists()) {
			File dstDir = new File(sdCard, "100MEDIA/");
			if (dstDir.exists()) {
				type = 1;
			} else {
				dstDir = new File(sdCard, "100ANDRO/");
				if (dstDir.exists()) {
					type = 2;
				}
			}
		}
		if (type == 0) {
			defaultPhotoPath = "/sdcard/DCIM/Camera/";
		} else if (type == 1) {
			defaultPhotoPath = "/sdcard/DCIM/100MEDIA/";
		} else if (type == 2) {
			defaultPhotoPath = "/sdcard/DCIM/100ANDRO/";
		}
	}

	public static boolean isProcessingPhoto() {
		return processingPhoto;
	}

	/**
	 * Static, so the value is shared by every MyCamera instance and by any caller of
	 * isProcessingPhoto.
	 */
	public static void setProcessingPhoto(boolean processingPhoto) {
		Log.d(TAG,"这是一个静态变量 设置它为 新值："+processingPhoto+", old value:"+MyCamera.processingPhoto );
		MyCamera.processingPhoto = processingPhoto;
	}
}
