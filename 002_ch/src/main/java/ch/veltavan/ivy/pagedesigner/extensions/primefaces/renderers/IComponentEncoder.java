/*
 * Contract for producing a component's HTML source and deciding which DOM children are kept and
 * where.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers;

import javax.faces.component.UIComponent;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public interface IComponentEncoder
{
  String getSource();

  UIComponent getComponent();

  Element getChildrenContainer(Element convertedElement);

  boolean shouldCopy(Node child);
}
