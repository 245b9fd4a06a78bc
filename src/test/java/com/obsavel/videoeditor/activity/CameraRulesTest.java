/*
 * Builds a camera screen through CameraJobTest's helper, taps the record toggle and checks a
 * refused start: the free-space warning is the latest toast, the toggle stays unselected and
 * nothing else is started.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.dravelor.recorder.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The camera's rule: it records only with at least 10 GB free. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraRulesTest {

    @Test
    public void withTooLittleFreeSpaceNothingIsRecorded() throws Exception {
        CameraActivity camera = CameraJobTest.camera(4);
        camera.findViewById(R.id.bt_toggle).performClick();
        assertEquals(ToolsDevice.text(R.string.camera_freememory_space_no_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(camera.findViewById(R.id.bt_toggle).isSelected()); // not recording
        // getNextStartedActivity gives null when the tap started no activity, so this rules out
        // the capture moving on to another screen.
        assertEquals(null, shadowOf(camera).getNextStartedActivity());
    }
}
