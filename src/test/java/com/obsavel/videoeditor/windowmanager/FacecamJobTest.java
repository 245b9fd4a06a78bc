/*
 * Tests the floating tools panel's camera and watermark switches under Robolectric with native
 * graphics. Before each test a fresh RecorderDevice is made and a front camera is registered at id
 * 0. toolsPanel starts FloatWindowService once per test, clicks the bubble's tools button, and
 * finds the FloatToolsView among the views added to the window manager. The assertions read
 * FloatWindowManager's static isFloating and cameraPreviewView and compare them with that window
 * list. The service is destroyed after each test.
 */
package com.obsavel.videoeditor.windowmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.SwitchCompat;

import com.dravelor.recorder.editor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import backend.BackendRule;

/**
 * The bubble's "more tools" panel turns the facecam on: the camera's preview floats over the
 * screen and the front camera previews into it; turned off, the window goes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacecamJobTest {
    @ClassRule
    public static BackendRule backend = new BackendRule();

    /**
     * Rebuilt before every test; its app context and helpers are used for permissions and
     * started-screen lookups.
     */
    private RecorderDevice phone;
    /**
     * Null until toolsPanel first runs. Later calls in the same test reuse it instead of starting
     * a second service.
     */
    private ServiceController<FloatWindowService> bubbleService;

    @Before
    public void setUp() throws Exception {
        phone = new RecorderDevice();
        // The only camera registered is a front one at id 0, which is why the preview test expects
        // the last opened id to be 0.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
    }

    private List<View> windows() {
        // Floating windows are seen through the shadow of FloatWindowManager's window manager,
        // whose getViews lists every view added as a window.
        ShadowWindowManagerImpl shadow = (ShadowWindowManagerImpl) shadowOf(FloatWindowManager.getWindowManager(phone.app));
        return shadow.getViews();
    }

    @After
    public void tearDown() {
        // Only a test that reached toolsPanel has a service to destroy.
        if (bubbleService != null) bubbleService.destroy();
    }

    /**
     * The bubble as the home starts it (MainPagerActivity.startBubbleOrTutorial: FloatWindowService with the screen's
     * height), then its tools button: the "more tools" panel.
     */
    private FloatToolsView toolsPanel() {
        if (bubbleService == null) {
            // "sreenHeight" carries the screen height of 1920 that the service is started with.
            Intent start = new Intent(phone.app, FloatWindowService.class).putExtra("sreenHeight", 1920);
            bubbleService = Robolectric.buildService(FloatWindowService.class, start).create().startCommand(0, 1);
        }
        // Each call clicks the tools button on the static bubbleView again, then scans the windows
        // for the panel.
        FloatWindowManager.bubbleView.findViewById(R.id.toolsIv).performClick();
        for (View window : windows()) {
            if (window instanceof FloatToolsView) return (FloatToolsView) window;
        }
        // Fails the test when no added window is a FloatToolsView.
        throw new AssertionError("no tools panel");
    }

    private SwitchCompat cameraSwitch() {
        // Calling this twice in one test clicks the tools button twice but reuses the same
        // service.
        return toolsPanel().findViewById(R.id.sc_tools_camera);
    }

    @Test
    public void facecamPreviewsTheFrontCamera() throws Exception {
        // Granting the permission before the click skips the permission screen, so the switch
        // shows the facecam directly.
        shadowOf(phone.app).grantPermissions(Manifest.permission.CAMERA);
        cameraSwitch().performClick();
        // Lets posted work run, so the preview window is added before it is checked.
        RecorderDevice.idle();
        assertTrue(FloatWindowManager.isFloating);
        FloatCameraPreviewView preview = FloatWindowManager.cameraPreviewView;
        assertTrue("the facecam floats", windows().contains(preview));

        // the system hands the window's surface to the preview once it is drawn
        TextureView texture = preview.findViewById(R.id.textureView);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(1), 300, 400);
        // The controller's private camera field is read by reflection and awaited until the
        // surface callback has opened a camera.
        Camera camera = RecorderDevice.await(() -> ReflectionHelpers.getField(FloatCameraController.getInstance(), "camera"));
        assertNotNull("a camera opened", camera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // Previewing can start after the open, so this is awaited as well.
        assertTrue(RecorderDevice.await(() -> shadowOf(camera).isPreviewing()));

        // A second click on the same switch turns the facecam off. The flag clears and the preview
        // window is removed.
        cameraSwitch().performClick();
        assertFalse(FloatWindowManager.isFloating);
        assertFalse(windows().contains(preview));
    }

    @Test
    public void theCameraIsAskedForFirst() throws Exception {
        // Without the camera permission, the click opens nothing floating and starts
        // PermissionDelegateActivity with the action "requestCamera".
        cameraSwitch().performClick();
        assertFalse(FloatWindowManager.isFloating);
        Intent ask = phone.nextStarted("PermissionDelegateActivity");
        assertEquals("requestCamera", ask.getStringExtra("action"));

        Activity delegate = Robolectric.buildActivity(PermissionDelegateActivity.class, ask).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(delegate).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is made in the shadow before the result is delivered, so any permission check
        // in the callback sees it as granted.
        shadowOf(phone.app).grantPermissions(Manifest.permission.CAMERA);
        delegate.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        RecorderDevice.idle();
        assertTrue("granted, the facecam shows", FloatWindowManager.isFloating);
        assertTrue(windows().contains(FloatWindowManager.cameraPreviewView));
        // After a grant the delegate shows the facecam and finishes itself.
        assertTrue(delegate.isFinishing());
    }

    @Test
    public void turningTheWatermarkOffNeedsThePaidVersion() {
        // Non-members start with the watermark on. Clicking the switch leaves it checked and opens
        // the VIP offer with the type_key "tools_click_watermark".
        SwitchCompat watermark = toolsPanel().findViewById(R.id.sc_tools_watermark);
        assertTrue("non-members record with the watermark", watermark.isChecked());
        watermark.performClick();
        assertTrue(watermark.isChecked());
        assertEquals("tools_click_watermark", phone.nextStarted("GoogleVipBuyActivity").getStringExtra("type_key"));
    }
}
