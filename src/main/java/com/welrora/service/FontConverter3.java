/*
 * Converts a 240x290 image, or one character drawn at size 32, into 1-bit-per-pixel data packed
 * least significant bit first. The image path reads all pixels in one getPixels call and returns
 * the bare bit buffer with no header, logging its elapsed time. The character path puts width and
 * height bytes in front. The convert_2 overloads hex-encode either result and end it with '@'.
 */
package com.welrora.service;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

/**
 * 
 * 类说明：图片转码类
 */
public class FontConverter3 {
	int view_width, text_height, view_height;
	Paint paint_v;
	public Canvas canvas;
	Bitmap bmp;

	public FontConverter3() {
		view_width = 240;
		text_height = 32;
		view_height = 290;

		paint_v = new Paint();
		bmp = Bitmap.createBitmap(view_width, view_height,
				Bitmap.Config.RGB_565);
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

	/**
	 * img_bmp must cover at least 240 x 290 pixels. The result is 69600 bits in exactly 8700
	 * bytes; convert_2 turns it into 17400 hex characters plus '@'.
	 */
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
		int bit_counter = 0;
		float len;
		int ws;

		len = view_width;
		ws = (int) len;

		int bw = ws * view_height;

		canvas.drawBitmap(img_bmp, text_render_pos_x, text_render_pos_y,
				paint_v);

		// store the data
		int[] tmp = new int[bw];
		// Times only the pixel read and packing; both log lines use the error level.
		Long startTime = System.currentTimeMillis();
		Log.e("start process bmp --------", startTime + "");
		// Reads the whole area at once in row-major order, so pixel xr sits at column xr % 240 of
		// row xr / 240; e.g. xr 485 is row 2, column 5.
		img_bmp.getPixels(tmp, 0, ws, text_render_pos_x, text_render_pos_y, ws,
				view_height);
		int data_for_bmp_pixel;
		// Unlike the character path there is no header and no partial last byte, since 69600 is a
		// multiple of 8.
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
			bit_counter++;
			if (bit_counter > 7) {
				bit_counter = 0;
				byte_counter++;
			}
		}

		text_render_pos_x += ws;
		Log.e("exec time for processing bmp--------",
				(System.currentTimeMillis() - startTime) + "");
		// byte_counter ends at 8700, the buffer's length, so every returned byte was written.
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
		// 512 bytes cap a glyph at 4096 pixels, i.e. 128 columns at height 32.
		byte[] bit_data = new byte[512];
		int byte_counter = 0;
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
			// Samples from the baseline at y 42 up to y 11, one row per call, so the first output
			// bits are the baseline row.
			bmp.getPixels(tmp, 0, ws, text_render_pos_x, text_render_pos_y - yr,
					ws, 1);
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
		if (bit_counter != 0) {
			flush_bits = 1;
		}

		byte final_return[] = new byte[byte_counter + 2 + flush_bits];
		final_return[0] = (byte) ws;
		// 32 fits in one byte, so unlike an image height of 290 nothing is truncated here.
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
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

}
