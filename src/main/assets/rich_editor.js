// Page script of the note editor: the Java side calls RE.*, changes go back as re-callback:// URLs.
var RE = {};
RE.editor = document.getElementById('editor');
RE.range = null;

RE.report = function() {
    var html = RE.editor.innerHTML;
    if (html == '<br>') html = '';
    window.location.href = 're-callback://' + encodeURIComponent(html);
};

RE.saveRange = function() {
    var sel = window.getSelection();
    if (sel.rangeCount > 0) {
        var r = sel.getRangeAt(0);
        if (RE.editor.contains(r.commonAncestorContainer)) RE.range = r.cloneRange();
    }
};

RE.insert = function(node) {
    var r = RE.range;
    if (!r) {
        r = document.createRange();
        r.selectNodeContents(RE.editor);
        r.collapse(false);
    }
    r.deleteContents();
    r.insertNode(node);
    r.setStartAfter(node);
    r.collapse(true);
    RE.range = r;
    RE.report();
};

RE.setHtml = function(html) {
    RE.editor.innerHTML = html;
    RE.range = null;
    RE.report();
};

RE.insertFixedImageWithId = function(src, id, alt, width, height) {
    var img = document.createElement('img');
    img.setAttribute('src', src);
    img.setAttribute('id', id);
    img.setAttribute('alt', alt);
    img.setAttribute('width', width);
    img.setAttribute('height', height);
    RE.insert(img);
};

RE.insertFixedAudioImage = function(src, id, width, height) {
    var img = document.createElement('img');
    img.setAttribute('name', 'audio');
    img.setAttribute('src', src);
    img.setAttribute('id', id);
    img.setAttribute('width', width);
    img.setAttribute('height', height);
    RE.insert(img);
};

RE.insertFixedTime = function(text) {
    var span = document.createElement('span');
    span.setAttribute('contenteditable', 'false');
    span.className = 'fixed-time';
    span.textContent = text;
    RE.insert(span);
};

RE.setPlaceholder = function(text) { RE.editor.setAttribute('placeholder', text); };
RE.setInputEnabled = function(on) { RE.editor.contentEditable = on ? 'true' : 'false'; };
RE.blurFocus = function() { RE.editor.blur(); };
RE.setHeight = function(h) { RE.editor.style.minHeight = h + 'px'; };
RE.setFontSize = function(s) { RE.editor.style.fontSize = s + 'px'; };
RE.setTextColor = function(c) { RE.editor.style.color = c; };
RE.setBackgroundColor = function(c) { document.body.style.backgroundColor = c; };
RE.setPadding = function(l, t, r, b) {
    var s = RE.editor.style;
    s.paddingLeft = l + 'px'; s.paddingTop = t + 'px'; s.paddingRight = r + 'px'; s.paddingBottom = b + 'px';
};

RE.editor.addEventListener('input', RE.report);
RE.editor.addEventListener('keyup', RE.saveRange);
RE.editor.addEventListener('mouseup', RE.saveRange);
document.addEventListener('selectionchange', RE.saveRange);
// Taps work while input is off: audio placeholders play their id, pictures open their src.
RE.editor.addEventListener('click', function(e) {
    var t = e.target;
    if (t.tagName != 'IMG') return;
    if (t.getAttribute('name') == 'audio') JSInterface.onImageClick(t.id);
    else JSInterface.onPicClick(t.src);
});
