/*
 * The app's start on this host, Robolectric: it sets up the stand-ins for the phone's media store
 * and for the backgrounds server, builds MainActivity and writes a picture of its screen to
 * target/start.png. Run it with: mvn test -Dtest=Start. The tests set up the same stand-ins.
 */
package standin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.km.copypasteshape.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Start {
	private static final File DATA = new File("stubs/host/data");
	public static BackgroundsServer server;

	/**
	 * Copies data/albums into the phone's Pictures folder (each picture a second newer than the one
	 * before it, by album and name), registers the media store over it and (re)starts the backgrounds server
	 * over data/backgrounds. Returns the Pictures folder.
	 */
	public static File standIns() throws IOException {
		File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
		long time = 1700000000000L;
		String[] albums = new File(DATA, "albums").list();
		Arrays.sort(albums);
		for (String album : albums) {
			String[] names = new File(DATA, "albums/" + album).list();
			Arrays.sort(names);
			for (String name : names) {
				File copy = new File(pictures, album + "/" + name);
				copy.getParentFile().mkdirs();
				Files.copy(new File(DATA, "albums/" + album + "/" + name).toPath(), copy.toPath(),
						StandardCopyOption.REPLACE_EXISTING);
				copy.setLastModified(time += 1000);
			}
		}
		MediaStoreProvider.root = pictures;
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		if (server != null) {
			server.stop();
		}
		server = new BackgroundsServer(new File(DATA, "backgrounds"));
		return pictures;
	}

	@Test
	public void start() throws Exception {
		standIns();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View screen = main.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File out = new File("target/start.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("MainActivity is up; its screen: " + out.getAbsolutePath());
	}
}
