package jp.prilevo.cloudnine9.contents.customview.zoom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DynamicZoomControlTest {

    private static final float DELTA = 1e-4f;

    private DynamicZoomControl control;
    private ZoomState state;

    @Before
    public void setUp() {
        // Content 200x100 in a 100x100 view: aspect quotient 2, so at zoom 1 the content is one
        // view wide and half a view high.
        AspectQuotient quotient = new AspectQuotient();
        quotient.updateAspectQuotient(100, 100, 200, 100);
        control = new DynamicZoomControl();
        control.setAspectQuotient(quotient);
        // The limits 1 and 3 are what the clamped zooms below come back to.
        control.setZoomLimit(1f, 3f);
        state = control.getZoomState();
        state.setPanX(.5f);
        state.setPanY(.5f);
        state.setZoom(1f);
    }

    @Test
    public void zoomStaysWithinItsLimitsAndKeepsThePointUnderTheFingers() {
        // Zoom 2 around a point a quarter view right of the centre: content x 0.75 stays there.
        control.zoom(2f, .75f, .5f);
        assertEquals(2f, state.getZoom(), DELTA);
        // The focus is a quarter view right of centre, that is .25 / zoomX of the content from the
        // pan, so pan plus that must still be content x 0.75.
        assertEquals(.75f, state.getPanX() + .25f / state.getZoomX(2f), DELTA);

        // 10 and 0.01 reach past both limits, so the zoom is clamped to 3 and then 1.
        control.zoom(10f, .5f, .5f);
        assertEquals(3f, state.getZoom(), DELTA);
        control.zoom(.01f, .5f, .5f);
        assertEquals(1f, state.getZoom(), DELTA);

        // A zoom set from outside the limits is brought back when the control next settles.
        state.setZoom(5f);
        control.startFling(0, 0);
        assertEquals(3f, state.getZoom(), DELTA);
    }

    @Test
    public void panAndFlingStayInsideTheContent() {
        // Zoom 2: the content is two views wide, so the centre stays between 0.25 and 0.75; it is
        // one view high, so it cannot move vertically.
        control.zoom(2f, .5f, .5f);
        control.pan(5f, 5f);
        assertEquals(.75f, state.getPanX(), DELTA);
        assertEquals(.5f, state.getPanY(), DELTA);
        control.pan(-10f, -5f);
        assertEquals(.25f, state.getPanX(), DELTA);
        assertEquals(.5f, state.getPanY(), DELTA);

        control.startFling(20f, 0);
        // Three seconds of main-looper time let the fling run out; it ends at the edge 0.75 rather
        // than past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(.75f, state.getPanX(), DELTA);
        assertEquals(.5f, state.getPanY(), DELTA);
    }
}
