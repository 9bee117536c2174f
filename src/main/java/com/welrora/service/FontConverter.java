/*
 * Renders one character in black at text size 16 on a reused white 240x200 bitmap and turns it
 * into a 1-bit-per-pixel glyph. convert samples the pixels and packs them least significant bit
 * first into the shared bit_data buffer, then puts a width byte and a height byte in front.
 * convert_2 hex-encodes that result through bytesToHex and ends it with '@'.
 */
package com.welrora.service;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class FontConverter {
	int view_width, text_height, view_height;
	byte [] bit_data;
	Paint paint_v;
	public Canvas canvas;
	Bitmap bmp;
		
	public FontConverter()
	{
		view_width = 240;
		text_height = 16;
		view_height = 200;

		// Reused by every convert call, but each bit is set or cleared explicitly, so stale bits
		// from an earlier character are overwritten. 512 bytes hold 4096 pixels, a glyph up to 256
		// columns wide at height 16.
		bit_data = new byte[512];
		paint_v = new Paint();
		bmp = Bitmap.createBitmap(view_width, view_height, Bitmap.Config.RGB_565);
		canvas = new Canvas(bmp);
		
		paint_v.setTextSize(text_height);
	}
	
	String convert_2(char in_char) 
	{
		byte [] outs = convert(in_char);
		String out_str = bytesToHex(outs);
		return out_str + '@';
	}
	
	byte[] convert(char in_char)
	{		
		int text_render_pos_x = 0;
		int text_render_pos_y = text_height + 10;

		paint_v.setColor(Color.WHITE);
		// The bitmap is shared, so it is painted white first to wipe the previous glyph before
		// black text is drawn.
		canvas.drawRect(0, 0, view_width, view_height, paint_v);
		
		text_render_pos_x = 0;
		text_render_pos_y = text_height + 10;	
		paint_v.setColor(Color.BLACK);
		int byte_counter = 0;
		int bit_counter = 0;
		float len;
		int ws;
		
	
			String msg = String.valueOf(in_char);
			len = paint_v.measureText(msg);

			if (text_render_pos_x + len > view_width) {
				text_render_pos_y += text_height;
				text_render_pos_x = 0;
			}

			canvas.drawText(msg, text_render_pos_x, text_render_pos_y, paint_v);

			// The measured width is truncated, e.g. 8.9 becomes 8, and that many columns are
			// sampled per row.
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
				// Row yr is taken at baseline minus yr, so output starts at the baseline row and
				// moves upward; pixels below the baseline are not sampled.
				bmp.getPixels(tmp, 0, ws, text_render_pos_x, text_render_pos_y
						- yr, ws, 1);
				int b_data_for_bmp_pixel;
				for (int xr = 0; xr < ws; xr++) {
					b_data_for_bmp_pixel = bit_data[byte_counter];

					int red_ = 0;
					int green_ = 0;
					int blue_ = 0;

					int tmp_px = tmp[xr];

					red_ = Color.red(tmp_px);
					blue_ = Color.blue(tmp_px);
					green_ = Color.green(tmp_px);


					// 0 == black, 1 == white
					if (red_ + blue_ + green_ > 0) {
						// Any non-black pixel counts as white, e.g. a grey edge pixel gives 1.
						b_data_for_bmp_pixel = (byte) (b_data_for_bmp_pixel | (1 << bit_counter));
					} else {

						b_data_for_bmp_pixel = (byte) (b_data_for_bmp_pixel & ~(1 << bit_counter));
					}

					bit_data[byte_counter] = (byte) b_data_for_bmp_pixel;
					bit_counter++;
					if (bit_counter > 7) {
						bit_counter = 0;
						byte_counter++;
					}
				}
			}
			
			text_render_pos_x += ws;
		int flush_bits = 0;
		// ws * 16 is always a multiple of 8, so at this height the last byte is complete and this
		// stays 0.
		if (bit_counter != 0)
		{
			flush_bits = 1;
		}

		byte final_return[] = new byte[byte_counter + 2 + flush_bits];
		
		final_return[0] = (byte)ws;
		final_return[1] = (byte)text_height; // keeps only the low byte
		
		// grab all the byte chunk that is required
		for (int i = 2; i < final_return.length; i++)
		{
			final_return[i] = bit_data[i - 2];
		}

		return final_return;
	}

final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();
public static String bytesToHex(byte[] bytes) {
    char[] hexChars = new char[bytes.length * 2];
    for ( int j = 0; j < bytes.length; j++ ) 
    {
        // Masking undoes sign extension: (byte)240 is -16, and -16 & 0xFF gives 240, written as
        // "F0".
        int v = bytes[j] & 0xFF;
        hexChars[j * 2] = hexArray[v >>> 4];
        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
    }
    return new String(hexChars);
}
		
}
