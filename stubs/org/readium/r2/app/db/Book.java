// Stand-in for the Readium test app's org.readium.r2.app.db.Book (that app is not published).
// Written from the app's calls only: one row of the reader's book list.
package org.readium.r2.app.db;

import org.readium.r2.shared.Publication;

public class Book {

    private final long id;
    private final long creation;
    private final String href;
    private final String title;
    private final String author;
    private final String identifier;
    private final byte[] cover;
    private final String progression;
    private final Publication.EXTENSION ext;

    /**
     * @param id the book's id; creation the time it was added (ms); href where the reader keeps
     * it; identifier the publication's identifier; cover an image or null; progression the
     * reading position (JSON); ext the kind of file
     */
    public Book(long id, long creation, String href, String title, String author, String identifier,
                byte[] cover, String progression, Publication.EXTENSION ext) {
        this.id = id;
        this.creation = creation;
        this.href = href;
        this.title = title;
        this.author = author;
        this.identifier = identifier;
        this.cover = cover;
        this.progression = progression;
        this.ext = ext;
    }

    public long getId() {
        return id;
    }

    public long getCreation() {
        return creation;
    }

    public String getHref() {
        return href;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getIdentifier() {
        return identifier;
    }

    public byte[] getCover() {
        return cover;
    }

    public String getProgression() {
        return progression;
    }

    public Publication.EXTENSION getExt() {
        return ext;
    }

    /** the same book: the same id and publication identifier (whenever it was added) */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Book)) {
            return false;
        }
        Book book = (Book) other;
        return id == book.id && (identifier == null ? book.identifier == null : identifier.equals(book.identifier));
    }

    @Override
    public int hashCode() {
        return (int) id * 31 + (identifier == null ? 0 : identifier.hashCode());
    }
}
