package com.evnoren;

import android.graphics.Bitmap;
import android.view.View;

import com.evnoren.server.StandInServer;
import com.evnoren.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: the server stand-in with the data folder, the launcher under Robolectric, what the
 * screen shows printed and a screenshot written to target/start.png. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

	@Test
	public void start() throws IOException {
		StandInServer server = AppHarness.start();
		try {
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			View screen = home.getWindow().getDecorView();
			// a phone's screen, laid out as the replies come in, so that the list makes its rows
			for (int i = 0; i < 3; i++) {
				AppHarness.idleUntil(() -> false, 2000);
				AppHarness.layout(screen);
			}
			System.out.println("== the screen shows:");
			for (String text : AppHarness.texts(screen)) {
				System.out.println(text);
			}
			Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
			screen.draw(new android.graphics.Canvas(bitmap));
			File png = new File("target/start.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== screenshot: " + png.getAbsolutePath());
		} finally {
			AppHarness.stop(server);
		}
	}
}
