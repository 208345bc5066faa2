/*
 * Checks one expression bound on a DOM element and supplies its warning text.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators.el;

import org.w3c.dom.Element;

public interface IELValidator {

  public boolean isValid(Element srcElement, String expression);

  public String getWarningMessage();
}
