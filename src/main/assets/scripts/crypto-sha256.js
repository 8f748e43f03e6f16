/* SHA-256 of a text, linked into the pages FF05 serves. */
