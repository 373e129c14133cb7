package com.eq4096.up;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.eq4096.up.core.UP;
import com.eq4096.up.core.service;
import com.eq4096.up.pangle.PanglePlugin;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.ObjIntConsumer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example start. It does the host plugin SDK's part and no more: an Activity, service.config from
 * a JSON file, a UP.client that prints each event, the SDK init, then each line of a requests file
 * handed to exec. Run it with: mvn -B -q test -Dtest=Example [-Dexample.config=FILE]
 * [-Dexample.requests=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void start() throws Exception {
        UP.act = Robolectric.buildActivity(Activity.class).setup().get();
        service.config = new JSONObject(Files.readString(Paths.get(System.getProperty("example.config", "example/config.json"))));
        UP.client = (ObjIntConsumer<String>) (msg, ret) -> System.out.println("client " + ret + " " + msg);
        init_pangle.init(UP.act);
        PanglePlugin plugin = new PanglePlugin();
        System.out.println("info " + plugin.getInfo());
        idle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("example.requests", "example/requests.txt")))) {
            if (!line.isBlank()) {
                plugin.exec(line, (ObjIntConsumer<String>) (msg, ret) -> System.out.println("reply " + ret + " " + msg));
                idle();
            }
        }
    }

    /** Lets the loaders' posts run on the main looper, for a bounded time. */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
