/*
 * Pairs a JsfElement with an attribute name so that code can test whether an XML attribute or
 * element carries that attribute on that kind of tag.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml;

import ch.veltavan.ivy.dialog.jsf.config.xml.XmlAttribute;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlElement;

public record JsfAttribute(JsfElement owner, String name) {

  public boolean isAttribute(XmlAttribute attr) {
    var attrName = attr.name();
    // A name containing ':' matches by prefix only and ignores the owner, e.g. JsfAttribute name
    // "xmlns" matches "xmlns:h" on any element.
    if (attrName.contains(":")) {
      return attrName.startsWith(name);
    }
    return attrName.equals(name) && owner.isElement(attr.ownerElement());
  }

  public boolean exists(XmlElement element) {
    if (element == null) {
      return false;
    }
    else if (element.hasAttribute(name) && owner.isElement(element)) {
      return true;
    }
    return false;
  }

  public String value(XmlElement element) {
    // Assumes the attribute exists, as exists() checks; surrounding whitespace is trimmed.
    return element.attributeValue(name).trim();
  }

}
