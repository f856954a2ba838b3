/*
 * Stand-in for the ZXing demo's QR image helper (com.zijunlin.Zxing.Demo.CreateQRImageTest):
 * createQRImage encodes the text with ZXing core's QRCodeWriter and returns it as a
 * QR_WIDTH x QR_HEIGHT black-on-white Bitmap, or null when the text cannot be encoded.
 */
package com.zijunlin.Zxing.Demo;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class CreateQRImageTest
{
	private static final int QR_WIDTH = 300;
	private static final int QR_HEIGHT = 300;

	public Bitmap createQRImage(String text)
	{
		try
		{
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int y = 0; y < QR_HEIGHT; y++)
			{
				for (int x = 0; x < QR_WIDTH; x++)
					pixels[y * QR_WIDTH + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			return bitmap;
		}
		catch (WriterException e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
