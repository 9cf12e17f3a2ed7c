package com.welbenex.colormeforkids;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

// Shows the loader at once, then the image fetched from url off the main thread.
public class ImageLoader {
	public ImageLoader(Context context) {
	}

	/**
	 * The loader stays if the fetch fails; post hands the bitmap to the view's thread, which alone
	 * may change it.
	 */
	public void DisplayImage(final String url, int loader, final ImageView imageView) {
		imageView.setImageResource(loader);
		new Thread(() -> {
			try (InputStream in = new URL(url).openStream()) {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				imageView.post(() -> imageView.setImageBitmap(bitmap));
			} catch (Exception e) {
				Log.e("ImageLoader", "no image from " + url, e);
			}
		}).start();
	}
}
