/*
 * Text node holding the character content and source offsets taken from its builder.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.impl;

import ch.veltavan.ivy.dialog.jsf.config.xml.XmlDocument;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlElement;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlNode;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlText;

final class JdkXmlText extends JdkXmlNode implements XmlText {

  private final String value;

  JdkXmlText(XmlTextBuilder builder, XmlElement parent, XmlNode previousSibling, XmlDocument ownerDocument) {
    super(parent, previousSibling, ownerDocument, builder.startOffset(), builder.endOffset(), builder.closed());
    this.value = builder.value();
  }

  @Override
  public int startOffset() {
    return super.startOffset();
  }

  @Override
  public String content() {
    return value;
  }
}
