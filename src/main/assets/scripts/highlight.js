/*
 * Highlights in the page.
 *   R2Highlight.highlightSelection("#FFEB3B", "id1") -> the highlighted text, or "" when nothing
 *       is selected; the selection is wrapped in <span class="r2-highlight" data-id="id1">
 *   R2Highlight.remove("id1")
 */
var R2Highlight = (function () {
    function wrapRange(range, color, id) {
        var nodes = [];
        var walker = document.createTreeWalker(range.commonAncestorContainer.nodeType === 3
                ? range.commonAncestorContainer.parentNode : range.commonAncestorContainer,
            NodeFilter.SHOW_TEXT, null);
        while (walker.nextNode()) {
            if (range.intersectsNode(walker.currentNode)) {
                nodes.push(walker.currentNode);
            }
        }
        nodes.forEach(function (node) {
            var start = node === range.startContainer ? range.startOffset : 0;
            var end = node === range.endContainer ? range.endOffset : node.nodeValue.length;
            if (end <= start) {
                return;
            }
            var middle = node.splitText(start);
            middle.splitText(end - start);
            var span = document.createElement("span");
            span.className = "r2-highlight";
            span.setAttribute("data-id", id);
            span.style.backgroundColor = color;
            middle.parentNode.replaceChild(span, middle);
            span.appendChild(middle);
        });
    }

    function highlightSelection(color, id) {
        var selection = window.getSelection();
        if (!selection || selection.rangeCount === 0 || selection.isCollapsed) {
            return "";
        }
        var range = selection.getRangeAt(0);
        var text = range.toString();
        wrapRange(range, color, id);
        selection.removeAllRanges();
        return text;
    }

    function remove(id) {
        var spans = document.querySelectorAll("span.r2-highlight[data-id='" + id + "']");
        for (var i = 0; i < spans.length; i++) {
            var span = spans[i];
            var parent = span.parentNode;
            while (span.firstChild) {
                parent.insertBefore(span.firstChild, span);
            }
            parent.removeChild(span);
            parent.normalize();
        }
    }

    return { highlightSelection: highlightSelection, remove: remove };
})();
