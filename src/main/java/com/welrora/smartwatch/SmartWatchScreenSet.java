package com.welrora.smartwatch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.selnedor.smartwatch.R;
import com.welrora.service.BtServicUtil;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Screen pictures: the user picks up to nine pictures into the slots; tapping a slot sends that
 * picture to the watch (head 0x08, sub 0x81).
 */
public class SmartWatchScreenSet extends BaseActivity {

	private static final String TAG = "SmartWatchScreenSet";
	private static final int REQUEST_PICK = 1;
	/** The frame's length field holds four decimal digits. */
	private static final int MAX_DATA = 9999;
	private static final int[] SLOT_IDS = { R.id.image1, R.id.image2, R.id.image3, R.id.image4,
			R.id.image5, R.id.image6, R.id.image7, R.id.image8, R.id.image9 };

	private final Bitmap[] pictures = new Bitmap[SLOT_IDS.length];
	private int nextSlot = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smartwatchscreen);
		findViewById(R.id.getAllPhoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
				pick.setType("image/*");
				startActivityForResult(pick, REQUEST_PICK);
			}
		});
		for (int i = 0; i < SLOT_IDS.length; i++) {
			final int slot = i;
			findViewById(SLOT_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pictures[slot] != null) {
						sendPicture(pictures[slot]);
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			if (bmp == null) {
				return;
			}
			pictures[nextSlot] = bmp;
			((ImageView) findViewById(SLOT_IDS[nextSlot])).setImageBitmap(bmp);
			nextSlot = (nextSlot + 1) % SLOT_IDS.length;
		} catch (Exception e) {
			Log.e(TAG, "读取图片出错：" + e.getMessage());
		}
	}

	private void sendPicture(final Bitmap picture) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = picture;
				byte[] bytes = BtServicUtil.bmpToByteArray(bmp, false);
				// Halve the picture until it fits one frame.
				while (bytes.length > MAX_DATA && bmp.getWidth() > 1 && bmp.getHeight() > 1) {
					bmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 2, bmp.getHeight() / 2, true);
					bytes = BtServicUtil.bmpToByteArray(bmp, false);
				}
				ArrayList<byte[]> data = new ArrayList<byte[]>();
				data.add(bytes);
				ArrayList<String> cmd = new ArrayList<String>();
				cmd.add(SmartWatchApp.SCREENID_DATA);
				BtServicUtil.SendScreenMsgs(data, cmd, 0);
				Log.e(TAG, "屏保图片已发送 " + bytes.length);
			}
		}).start();
	}
}
