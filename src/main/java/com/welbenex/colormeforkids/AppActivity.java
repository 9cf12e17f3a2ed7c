/*
 * Six seconds after the activity is created, it reads a request template from assets, fills it and
 * sends it through HTTPOST. When a JSON object comes back, it overlays a large image loaded from
 * the returned image URL, with a close button if a close value was returned, and tapping the image
 * opens the returned page. The static helpers callShare and OpenUrl use the instance stored in
 * onCreate, so an activity must have been created before either is called.
 */
package com.welbenex.colormeforkids;

import android.annotation.SuppressLint;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

import sonar.systems.framework.SonarFrameworkActivity;

public class AppActivity extends SonarFrameworkActivity {
	private static AppActivity app=null;
	/**
	 * Holds the last filled-in request body built by callwebservice.
	 */
	public static String request;
	public static String URL = "http://www.ads-service.example/service.asmx";// WebService
	String strParsedValue = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app=this;
		// The Handler is created on the main thread, so the delayed Runnable also runs there after
		// 6000 ms.
		Handler handler = new Handler();
		// Wait for 6 seconds before popping up. (Adding delay)
		handler.postDelayed(new Runnable() {
			public void run() {
				callwebservice();
			}
		}, 6000);

	}

	public void callwebservice() {
		String xml = null;
		try {
			// If opening or reading fails, the exception is only logged and xml stays null.
			xml = convertStreamToString(getAssets().open("request.xml"));
			Log.d("xml", xml);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The template's format specifiers receive, in order, the package name, "1" and "0".
		request = String.format(xml, "com.welbenex.colormeforkids", "1", "0");
		HTTPOST httpost = new HTTPOST();
		
		
		httpost.getResponseByXML(URL, request);

	 	httpost.getResponseByFile(URL);

		// The overlay is built only when the response produced a JSON object; otherwise nothing is
		// added to the screen.
		if (httpost.jsonobject != null) {
			
			int loader = R.drawable.loader;

			final ImageView image = new ImageView(this);
			image.setImageResource(loader); // your image
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ScreenResolution screenRes = deviceDimensions();
			image.setLayoutParams(params);
			// Example: a 1080 by 1920 screen gives an image 930 wide and 1770 tall, offset 70
			// right and 40 down.
			image.getLayoutParams().height = screenRes.height-150;
			image.getLayoutParams().width = screenRes.width-150;
			image.setX(70);
			image.setY(40);
			addContentView(image, params);

			String image_url = httpost.imageUrl;
			ImageLoader imgLoader = new ImageLoader(getApplicationContext());
			// The loader drawable stays shown until the image at image_url replaces it.
			imgLoader.DisplayImage(image_url, loader, image);

			
			// Created even when no close button is shown, because both click listeners below refer
			// to it.
			final ImageView image2 = new ImageView(this);
			
			if(httpost.close!=null)
			{
			image2.setImageResource(R.drawable.close_icon); // your image
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ScreenResolution screenRes2 = deviceDimensions();
			image2.setLayoutParams(params2);
			// Integer division: a 1080 by 1920 screen gives a button 67 wide and 120 tall.
			image2.getLayoutParams().height = screenRes2.height/16;
			image2.getLayoutParams().width = screenRes2.width/16;
			// The x offset equals the image's width, which is 70 less than its right edge, so the
			// button overlaps the image's right part.
			image2.setX(image.getLayoutParams().width);
			image2.setY(30);
			addContentView(image2, params2);

			image2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Dismissing clears both bitmaps and disables both views, but only the large
					// image is made invisible.
					image.setImageBitmap(null);
					image2.setImageBitmap(null);
					
					image.setClickable(false);
					image2.setClickable(false);
					image.setEnabled(false);
					image2.setEnabled(false);
					image.setVisibility(View.INVISIBLE);
					Log.v("Response", " click2");
					

				}
			});
			}
			
			// Copied into a final local so the click listener can capture it.
			final String openpage = httpost.pageUrl;
			
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					
					
					// Opens the returned page with a browsable VIEW intent, then dismisses the
					// overlay the same way the close button does.
					Intent urlintent = new Intent(Intent.ACTION_VIEW);
					urlintent.addCategory(Intent.CATEGORY_BROWSABLE);
					urlintent.setData(Uri.parse(openpage));
					startActivity(urlintent);
					
					image.setImageBitmap(null);
					if(httpost.close!=null){
					image2.setImageBitmap(null);
					}
					image.setClickable(false);
					image2.setClickable(false);
					image.setEnabled(false);
					image2.setEnabled(false);
					image.setVisibility(View.INVISIBLE);
					Log.v("Response", " click");

				}
			});
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	ScreenResolution deviceDimensions() {
		ScreenResolution dis;
		// API 13 and later use Display.getSize; older versions fall back to getWidth and
		// getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            dis=new ScreenResolution(size.x,size.y);
        }
		else
		{
			Display display = getWindowManager().getDefaultDisplay(); 
			dis=new ScreenResolution(display.getWidth(),display.getHeight());  // deprecated
			
		}
		return dis;
	}

	
	private class ScreenResolution {

		int width = 0, height = 0;
		public ScreenResolution(int width, int height) {
			this.width=width;
			this.height=height;
		}
	}

	public static String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			// readLine strips line terminators, so every line, including the last, ends with a
			// single "\n".
			sb.append(line + "\n");
		}
		// Closes the caller's stream.
		is.close();
		return sb.toString();
	}
	
	public static void callShare(String title){
		
		ContextWrapper c = new ContextWrapper(app);
		// title is appended without a separator, so it must start with "/" to name a file inside
		// the files directory.
		String savePath =c.getFilesDir().getPath()+title;
		 System.out.println("Paht to check --"+savePath);
		 File imgFile = new  File(savePath);
		 // decodeFile returns null for a missing or undecodable file; compress then throws, and
		 // the method returns without sharing.
		 Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		 ArrayList<Uri> imageUris = new ArrayList<Uri>();
	      imageUris.add(Uri.parse(savePath));
		 OutputStream out = null;
			File filepath = Environment.getExternalStorageDirectory();
			File dir = new File(filepath.getAbsolutePath()
					+ "/ColorMeForKids/");
			dir.mkdirs();
			File file = new File(dir, title);		
			try {		
			    out = new FileOutputStream(file);
			   // PNG is lossless, so the quality value 100 has no effect.
			   myBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			   out.flush();
			   out.close();	
			   
			   
			   
			} catch (Exception e) {
			       e.printStackTrace();
			       // On any write failure no share chooser is shown.
			       return;
			} finally {
			       try { if (out != null) out.close(); } catch (Exception ignored) {}
			}
			Intent share = new Intent(Intent.ACTION_SEND);
			 // The external copy, not the internal file, is the one attached as the shared stream.
			 Uri storage = Uri.fromFile(file);
			share.setType("image/*");
			
			
			share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			
			share.putExtra(Intent.EXTRA_STREAM, storage);
			
			share.putExtra(
                    Intent.EXTRA_TEXT,
                    "Color Me For Kids \n https://play.google.com/store/apps/developer?id=Example+Studio&hl=en");
			app.startActivity(Intent.createChooser(share, "Share Via"));
	}
	
	public static void OpenUrl(){
		// Uses the stored activity as context.
		Intent urlintent = new Intent(Intent.ACTION_VIEW);
		urlintent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio&hl=en"));
		app.startActivity(urlintent);
	}
}
