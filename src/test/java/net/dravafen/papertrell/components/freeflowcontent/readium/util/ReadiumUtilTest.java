/*
 * Checks two helpers in the reader util package: one puts markup into an HTML document's head, and
 * one turns a Response into Android's WebResourceResponse.
 */
package net.dravafen.papertrell.components.freeflowcontent.readium.util;

import android.webkit.WebResourceResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ReadiumUtilTest {

    @Test
    public void injectsRightAfterTheHeadTag() {
        // The markup goes in directly after the opening head tag, and the tag keeps its
        // attributes.
        assertEquals("<html><head lang=\"en\"><script/><title>t</title></head></html>",
                HTMLUtil.htmlByInjectingIntoHead("<html><head lang=\"en\"><title>t</title></head></html>", "<script/>"));
        // When the document has no head tag, it comes back unchanged.
        assertEquals("<html><body/></html>", HTMLUtil.htmlByInjectingIntoHead("<html><body/></html>", "<script/>"));
    }

    @Test
    public void givesAWebResourceResponse() {
        WebResourceResponse response = new Response(404, "Not Found", "text/html", "UTF-8",
                Collections.singletonMap("Cache-Control", "no-cache"),
                new ByteArrayInputStream("gone".getBytes(StandardCharsets.UTF_8))).toWebResourceResponse();

        assertEquals(404, response.getStatusCode());
        assertEquals("Not Found", response.getReasonPhrase());
        assertEquals("text/html", response.getMimeType());
        assertEquals("no-cache", response.getResponseHeaders().get("Cache-Control"));
        // Scanner.next reads only the first whitespace-separated token, which is the whole
        // four-byte body here.
        assertEquals("gone", new Scanner(response.getData(), "UTF-8").next());
    }
}
