/*
 * Checks the launch hand-off: the launcher activity must finish, and the intent it started must
 * name FreeMainActivity, which is then built from that same intent. The static helpers walk a view
 * tree and render it, and need no activity of their own.
 */
package com.draririx.talkingclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draririx.talkingclock.free.ui.activity.FreeMainActivity;
import com.draririx.talkingclock.ui.activity.FakeMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Starts the app from its launcher, prints the main screen's visible texts and saves it as target/main-screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends TestSupport {

	@Test
	public void launcherOpensMainScreen() throws Exception {
		// Built with a MAIN/LAUNCHER intent, as the home screen starts it; setup drives it to
		// resumed.
		Activity launcher = Robolectric.buildActivity(FakeMainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// Robolectric records started activities instead of launching them; this reads the intent
		// the launcher sent.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertTrue(launcher.isFinishing());
		assertEquals(FreeMainActivity.class.getName(), next.getComponent().getClassName());

		Activity main = Robolectric.buildActivity(FreeMainActivity.class, next).setup().visible().get();
		// Runs the queued main-looper tasks so views posted after resume exist before texts are
		// read.
		ShadowLooper.idleMainLooper();
		View root = main.getWindow().getDecorView();
		List<String> texts = texts(root);
		System.out.println("Visible texts: " + texts);
		saveScreen(root, new File("target/main-screen.png"));

		// The message is the whole text list, so a failure shows what was on screen.
		assertTrue(texts.toString(), texts.contains("Auto") && texts.contains("Manual") && texts.contains("Quick clock"));
	}

	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collectTexts(view, texts);
		return texts;
	}

	static void collectTexts(View view, List<String> texts) {
		// A hidden view ends the walk for its whole subtree, so texts under a GONE or INVISIBLE
		// parent are left out.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}

	static void saveScreen(View root, File file) throws Exception {
		// Clamps to at least 1x1 because createBitmap rejects a zero size, which a root that was
		// never laid out would give.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		// The class's NATIVE graphics mode is what makes this drawing produce real pixels.
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen saved to " + file.getAbsolutePath());
	}
}
