/*
 * Builder for a comment node holding the comment text without its markers, plus start and end
 * offsets set through the inherited setters.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.impl;

final class XmlCommentBuilder extends XmlNodeBuilder {

  private final String content;

  XmlCommentBuilder(String content, int startOffset, int endOffset) {
    this.startOffset(startOffset);
    this.endOffset(endOffset);
    this.content = content;
  }

  String content() {
    return content;
  }
}
