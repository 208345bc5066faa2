package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * Internal mutable builder for {@code JdkXmlNode}. Collects children and span
 * information during parsing. Not exposed in the public API.
 */
abstract class XmlNodeBuilder {

  private final List<XmlNodeBuilder> children = new ArrayList<>();
  /**
   * -1 means the offset has not been set yet.
   */
  private int startOffset = -1;
  private int endOffset = -1;
  /**
   * Text and comment builders keep this default. XmlElementBuilder sets it to false.
   */
  private boolean closed = true;

  /**
   * Returns the live list, so addChild and direct adds modify the same list.
   */
  List<XmlNodeBuilder> children() {
    return children;
  }

  int startOffset() {
    return startOffset;
  }

  void startOffset(int offset) {
    this.startOffset = offset;
  }

  int endOffset() {
    return endOffset;
  }

  void endOffset(int offset) {
    this.endOffset = offset;
  }

  boolean closed() {
    return closed;
  }

  void closed(boolean isClosed) {
    this.closed = isClosed;
  }

  void addChild(XmlNodeBuilder child) {
    children.add(child);
  }

}
