/* Search hit marking, linked into the pages FF05 serves. */
