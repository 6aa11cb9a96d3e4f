/*
 * Loads one image out of a single packed asset file by seeking to a byte offset and decoding a
 * fixed number of bytes. Any short read, decode failure or I/O error yields null, and the stream
 * is closed on every path.
 */
package com.brivofen.nfc.res;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * 从资源包中读取图片
 */
public final class DrawableLoader {

	/**
	 * 资源包, 图片按偏移和长度存放
	 */
	private static final String PACK_NAME = "nfc_res.pack";

	/**
	 * 读取资源包中 offset 处 length 个字节, 解码为图片; 读取失败时返回 null
	 */
	public static Drawable load(Context context, long offset, long length) {
		InputStream in = null;
		try {
			in = context.getAssets().open(PACK_NAME);
			// skip may move fewer bytes than asked, so it loops until offset is reached; a
			// non-positive step means the stream ended before offset, and it gives up with null.
			long skipped = 0;
			while (skipped < offset) {
				long n = in.skip(offset - skipped);
				if (n <= 0) {
					return null;
				}
				skipped += n;
			}
			// length is cast to int, so one image must fit in an int-sized array; read also loops
			// because a single call may return fewer bytes than requested.
			byte[] data = new byte[(int) length];
			int read = 0;
			while (read < length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					return null;
				}
				read += n;
			}
			// A null bitmap means the bytes were not a decodable image, and that becomes a null
			// Drawable rather than an exception.
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
