package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.impl;

/**
 * Internal mutable builder for {@code JdkXmlText}. Not exposed in the public API.
 */
final class XmlTextBuilder extends XmlNodeBuilder {

  private final String value;

  /**
   * Text nodes get their full span at construction, unlike elements.
   */
  XmlTextBuilder(String value, int startOffset, int endOffset) {
    this.startOffset(startOffset);
    this.endOffset(endOffset);
    this.value = value;
  }

  String value() {
    return value;
  }

}
