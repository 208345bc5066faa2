/*
 * Lets a component receive a DOM element through a setter.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers;

import org.w3c.dom.Element;

public interface IRequiredElementComponent
{
  void setRequiredElement(Element requiredElement);
}
