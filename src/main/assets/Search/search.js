/*
 * Search in the page, on top of mark.js:
 *   R2Search.find("word")  -> number of hits; the first is made current and scrolled to
 *   R2Search.next() / R2Search.previous()  -> index of the current hit (-1 when none)
 *   R2Search.clear()
 */
var R2Search = (function () {
    var current = -1;

    function show(index) {
        var hits = R2Mark.hits();
        if (hits.length === 0) {
            current = -1;
            return current;
        }
        if (current >= 0 && current < hits.length) {
            hits[current].classList.remove("r2-search-current");
        }
        current = (index + hits.length) % hits.length;
        hits[current].classList.add("r2-search-current");
        hits[current].scrollIntoView({ block: "center", inline: "center" });
        return current;
    }

    function find(term) {
        current = -1;
        var count = R2Mark.mark(term);
        if (count > 0) {
            show(0);
        }
        return count;
    }

    function next() {
        return show(current + 1);
    }

    function previous() {
        return show(current - 1);
    }

    function clear() {
        current = -1;
        R2Mark.unmark();
    }

    return { find: find, next: next, previous: previous, clear: clear };
})();
