/*
 * Runs the SDK as an app would, inside Robolectric: the licence key comes from the license system
 * property, a dynamic proxy stands in for IVoIPObserver and prints every callback, and the client
 * starts VoipService. Robolectric does not start or bind services on its own. So the code builds
 * the service from the intent the client sent and registers its binder before client.bind. It then
 * pumps the main looper and RemoteParty.step until onLicense arrives or 20 seconds pass, and
 * prints the client's state either way.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import net.obvovan.cloudonixsdk.api.interfaces.IVoIPObserver;
import net.obvovan.cloudonixsdk.appinterface.CloudonixSDKClient;
import net.obvovan.cloudonixsdk.service.VoipService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sipsdk.RemoteParty;

/**
 * The SDK at work, as an app uses it, with Robolectric as Android: creates the client with the licence
 * key given on the command line, starts and binds VoipService, and prints every event it delivers.
 * Run: mvn -B -Pexample test -Dlicense=YOUR-LICENSE-KEY
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
    /**
     * Written by the proxy listener and polled by the wait loop; volatile so a write made on any
     * thread is seen by the loop.
     */
    private volatile boolean licenseAnswered;

    @Test
    public void run() throws Exception {
        String licenseKey = System.getProperty("license", "");
        // A value starting with ${ is a property reference that Maven left unfilled because
        // -Dlicense was not given.
        if (licenseKey.isEmpty() || licenseKey.startsWith("${")) {
            throw new IllegalArgumentException("Give the licence key: mvn -B -Pexample test -Dlicense=YOUR-LICENSE-KEY");
        }
        Application app = RuntimeEnvironment.getApplication();

        // The app's part: the client, a listener that prints every event, start and bind.
        CloudonixSDKClient client = CloudonixSDKClient.getInstance(licenseKey);
        client.initPreferences(app);
        client.addEventsListener((IVoIPObserver) Proxy.newProxyInstance(IVoIPObserver.class.getClassLoader(),
                new Class<?>[]{IVoIPObserver.class}, (proxy, method, args) -> {
                    // Proxies also route equals, hashCode and toString through this handler.
                    // Answering them by identity keeps the listener usable in collections, and
                    // returning null for hashCode would fail when it is unboxed to int.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : "printer";
                    }
                    System.out.println("event: " + method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
                    // The |= keeps the flag true once any onLicense call has been seen.
                    licenseAnswered |= method.getName().equals("onLicense");
                    return null;
                }));
        client.startService(app);

        // Android's part: start VoipService from the intent the SDK sent, and hand its binder to the SDK's bind.
        Intent start = shadowOf(app).getNextStartedService();
        VoipService service = Robolectric.buildService(VoipService.class, start).create().startCommand(0, 1).get();
        // This must come before client.bind, otherwise the bind finds no binder for VoipService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VoipService.class), service.onBind(start));
        client.bind(app);

        // Let Android's main looper and the engine's events run until the licence has been answered.
        long end = System.currentTimeMillis() + 20000;
        while (!licenseAnswered && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            while (RemoteParty.step()) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(20);
        }
        System.out.println("licence accepted: " + client.checkLicense());
        System.out.println("service initialized: " + client.isInitialized() + ", registered: " + client.isRegistered()
                + ", calls: " + client.getNumberOfCalls());
    }
}
