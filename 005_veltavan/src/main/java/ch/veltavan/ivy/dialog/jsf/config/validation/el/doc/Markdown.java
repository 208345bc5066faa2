/*
 * Wraps documentation text as trimmed Markdown, turning null into an empty string so isEmpty can
 * compare against the shared EMPTY value.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el.doc;

public record Markdown(String content) {

  public static final Markdown EMPTY = new Markdown("");

  public Markdown(String content) {
    if (content == null) {
      content = "";
    }
    this.content = content.trim();
  }

  public boolean isEmpty() {
    return equals(EMPTY);
  }

  public static MarkdownBuilder create() {
    return new MarkdownBuilder();
  }
}
