/* Highlights in the page, linked into the pages FF05 serves. */
