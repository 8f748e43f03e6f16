// Stand-in for Readium's org.readium.r2.streamer.server.Server (Readium r2-streamer is not served
// by Maven Central). Written from the app's calls only: an HTTP server on the loopback address
// (the HTTP work is NanoHTTPD's, org.nanohttpd:nanohttpd) that serves the files of the
// publications added to it under their endpoint ("/<endpoint>/<path in the book>"), the app's
// asset folders readium-css/, scripts/ and fonts/ under the same names, and custom resources
// under /scripts/ and /styles/. Every HTML page it serves gets the custom scripts and styles
// linked at the top of its <head>.
package org.readium.r2.streamer.server;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import org.readium.r2.shared.Injectable;
import org.readium.r2.shared.Link;
import org.readium.r2.shared.Publication;
import org.readium.r2.streamer.container.Container;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;

public class Server extends NanoHTTPD {

    private static final String TAG = "R2Server";
    private static final Pattern HEAD = Pattern.compile("<head[^>]*>", Pattern.CASE_INSENSITIVE);

    private final Map<String, byte[]> resources = new LinkedHashMap<String, byte[]>();
    private final Map<String, String> assetFolders = new LinkedHashMap<String, String>();
    private final StringBuilder injections = new StringBuilder();
    private final Map<String, Container> containers = new LinkedHashMap<String, Container>();
    private final Map<String, Publication> publications = new LinkedHashMap<String, Publication>();
    private AssetManager assets;

    public Server(int port) {
        super("127.0.0.1", port);
    }

    public void loadReadiumCSSResources(AssetManager assets) {
        addAssetFolder(assets, "readium-css");
    }

    public void loadR2ScriptResources(AssetManager assets) {
        addAssetFolder(assets, "scripts");
    }

    public void loadR2FontResources(AssetManager assets, Context context) {
        addAssetFolder(assets, "fonts");
    }

    /**
     * Serves the resource at /scripts/name or /styles/name (by its kind) and links it into every
     * HTML page served from now on.
     */
    public void loadCustomResource(InputStream input, String name, Injectable injectable) {
        String path = "/" + injectable.getRawValue() + "/" + name;
        try {
            resources.put(path, Container.readAll(input));
        } catch (IOException e) {
            Log.e(TAG, "Cannot read " + name, e);
            return;
        }
        if (injectable == Injectable.Script) {
            injections.append("<script type=\"text/javascript\" src=\"").append(path).append("\"></script>\n");
        } else {
            injections.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(path).append("\"/>\n");
        }
    }

    /**
     * Serves the publication's files at endpoint + their path in the book, and the reader's user
     * settings file (if there is one) at /styles/UserProperties.json.
     */
    public void addEpub(Publication publication, Container container, String endpoint, String userPropertiesPath) {
        containers.put(endpoint, container);
        publications.put(endpoint, publication);
        File userProperties = new File(userPropertiesPath);
        if (userProperties.isFile()) {
            try {
                resources.put("/" + Injectable.Style.getRawValue() + "/UserProperties.json", Container.readAll(new FileInputStream(userProperties)));
            } catch (IOException e) {
                Log.e(TAG, "Cannot read " + userPropertiesPath, e);
            }
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        try {
            if (resources.containsKey(uri)) {
                return bytes(mimeType(uri, null), resources.get(uri));
            }
            for (Map.Entry<String, Container> entry : containers.entrySet()) {
                String endpoint = entry.getKey();
                if (uri.startsWith(endpoint + "/") && entry.getValue().exists(uri.substring(endpoint.length()))) {
                    String href = uri.substring(endpoint.length());
                    String type = mimeType(href, publications.get(endpoint));
                    byte[] data = entry.getValue().data(href);
                    if (type.contains("html")) {
                        data = inject(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    }
                    return bytes(type, data);
                }
            }
            for (Map.Entry<String, String> folder : assetFolders.entrySet()) {
                if (uri.startsWith(folder.getKey())) {
                    String asset = folder.getValue() + uri.substring(folder.getKey().length());
                    return bytes(mimeType(uri, null), Container.readAll(assets.open(asset)));
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot serve " + uri, e);
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found: " + uri);
    }

    private void addAssetFolder(AssetManager assets, String folder) {
        this.assets = assets;
        assetFolders.put("/" + folder + "/", folder + "/");
    }

    private String inject(String html) {
        Matcher head = HEAD.matcher(html);
        if (injections.length() == 0 || !head.find()) {
            return html;
        }
        return html.substring(0, head.end()) + injections + html.substring(head.end());
    }

    private static Response bytes(String type, byte[] data) {
        return newFixedLengthResponse(Response.Status.OK, type, new ByteArrayInputStream(data), data.length);
    }

    /** the media type the publication gives the file, else the one its extension tells */
    private static String mimeType(String path, Publication publication) {
        if (publication != null) {
            for (Link link : publication.getReadingOrder()) {
                if (link.getHref().equals(path) && link.getTypeLink() != null) {
                    return link.getTypeLink();
                }
            }
        }
        String name = path.toLowerCase(Locale.US);
        if (name.endsWith(".xhtml")) return "application/xhtml+xml";
        if (name.endsWith(".html") || name.endsWith(".htm")) return "text/html";
        if (name.endsWith(".css")) return "text/css";
        if (name.endsWith(".js")) return "application/javascript";
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".svg")) return "image/svg+xml";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".gif")) return "image/gif";
        if (name.endsWith(".otf")) return "font/otf";
        if (name.endsWith(".ttf")) return "font/ttf";
        if (name.endsWith(".woff")) return "font/woff";
        if (name.endsWith(".xml") || name.endsWith(".opf") || name.endsWith(".ncx")) return "application/xml";
        return "application/octet-stream";
    }
}
