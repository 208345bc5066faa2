/*
 * Parsed XML attribute with its owning element and document, and the text range of its value.
 */
package ch.veltavan.ivy.dialog.jsf.config.xml;

import ch.veltavan.ivy.project.validation.ProjectValidatorResult.TextRange;

public interface XmlAttribute {

  String name();

  String value();

  XmlElement ownerElement();

  XmlDocument ownerDocument();

  TextRange valueRange();

}
