package net.obvovan.cloudonixsdk;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SmokeTest extends SdkTestBase {
    @Test
    public void bindsAndRegisters() {
        long t = System.currentTimeMillis();
        startAndBind();
        System.out.println("LICENSE: " + await("onLicense"));
        registered2();
        System.out.println("EVENTS " + events + " in " + (System.currentTimeMillis() - t));
    }

    void registered2() {
        licenseSucceeds();
        client.setConfiguration(account());
        await("onSipStarted");
        client.registerAccount();
        await("onRegisterState REGISTRATION_SUCCESS");
        assertTrue(client.isRegistered());
    }
}
