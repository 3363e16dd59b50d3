package com.elnomex.guitartabs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.elnomex.guitartabs.storeserver.StoreServer;
import com.elnomex.guitartabs.util.ApiConnectionUtil;
import com.elnomex.guitartabs.util.ConfirmPurchaseXmlHandler;
import com.elnomex.guitartabs.vo.GuitarTabsApp;

import java.io.FileOutputStream;
import java.util.Collections;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (README): starts the stand-in store server (stubs/server) and points the app at
 * it, resolves the launcher activity from the manifest, starts it as Android would, lets its work
 * settle and saves its screen to target/start.png.
 * Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		StoreServer store = StoreServer.start().pointAppHere();
		try {
			startApp();
		} finally {
			store.stop();
		}
	}

	private void startApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the app's credit request, to show that it reaches the store server
		String udid = ((GuitarTabsApp) app).getUniqueDeviceId();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		ConfirmPurchaseXmlHandler credits = new ConfirmPurchaseXmlHandler();
		factory.newSAXParser().parse(ApiConnectionUtil.getHttpResponseAsInputSource(
				"https://webservices.vendor.example/guitartab/androidApi/getUserCredits", "GET", Collections.singletonMap("udid", udid)), credits);
		System.out.println("Store server at " + System.getProperty(StoreServer.SETTING) + ": device " + udid + " has " + credits.getCredits() + " credits");
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		View decor = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + launcher.getName() + "; screen saved to target/start.png");
	}
}
