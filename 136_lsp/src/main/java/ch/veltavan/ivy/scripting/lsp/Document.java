package ch.veltavan.ivy.scripting.lsp;

import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;

/**
 * The text of a document that the client opened, kept up to date with the client's changes. Lines
 * end with "\r\n", "\r" or "\n"; line contents exclude the line end.
 */
public class Document {

  private final String uri;
  private volatile String contents;

  Document(String uri, String contents) {
    this.uri = uri;
    this.contents = contents == null ? "" : contents;
  }

  public String getUri() {
    return uri;
  }

  public String getContents() {
    return contents;
  }

  public int getLineCount() {
    return lines().length;
  }

  public String getLineContent(int line) {
    return lines()[line];
  }

  /**
   * The text between the range's start and end; positions past a line's end or the document's end
   * are clamped to it.
   */
  public String getSubstring(Range range) {
    var text = contents;
    int start = offsetOf(text, range.getStart());
    int end = offsetOf(text, range.getEnd());
    return text.substring(start, Math.max(start, end));
  }

  /**
   * A change without range replaces the whole text; else the text in its range.
   */
  void apply(TextDocumentContentChangeEvent change) {
    var range = change.getRange();
    if (range == null) {
      contents = change.getText();
      return;
    }
    var text = contents;
    int start = offsetOf(text, range.getStart());
    int end = Math.max(start, offsetOf(text, range.getEnd()));
    contents = text.substring(0, start) + change.getText() + text.substring(end);
  }

  private String[] lines() {
    return contents.split("\r\n|\r|\n", -1);
  }

  private static int offsetOf(String text, Position position) {
    int offset = 0;
    for (int line = 0; line < position.getLine(); line++) {
      int lineEnd = lineEnd(text, offset);
      if (lineEnd >= text.length()) {
        return text.length();
      }
      offset = lineEnd + (text.startsWith("\r\n", lineEnd) ? 2 : 1);
    }
    return Math.min(offset + Math.max(0, position.getCharacter()), lineEnd(text, offset));
  }

  private static int lineEnd(String text, int from) {
    int end = from;
    while (end < text.length() && text.charAt(end) != '\n' && text.charAt(end) != '\r') {
      end++;
    }
    return end;
  }
}
