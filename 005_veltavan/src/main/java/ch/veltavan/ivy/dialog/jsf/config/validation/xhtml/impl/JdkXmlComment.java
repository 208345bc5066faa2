/*
 * Comment node of the parsed XML tree, holding its text next to the offsets and closed flag kept
 * by JdkXmlNode.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.impl;

import ch.veltavan.ivy.dialog.jsf.config.xml.XmlComment;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlDocument;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlElement;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlNode;

final class JdkXmlComment extends JdkXmlNode implements XmlComment {

  private final String textContent;

  /**
   * Offsets, closed flag and text are all taken from the builder at construction.
   */
  JdkXmlComment(XmlCommentBuilder builder, XmlElement parent, XmlNode previous, XmlDocument doc) {
    super(parent, previous, doc, builder.startOffset(), builder.endOffset(), builder.closed());
    this.textContent = builder.content();
  }

  @Override
  public String content() {
    return textContent;
  }
}
