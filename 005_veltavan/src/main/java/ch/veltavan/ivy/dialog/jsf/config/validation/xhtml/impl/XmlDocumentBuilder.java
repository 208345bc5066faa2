package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * Internal mutable builder for {@code JdkXmlDocument}. Collects
 * {@link XmlNodeBuilder} values during parsing. Not exposed in the public API.
 */
final class XmlDocumentBuilder {

  private final List<XmlNodeBuilder> roots = new ArrayList<>();
  private final int endOffset;

  /**
   * The end offset is fixed at construction. roots() returns the live list, so callers append root
   * builders to it directly.
   */
  XmlDocumentBuilder(int endOffset) {
    this.endOffset = endOffset;
  }

  List<XmlNodeBuilder> roots() {
    return roots;
  }

  int endOffset() {
    return endOffset;
  }

}
