/*
 * Feeds version-check answers to VersionInfoParser and reads the nested fields it fills: result
 * code and message, data version, download address with its hash attribute, user id and sender id.
 * Values stay strings, so the code is "300", not a number.
 */
package jp.prilevo.cloudnine9.parser;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.prilevo.cloudnine9.datacontainer.versioninfo.VersionInfo;

@RunWith(RobolectricTestRunner.class)
public class VersionInfoParserTest {

    @Test
    public void readsTheVersionCheckAnswer() {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>"
                + "<result><code>300</code><msg>update</msg></result>"
                + "<info><versions><app>1.0.0</app><data>7</data></versions>"
                + "<download_url hash=\"abc\">http://contents.example/package.zip</download_url>"
                + "<appstore_url>http://store.example/app</appstore_url>"
                + "<uiid>u-1</uiid><sender_id>s-1</sender_id></info></root>";
        VersionInfo info = new VersionInfoParser(xml.getBytes(StandardCharsets.UTF_8)).loadVersionInfo();
        assertEquals("300", info.result.code);
        assertEquals("update", info.result.msg);
        assertEquals("7", info.info.versions.data);
        assertEquals("abc", info.info.downloadUrl.hash);
        // The element's text and its hash attribute land in separate fields of one object.
        assertEquals("http://contents.example/package.zip", info.info.downloadUrl.text);
        assertEquals("u-1", info.info.uiid);
        assertEquals("s-1", info.info.senderId);
    }

    /** A result holding neither code nor msg ends its search at its own end tag. */
    @Test
    public void anEmptyResultLeavesTheInfoAfterIt() {
        // Newlines between tags and an empty result: code stays null, yet the uiid in the
        // following info is still read.
        String xml = "<root>\n<result>\n</result>\n<info><uiid>u-1</uiid></info>\n</root>";
        VersionInfo info = new VersionInfoParser(xml.getBytes(StandardCharsets.UTF_8)).loadVersionInfo();
        assertEquals(null, info.result.code);
        assertEquals("u-1", info.info.uiid);
    }
}
