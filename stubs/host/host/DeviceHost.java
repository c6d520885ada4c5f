package host;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvotor.proxyvpn.Launcher;
import com.fenvotor.proxyvpn.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device (Robolectric is the host here): starts the API stand-in server, then
 * BasicApplication and Launcher as a device starts them, runs the services the app starts, prints
 * what the main screen shows and saves a picture of it (-Dscreen.file).
 */
public class DeviceHost {

    /**
     * Runs the services the app has started, as the device would, until none is left; then lets
     * the main thread take the answers that arrive within timeoutMs. Returns the intents run.
     */
    @SuppressWarnings("unchecked")
    public static List<Intent> runStartedServices(Application app, long timeoutMs) throws Exception {
        List<Intent> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            started.add(intent);
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService((Class<IntentService>) cls, intent).create().handleIntent();
            } else {
                Robolectric.buildService((Class<Service>) cls, intent).create().startCommand(0, 1);
            }
        }
        idle(timeoutMs);
        return started;
    }

    /**
     * Runs the main thread's queue for timeoutMs, so answers from other threads are taken.
     */
    public static void idle(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    /**
     * The main screen as text: status, location, IP, server, button and the countries.
     */
    public static String describeScreen(Activity activity) {
        StringBuilder screen = new StringBuilder();
        screen.append("status: ").append(text(activity, R.id.tvProtection)).append('\n');
        screen.append(text(activity, R.id.textView8)).append(": ").append(text(activity, R.id.tv_location)).append('\n');
        screen.append("IP: ").append(text(activity, R.id.tv_ip)).append('\n');
        screen.append("server: ").append(text(activity, R.id.tv_server_name)).append('\n');
        screen.append("button: ").append(text(activity, R.id.btn_conn_to)).append('\n');
        screen.append("countries:");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rvCountryList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            screen.append(' ').append(((TextView) item.findViewById(R.id.tv_country_name)).getText());
            if (item.isSelected()) {
                screen.append(" [selected]");
            }
            screen.append(i < list.getChildCount() - 1 ? "," : "");
        }
        return screen.append('\n').toString();
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Device {
        @Test
        public void start() throws Exception {
            Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
            runStartedServices(RuntimeEnvironment.getApplication(), 2000);
            System.out.print(describeScreen(launcher));

            View screen = launcher.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            String file = System.getProperty("screen.file", "target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture of the screen: " + file);
        }
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = new ApiServer(ApiServer.PORT, ApiServer.defaultLocations()).start();
        Result result = JUnitCore.runClasses(Device.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
