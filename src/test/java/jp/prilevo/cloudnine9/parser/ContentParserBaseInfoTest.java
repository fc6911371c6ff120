/*
 * Parses one screen of three boxes on a 640 by 1136 terminal and checks the layout numbers in each
 * box's base info. Setup fills what ContentParser reads before parsing: storage root, terminal
 * size, an app context with an empty tab bar, then preCache. @Before repeats this for each test,
 * so a width one test changes does not carry into the next. Boxes are found through the id each
 * view is tagged with.
 */
package jp.prilevo.cloudnine9.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.prilevo.cloudnine9.activity.FragmentDelegation;
import jp.prilevo.cloudnine9.application.AppApplication;
import jp.prilevo.cloudnine9.cache.AppContextCache;
import jp.prilevo.cloudnine9.cache.TerminalInfoCache;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.customview.ICustomView;
import jp.prilevo.cloudnine9.contents.customview.ViewBaseInfo;
import jp.prilevo.cloudnine9.contents.customview.ViewDelegation;
import jp.prilevo.cloudnine9.datacontainer.appcontext.AppContext;
import jp.prilevo.cloudnine9.datacontainer.appcontext.TabBar;

/**
 * The base attributes every component's layout rests on, read by ContentParser from a screen XML.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentParserBaseInfoTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private View root;

    @Before
    public void parseScreen() throws Throwable {
        AppApplication.getInstance().setStrageRootPath(storage.getRoot().getPath());
        TerminalInfoCache terminal = TerminalInfoCache.getInstance();
        // 640 against the 320 reference gives a scale of 2 for every size and offset below.
        terminal.setWidthPixels("640");
        terminal.setHeightPixels("1136");
        AppContext context = new AppContext();
        context.tabBar = new TabBar();
        AppContextCache.getInstance().setContext(context);
        ContentParser.preCache();

        String xml = "<screen><body>"
                + "<box id=\"a\" x=\"10\" y=\"20\" width=\"100\" height=\"max\"/>"
                + "<box id=\"b\" position=\"a\" origin=\"right_bottom\" x=\"5\" width=\"fit\" height=\"tall\"/>"
                + "<box id=\"c\" origin=\"middle\" width=\"40\" height=\"40\" alpha=\"0.5\"/>"
                + "</body></screen>";
        // The parse result is the screen's root view, searched by tag in info.
        root = (View) new ContentParser(RuntimeEnvironment.getApplication(), new FragmentDelegation(),
                xml.getBytes(StandardCharsets.UTF_8)).parse();
    }

    @Test
    public void sizesAreScaledFrom320AndMaxFitStayMarkers() {
        ViewBaseInfo a = info("a");
        // the screen is 640 wide, twice the 320 reference
        assertEquals(20, a.getX());
        assertEquals(40, a.getY());
        assertEquals(200, a.getWidth());
        assertEquals(200, a.getCalcWidth());
        assertEquals(ViewDelegation.MAX, a.getHeight());
        assertTrue(a.hasMaxSize());

        ViewBaseInfo b = info("b");
        assertEquals(ViewDelegation.FIT, b.getWidth());
        assertTrue(b.hasFitSize());
        // an unknown size falls back to the default
        assertEquals(0, b.getHeight());
    }

    /** A start restores the stored width, then sets the display's: sizes are scaled from the latter. */
    @Test
    public void aNewScreenWidthReplacesTheStoredOne() {
        TerminalInfoCache terminal = TerminalInfoCache.getInstance();
        terminal.setWidthPixels("960");
        // 960 over 320 is a scale of 3, so 10 becomes 30.
        assertEquals(30, terminal.numberRegulator(10));
    }

    @Test
    public void originAndPositionPlaceAComponentFromAnother() {
        ViewBaseInfo a = info("a");
        ViewBaseInfo b = info("b");
        assertEquals("a", b.getPosition());
        assertEquals(EnumConst.ATTRIBUTE_ORIGIN.right_bottom, b.getOrigin());
        // b hangs off a's right bottom corner: a's x 20, plus a's width 200, plus b's own x 5
        // scaled to 10, gives 230.
        assertEquals(20 + 200 + 10, b.getAbsoluteX());
        // b gives no y, so its y is 0 and it starts just below a's calculated height.
        assertEquals(a.getAbsoluteY() + a.getCalcHeight() + b.getY(), b.getAbsoluteY());

        // defaults, and an unknown origin falling back to left_top
        assertEquals("", a.getPosition());
        assertEquals(EnumConst.ATTRIBUTE_ORIGIN.left_top, a.getOrigin());
        assertEquals(1f, a.getAlpha(), 0f);
        ViewBaseInfo c = info("c");
        assertEquals(EnumConst.ATTRIBUTE_ORIGIN.left_top, c.getOrigin());
        // Alpha is taken as written, not scaled.
        assertEquals(0.5f, c.getAlpha(), 0f);
    }

    private ViewBaseInfo info(String id) {
        // An id with no tagged view gives null, and getBaseInfo then throws NullPointerException.
        return ((ICustomView) root.findViewWithTag(id)).getBaseInfo();
    }
}
