/*
 * Tells whether an element, or an attribute's owner element, lies in the facelets namespace, and
 * answers false for a null argument.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.validator;

import ch.veltavan.ivy.dialog.jsf.config.validation.Namespaces;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlAttribute;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlElement;

public class FaceletsUtil {

  public static boolean isFaceletsTag(XmlAttribute attribute) {
    if (attribute == null) {
      return false;
    }
    return isFaceletsTag(attribute.ownerElement());
  }
  
  public static boolean isFaceletsTag(XmlElement element) {
    if (element == null) {
      return false;
    }
    String namespace = element.namespaceUri();
    return Namespaces.FACES_FACELETS.isUrn(namespace);
  }
}
