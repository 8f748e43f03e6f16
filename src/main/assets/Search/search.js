/* In-page search, linked into the pages FF05 serves. */
