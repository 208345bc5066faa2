/*
 * Sealed tree node of a parsed XML document, limited to element, text, comment and unknown kinds.
 */
package ch.veltavan.ivy.dialog.jsf.config.xml;

import java.util.List;

public sealed interface XmlNode permits XmlElement, XmlText, XmlComment, XmlUnknownNode {

  List<XmlNode> children();

  XmlElement parent();

  XmlNode previousSibling();

  XmlDocument ownerDocument();

}
