/*
 * Asks OneShotCameraEngine.buildInstance for each engine kind and checks that it keeps one engine
 * per kind: the CLASSIC ID gives a OneShotClassicCameraEngine, the CAMERA2 ID gives a
 * CameraTwoEngine, and a repeated request hands back the very same object.
 */
package com.commonsware.cwac.cam2;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class OneShotCameraEngineTest {
    @Test
    public void buildInstanceGivesOneEngineOfEachKind() {
        Context c = RuntimeEnvironment.getApplication();
        CameraEngine classic = OneShotCameraEngine.buildInstance(c, CameraEngine.ID.CLASSIC);
        assertEquals(OneShotClassicCameraEngine.class, classic.getClass());
        // assertSame, not assertEquals: a second call must return the held instance, not a new
        // equal one.
        assertSame(classic, OneShotCameraEngine.buildInstance(c, CameraEngine.ID.CLASSIC));
        // No choice, and a device without camera2 support: the classic engine.
        assertSame(classic, OneShotCameraEngine.buildInstance(c, null));

        CameraEngine two = OneShotCameraEngine.buildInstance(c, CameraEngine.ID.CAMERA2);
        assertEquals(CameraTwoEngine.class, two.getClass());
        assertSame(two, OneShotCameraEngine.buildInstance(c, CameraEngine.ID.CAMERA2));
    }
}
