// Stand-in for Readium's org.readium.r2.streamer.parser.PubBox (Readium r2-streamer is not served
// by Maven Central). Written from the app's calls only: a parsed publication with the container
// its files are read from.
package org.readium.r2.streamer.parser;

import org.readium.r2.shared.Publication;
import org.readium.r2.streamer.container.Container;

public class PubBox {

    private final Publication publication;
    private final Container container;

    public PubBox(Publication publication, Container container) {
        this.publication = publication;
        this.container = container;
    }

    public Publication getPublication() {
        return publication;
    }

    public Container getContainer() {
        return container;
    }
}
