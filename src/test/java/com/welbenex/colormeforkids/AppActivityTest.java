/*
 * Robolectric tests start AppActivity against an AdService, a local HTTP server that answers with
 * one ad whose image is served from src/test/resources/ad.png. Each ad test builds the service
 * with launchWithAd and keeps it in the service field so stopService can shut it down afterwards.
 * launch points AppActivity.URL at that server and moves the main looper past the delay. The image
 * arrives on its own thread, so tests that check its pixel size first poll with awaitImage. The
 * share and more-apps tests build the activity directly and check the intents it starts.
 */
package com.welbenex.colormeforkids;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import adservice.AdService;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	/**
	 * The assertions expect this image to decode at 120 by 90 px.
	 */
	static final File AD = new File("src/test/resources/ad.png");
	static final String PAGE = "https://ads.example/page";
	/**
	 * Only launchWithAd sets this, so stopService skips it in tests that use no service.
	 */
	AdService service;

	@After
	public void stopService() {
		if (service != null) service.stop();
	}

	// Starts the app from its manifest entry with the ad service at url, past the 6 s delay; returns the content.
	ViewGroup launch(String url) {
		// This is a static field, set before the activity is built so the ad request goes to url.
		AppActivity.URL = url;
		Intent main = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.welbenex.colormeforkids");
		// Resolving the launch intent also checks that the manifest's launcher entry names
		// AppActivity.
		assertEquals(AppActivity.class.getName(), main.getComponent().getClassName());
		AppActivity app = Robolectric.buildActivity(AppActivity.class, main).setup().get();
		// Robolectric's main looper is paused, so delayed posts run only when its clock is moved
		// forward here.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
		return app.findViewById(android.R.id.content);
	}

	// Waits for ImageLoader to show the 120 px wide ad image.
	void awaitImage(ImageView image) throws InterruptedException {
		// This polls up to 100 times at 50 ms, about 5 s in all. Each idle runs the imageView.post
		// that sets the bitmap. On timeout it just returns, and the later assertions fail.
		for (int i = 0; i < 100 && image.getDrawable().getIntrinsicWidth() != 120; i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
	}

	ViewGroup launchWithAd(boolean closable) throws Exception {
		service = new AdService(AD, PAGE, closable);
		return launch(service.url);
	}

	// The start command runs this one: it prints what the screen holds.
	@Test
	public void startShowsTheAdWithItsCloseIcon() throws Exception {
		ViewGroup content = launchWithAd(true);
		ImageView image = (ImageView) content.getChildAt(0);
		awaitImage(image);
		for (int i = 0; i < content.getChildCount(); i++) {
			View view = content.getChildAt(i);
			System.out.println((i == 0 ? "ad, image " + image.getDrawable().getIntrinsicWidth() + "x" + image.getDrawable().getIntrinsicHeight() + " from the service, " : "close icon, ")
					+ view.getLayoutParams().width + "x" + view.getLayoutParams().height + " at " + view.getX() + "," + view.getY());
		}
		assertEquals(90, image.getDrawable().getIntrinsicHeight());
		// The ad is 150 px smaller than the root on each axis: a 480 px wide root gives a 330 px
		// wide ad.
		assertEquals(content.getRootView().getWidth() - 150, image.getLayoutParams().width);
		assertEquals(content.getRootView().getHeight() - 150, image.getLayoutParams().height);
		assertEquals(R.drawable.close_icon, shadowOf(((ImageView) content.getChildAt(1)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void adRequestCarriesThePackageName() throws Exception {
		launchWithAd(true);
		// The XML body the service kept must hold the package name, then the arguments 1 and 0.
		assertTrue(service.request.contains("<package>com.welbenex.colormeforkids</package><arg>1</arg><arg>0</arg>"));
	}

	@Test
	public void adThatMayNotBeClosedHasNoCloseIcon() throws Exception {
		// Only the ad image is added, with no close icon after it.
		assertEquals(1, launchWithAd(false).getChildCount());
	}

	@Test
	public void tappingTheCloseIconHidesTheAd() throws Exception {
		ViewGroup content = launchWithAd(true);
		content.getChildAt(1).performClick();
		assertEquals(View.INVISIBLE, content.getChildAt(0).getVisibility());
	}

	@Test
	public void tappingTheAdOpensItsPage() throws Exception {
		ViewGroup content = launchWithAd(false);
		content.getChildAt(0).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertTrue(open.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals(Uri.parse(PAGE), open.getData());
		assertEquals(View.INVISIBLE, content.getChildAt(0).getVisibility());
	}

	@Test
	public void noAdWhenTheServiceIsUnreachable() {
		// Nothing listens on port 1 of the loopback address, so the connection fails and no view
		// is added.
		assertEquals(0, launch("http://127.0.0.1:1/service.asmx").getChildCount());
	}

	@Test
	public void shareCopiesTheDrawingAndOffersIt() throws Exception {
		AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
		Files.copy(AD.toPath(), new File(app.getFilesDir(), "drawing.png").toPath());
		// The drawing's name is given relative to the files directory, with a leading slash.
		AppActivity.callShare("/drawing.png");
		File copy = new File(Environment.getExternalStorageDirectory(), "ColorMeForKids/drawing.png");
		assertTrue(copy.length() > 0);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals("Share Via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser carries the actual share intent in EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", share.getType());
		assertEquals(Uri.fromFile(copy), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void moreAppsOpensTheDevelopersPage() {
		AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
		AppActivity.OpenUrl();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertTrue(open.getDataString().startsWith("https://play.google.com/store/apps/developer"));
	}
}
