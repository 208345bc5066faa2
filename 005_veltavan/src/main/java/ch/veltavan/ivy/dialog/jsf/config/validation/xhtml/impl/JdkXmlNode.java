/*
 * Base for the immutable node types. It holds the parent, previous sibling, owner document, source
 * offsets and closed flag passed in by subclasses. It reports no children unless a subclass
 * overrides that.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.impl;

import ch.veltavan.ivy.dialog.jsf.config.xml.XmlDocument;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlElement;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlNode;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlUnknownNode;

import java.util.List;

abstract class JdkXmlNode implements XmlUnknownNode {

  private final XmlElement parent;
  private final XmlNode previousSibling;
  private final XmlDocument ownerDocument;
  /**
   * Offset of the node's first character in the source text.
   */
  private final int startOffset;
  /**
   * Exclusive end offset, one past the node's last character.
   */
  private final int endOffset;
  /**
   * False for elements the parser had to end without a matching end tag.
   */
  private final boolean closed;

  JdkXmlNode(XmlElement parent, XmlNode previousSibling, XmlDocument ownerDocument,
      int startOffset, int endOffset, boolean closed) {
    this.parent = parent;
    this.previousSibling = previousSibling;
    this.ownerDocument = ownerDocument;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    this.closed = closed;
  }

  @Override
  public List<XmlNode> children() {
    return List.of();
  }

  @Override
  public XmlElement parent() {
    return parent;
  }

  @Override
  public XmlNode previousSibling() {
    return previousSibling;
  }

  @Override
  public XmlDocument ownerDocument() {
    return ownerDocument;
  }

  int startOffset() {
    return startOffset;
  }

  int endOffset() {
    return endOffset;
  }

  boolean closed() {
    return closed;
  }
}
