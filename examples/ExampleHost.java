/*
 * Example host: does the lock-screen app's part and no more. Under Robolectric (native graphics,
 * a 720 x 1280 screen) it creates RootView in an Activity, starts it with a start bundle whose
 * values come from system properties named like the bundle keys (-Dbatterylevel=35 ...), resumes
 * it, runs the WeatherService that onStart asked for as the system would, lets the main looper
 * run, writes what RootView draws to target/lockscreen.png, then pauses and destroys it.
 * Run it as the README says: mvn -Pexample test, with stubs/WeatherServer.java running.
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;

import com.evrotia.goscreenlock.theme.citylight.view.RootView;
import com.evrotia.goscreenlock.theme.citylight.weather.util.WeatherService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class);
        host.get().setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        Activity activity = host.setup().get();
        RootView root = new RootView(activity);
        activity.setContentView(root);

        Bundle bundle = new Bundle();
        bundle.putBoolean("isdisplaydate", flag("isdisplaydate", true));
        bundle.putString("dateformat", System.getProperty("dateformat", "yyyy-MM-dd"));
        bundle.putBoolean("islocksound", flag("islocksound", false));
        bundle.putBoolean("isunlocksound", flag("isunlocksound", true));
        bundle.putBoolean("isquake", flag("isquake", true));
        bundle.putInt("istime24", number("istime24", 1));
        bundle.putInt("call", number("call", 1));
        bundle.putInt("sms", number("sms", 2));
        bundle.putInt("lockbg", number("lockbg", 0));
        bundle.putBoolean("isfullscreen", flag("isfullscreen", true));
        bundle.putInt("batterystate", number("batterystate", 1));
        bundle.putInt("batterylevel", number("batterylevel", 80));
        boolean hostWeather = flag("isweatherserviceopened", false);
        bundle.putBoolean("isweatherserviceopened", hostWeather);
        if (hostWeather) {
            bundle.putString("cityname", System.getProperty("cityname", "Hangzhou"));
            bundle.putInt("weathertype", number("weathertype", 3));
            bundle.putFloat("currtemperature", number("currtemperature", 70));
            bundle.putFloat("hightemperature", number("hightemperature", 77));
            bundle.putFloat("lowtemperature", number("lowtemperature", 61));
        }
        root.onStart(bundle);
        root.onResume();

        // The system would start the service that onStart asked for.
        Intent service = shadowOf(activity).getNextStartedService();
        ServiceController<WeatherService> controller = null;
        if (service != null) {
            controller = Robolectric.buildService(WeatherService.class, service).create().startCommand(0, 1);
        }
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/lockscreen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/lockscreen.png, " + bitmap.getWidth() + " x " + bitmap.getHeight());

        root.onPause();
        root.onDestroy();
        if (controller != null) {
            controller.destroy();
        }
    }

    private static boolean flag(String key, boolean value) {
        return Boolean.parseBoolean(System.getProperty(key, String.valueOf(value)));
    }

    private static int number(String key, int value) {
        return Integer.parseInt(System.getProperty(key, String.valueOf(value)));
    }
}
