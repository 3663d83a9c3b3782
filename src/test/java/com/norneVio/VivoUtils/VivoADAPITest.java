/*
 * Drives three vivo agents against one shared SDK set-up to show that it happens once, from the
 * first app id accepted: a load before set-up fails, a too-short id changes nothing, and ids
 * offered later do not reach the manager.
 */
package com.norneVio.VivoUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.AdTestSupport;
import com.norneVio.ADAgents.VivoAgent;
import com.norneVio.ADAgents.VivoNativeAgent;
import com.norneVio.ADAgents.VivoNativeMAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK is set up once per process; this class runs in a process of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class VivoADAPITest extends AdTestSupport {

    @Test
    public void sdkIsSetUpOnceByTheFirstAgentWithAnAppId() throws Exception {
        Activity game = game();
        serve("plaque", null, null, 1);
        VivoAgent vivo = new VivoAgent();
        vivo.init(game);
        ADParam early = param(1, "plaque");
        vivo.loadIntersitial(early);
        // No app id has reached the manager yet, so this load has to end in LoadFail.
        awaitStatus(early, ADParam.ADItemStaus_LoadFail);

        // An app id too short to be one leaves the SDK as it was.
        vivo.loadAdSource(new ADSourceParam("x"));
        assertFalse(VivoADAPI.getInstance().isInited());

        VivoNativeAgent nativeAgent = new VivoNativeAgent();
        nativeAgent.init(game);
        nativeAgent.loadAdSource(new ADSourceParam("first-app"));
        assertTrue(VivoADAPI.getInstance().isInited());
        VivoNativeMAgent nativeMAgent = new VivoNativeMAgent();
        nativeMAgent.init(game);
        nativeMAgent.loadAdSource(new ADSourceParam("second-app"));
        vivo.loadAdSource(new ADSourceParam("third-app"));
        // Four ids were offered, yet the manager logged a single init, and the next check pins it
        // to first-app.
        assertEquals(1, logged("VivoAdManager", "init appId="));
        assertEquals(1, logged("VivoAdManager", "init appId=first-app"));

        ADParam later = param(2, "plaque");
        vivo.loadIntersitial(later);
        // The position that failed at the start now loads, so the set-up made through the native
        // agent also serves the plain agent.
        awaitStatus(later, ADParam.ADItemStaus_LoadSuccess);
    }
}
