/*
 * Marks every occurrence of a text in the page (case ignored) by wrapping it in
 * <mark class="r2-search-hit">, and removes such marks again.
 *   R2Mark.mark("word")  -> number of hits
 *   R2Mark.unmark()
 */
var R2Mark = (function () {
    var CLASS_NAME = "r2-search-hit";

    function textNodes(root) {
        var nodes = [];
        var walker = document.createTreeWalker(root, NodeFilter.SHOW_TEXT, {
            acceptNode: function (node) {
                var parent = node.parentNode;
                if (!parent || /^(SCRIPT|STYLE|MARK)$/i.test(parent.nodeName)) {
                    return NodeFilter.FILTER_REJECT;
                }
                return NodeFilter.FILTER_ACCEPT;
            }
        });
        while (walker.nextNode()) {
            nodes.push(walker.currentNode);
        }
        return nodes;
    }

    function mark(term) {
        unmark();
        if (!term) {
            return 0;
        }
        var needle = term.toLowerCase();
        var count = 0;
        textNodes(document.body).forEach(function (node) {
            var text = node.nodeValue;
            var lower = text.toLowerCase();
            var index = lower.indexOf(needle);
            if (index < 0) {
                return;
            }
            var fragment = document.createDocumentFragment();
            var start = 0;
            while (index >= 0) {
                fragment.appendChild(document.createTextNode(text.substring(start, index)));
                var hit = document.createElement("mark");
                hit.className = CLASS_NAME;
                hit.appendChild(document.createTextNode(text.substr(index, term.length)));
                fragment.appendChild(hit);
                count++;
                start = index + term.length;
                index = lower.indexOf(needle, start);
            }
            fragment.appendChild(document.createTextNode(text.substring(start)));
            node.parentNode.replaceChild(fragment, node);
        });
        return count;
    }

    function unmark() {
        var hits = document.querySelectorAll("mark." + CLASS_NAME);
        for (var i = 0; i < hits.length; i++) {
            var hit = hits[i];
            var parent = hit.parentNode;
            parent.replaceChild(document.createTextNode(hit.textContent), hit);
            parent.normalize();
        }
    }

    function hits() {
        return document.querySelectorAll("mark." + CLASS_NAME);
    }

    return { mark: mark, unmark: unmark, hits: hits };
})();
