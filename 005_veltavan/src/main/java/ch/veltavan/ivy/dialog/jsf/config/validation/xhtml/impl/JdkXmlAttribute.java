/*
 * Immutable record of one parsed attribute: its name, its value, the text range of the value, and
 * the element and document it belongs to.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.impl;

import ch.veltavan.ivy.dialog.jsf.config.xml.XmlAttribute;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlDocument;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlElement;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

record JdkXmlAttribute(XmlDocument ownerDocument, XmlElement ownerElement, String name,
        String value, ProjectValidatorResult.TextRange valueRange) implements XmlAttribute {

}
