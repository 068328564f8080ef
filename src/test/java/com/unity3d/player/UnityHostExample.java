package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.fenranix.auth.SuperSDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Does Unity's part and no more: starts the stand-in server, hands an Activity to SuperSdkActivity,
 * makes the calls of -Dcalls in order (";" between calls, " " between arguments, "," between list
 * items) and prints every UnitySuperSDKCallback call with its argument.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    static StandInServer server;
    static Activity activity;
    static int devices;
    static final List<String> callbacks = new ArrayList<>();
    static final UnitySuperSDKCallback unity = (UnitySuperSDKCallback) Proxy.newProxyInstance(
            UnitySuperSDKCallback.class.getClassLoader(), new Class<?>[]{UnitySuperSDKCallback.class}, (proxy, method, args) -> {
                String line = method.getName() + (args == null ? "" : " " + args[0]);
                System.out.println("< " + line);
                callbacks.add(line);
                return null;
            });

    @Test
    public void run() throws Exception {
        SuperSdkActivity sdk = start();
        for (String call : System.getProperty("calls", "").split(";")) {
            call(sdk, call.trim());
            await(() -> !callbacks.isEmpty(), 3000);
            callbacks.clear();
        }
    }

    /** A new device starting the game: a new Activity and bridge; the stand-in server once. */
    static SuperSdkActivity start() throws Exception {
        if (server == null) {
            server = StandInServer.start(18080);
        }
        for (Class<?> type : new Class<?>[]{SuperSdkActivity.class, SuperSDKManager.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        SuperSDKManager.mLogger = null;
        callbacks.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device" + ++devices);
        return SuperSdkActivity.sharedInstance(activity);
    }

    /** Calls the method named by the first word with the others, and the callback if it takes one. */
    static void call(SuperSdkActivity sdk, String line) throws Exception {
        System.out.println("> " + line);
        String[] words = line.split(" ");
        for (Method method : SuperSdkActivity.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            int n = words.length - 1;
            if (method.getName().equals(words[0]) && (types.length == n || types.length == n + 1 && types[n] == UnitySuperSDKCallback.class)) {
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    args[i] = i == n ? unity : types[i] == int.class ? Integer.valueOf(words[i + 1])
                            : types[i] == boolean.class ? Boolean.valueOf(words[i + 1])
                            : types[i] == String[].class ? words[i + 1].split(",") : words[i + 1];
                }
                method.invoke(sdk, args);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** Makes the call and gives the argument of the callback of that name. */
    static String call(SuperSdkActivity sdk, String line, String name) throws Exception {
        call(sdk, line);
        return await(name);
    }

    static String await(String name) throws Exception {
        await(() -> callbacks.stream().anyMatch(c -> (c + " ").startsWith(name + " ")), 5000);
        String line = callbacks.stream().filter(c -> (c + " ").startsWith(name + " ")).findFirst()
                .orElseThrow(() -> new AssertionError("No " + name + " in " + callbacks));
        callbacks.remove(line);
        return line.substring(name.length()).trim();
    }

    /** Runs the main looper until done holds or the time is up; tells whether it holds. */
    static boolean await(BooleanSupplier done, long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }
}
