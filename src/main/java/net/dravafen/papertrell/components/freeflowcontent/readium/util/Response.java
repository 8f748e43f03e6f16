/*
 * Stores status, reason phrase, MIME type, encoding, headers and a body stream, and passes them
 * unchanged to the platform WebResourceResponse when converted.
 */
package net.dravafen.papertrell.components.freeflowcontent.readium.util;

import android.webkit.WebResourceResponse;

import java.io.InputStream;
import java.util.Map;

/*
    Holds response data that is handed to WebViews as a WebResourceResponse
 */
class Response {

    int statusCode;
    String reasonPhrase;
    String mimeType;
    String encoding;
    Map<String, String> responseHeaders;
    InputStream data;

    public Response(int statusCode,
                    String reasonPhrase,
                    String mimeType,
                    String encoding,
                    Map<String, String> responseHeaders,
                    InputStream data) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.responseHeaders = responseHeaders;
        this.data = data;
    }

    /**
     * The platform constructor validates the status code and reason phrase, so invalid values
     * surface as an IllegalArgumentException here, not when a Response is built.
     */
    public WebResourceResponse toWebResourceResponse() {
        return new WebResourceResponse(mimeType,
                encoding,
                statusCode,
                reasonPhrase,
                responseHeaders,
                data);
    }
}
