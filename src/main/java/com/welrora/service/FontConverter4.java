/*
 * Converts a 240x290 image or one character drawn at size 32 into 1-bit-per-pixel data. The image
 * path reads all pixels in one getPixels call, packs them most significant bit first and returns
 * 8700 bytes with no header. The character path samples a reused white bitmap from the baseline
 * up, packs least significant bit first and puts width and height bytes in front. convert_2
 * hex-encodes either result and appends '@'.
 */
package com.welrora.service;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

/**
 * 
 * 类说明：字库转码类
 */
public class FontConverter4 {
	int view_width, text_height, view_height;
	Paint paint_v;
	public Canvas canvas;
	Bitmap bmp;

	public FontConverter4() {
		view_width = 240;
		text_height = 32;
		view_height = 290;
		paint_v = new Paint();
		bmp = Bitmap.createBitmap(view_width, view_height, Bitmap.Config.RGB_565);
		canvas = new Canvas(bmp);
		paint_v.setTextSize(text_height);
	}

	String convert_2(char in_char) {
		byte[] outs = convert(in_char);
		String out_str = bytesToHex(outs);
		return out_str + '@';
	}

	String convert_2(Bitmap img_bmp) {
		byte[] outs = convert(img_bmp);
		String out_str = bytesToHex(outs);
		return out_str + '@';
	}

	byte[] convert(Bitmap img_bmp) {
		int text_render_pos_x = 0;
		int text_render_pos_y = 0;

		paint_v.setColor(Color.WHITE);
		canvas.drawRect(0, 0, view_width, view_height, paint_v);

		text_render_pos_x = 0;
		text_render_pos_y = 0;
		paint_v.setColor(Color.BLACK);
		byte[] bit_data = new byte[(view_width * view_height) / 8];
		int byte_counter = 0;
		// bits are packed from the most significant bit down
		int bit_counter = 7;
		float len;
		int ws;

		len = view_width;
		ws = (int) len;

		int bw = ws * view_height;
		canvas.drawBitmap(img_bmp, text_render_pos_x, text_render_pos_y, paint_v);
		int[] tmp = new int[bw];
		Long startTime = System.currentTimeMillis();
		Log.e("start process bmp --------", startTime + "");
		// img_bmp must span at least 240 x 290 or this read throws; pixels come back row-major,
		// top-left first.
		img_bmp.getPixels(tmp, 0, ws, text_render_pos_x, text_render_pos_y, ws, view_height);
		int data_for_bmp_pixel;
		for (int xr = 0; xr < bw; xr++) {
			data_for_bmp_pixel = bit_data[byte_counter];
			int red_ = 0;
			int green_ = 0;
			int blue_ = 0;

			int tmp_px = tmp[xr];

			red_ = Color.red(tmp_px);
			blue_ = Color.blue(tmp_px);
			green_ = Color.green(tmp_px);

			// 0 == black, 1 == white
			if (red_ + blue_ + green_ > 0) {
				data_for_bmp_pixel = (byte) (data_for_bmp_pixel | (1 << bit_counter));
			} else {
				data_for_bmp_pixel = (byte) (data_for_bmp_pixel & ~(1 << bit_counter));
			}

			bit_data[byte_counter] = (byte) data_for_bmp_pixel;
			// The first pixel of each byte lands in bit 7: a white first pixel followed by seven
			// black ones gives 0x80, where the character path would give 0x01.
			bit_counter--;
			// After bit 0 is written the counter drops below zero, which moves to the next byte
			// and restarts at bit 7; 69600 pixels fill all 8700 bytes.
			if (bit_counter < 0) {
				bit_counter = 7;
				byte_counter++;
			}
		}

		text_render_pos_x += ws;
		Log.e("exec time for processing bmp--------", (System.currentTimeMillis() - startTime) + "");
		// No width or height header is added; the caller gets the raw bits only.
		return bit_data;
	}

	byte[] convert(char in_char) {

		int text_render_pos_x = 0;
		int text_render_pos_y = text_height + 10;

		paint_v.setColor(Color.WHITE);
		canvas.drawRect(0, 0, view_width, view_height, paint_v);

		text_render_pos_x = 0;
		text_render_pos_y = text_height + 10;
		paint_v.setColor(Color.BLACK);
		// 512 bytes hold up to 4096 pixels, 128 columns at height 32.
		byte[] bit_data = new byte[512];
		int byte_counter = 0;
		// The character path still counts up from bit 0, so its bytes are least significant bit
		// first, the reverse of the image path.
		int bit_counter = 0;
		float len;
		int ws;

		String msg;
		msg = String.valueOf(in_char);
		len = paint_v.measureText(msg);

		if (text_render_pos_x + len > view_width) {
			text_render_pos_y += text_height;
			text_render_pos_x = 0;
		}

		canvas.drawText(msg, text_render_pos_x, text_render_pos_y, paint_v);

		// Truncating the measured width, e.g. 15.7 to 15, sets both the column count and the first
		// header byte.
		ws = (int) len;

		int pad = 0;
		if (ws % 2 == 1) {
			pad = 1;
		}

		// bw = bit width
		int bw = ws * text_height;

		// store the data
		int[] tmp = new int[bw];

		// loop through and grab the bit data as a bitmap
		for (int yr = 0; yr < text_height; yr++) {
			// Rows run from the baseline at y 42 up to y 11; anything below the baseline is not
			// sampled.
			bmp.getPixels(tmp, 0, ws, text_render_pos_x, text_render_pos_y - yr, ws, 1);
			int data_for_bmp_pixel;
			for (int xr = 0; xr < ws; xr++) {
				data_for_bmp_pixel = bit_data[byte_counter];

				int red_ = 0;
				int green_ = 0;
				int blue_ = 0;

				int tmp_px = tmp[xr];

				red_ = Color.red(tmp_px);
				blue_ = Color.blue(tmp_px);
				green_ = Color.green(tmp_px);

				// 0 == black, 1 == white
				if (red_ + blue_ + green_ > 0) {
					data_for_bmp_pixel = (byte) (data_for_bmp_pixel | (1 << bit_counter));
				} else {
					data_for_bmp_pixel = (byte) (data_for_bmp_pixel & ~(1 << bit_counter));
				}
				bit_data[byte_counter] = (byte) data_for_bmp_pixel;
				bit_counter++;
				if (bit_counter > 7) {
					bit_counter = 0;
					byte_counter++;
				}
			}
		}

		text_render_pos_x += ws;
		int flush_bits = 0;
		// ws * 32 is always a multiple of 8, so no partial byte is left and this stays 0.
		if (bit_counter != 0) {
			flush_bits = 1;
		}

		byte final_return[] = new byte[byte_counter + 2 + flush_bits];
		final_return[0] = (byte) ws;
		final_return[1] = (byte) text_height;
		for (int i = 2; i < final_return.length; i++) {
			final_return[i] = bit_data[i - 2];
		}
		return final_return;
	}

	final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();

	public static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			// & 0xFF turns a negative byte such as -16 into 240, giving the digits "F0".
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

}
