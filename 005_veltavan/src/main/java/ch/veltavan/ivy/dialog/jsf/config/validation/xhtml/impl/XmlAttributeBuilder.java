/*
 * Attribute name as written, its value, and its value's source range.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.impl;

import ch.veltavan.ivy.project.validation.ProjectValidatorResult.TextRange;

record XmlAttributeBuilder(String name, String value, TextRange valueRange) {
}
