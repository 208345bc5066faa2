/*
 * Runs the child transform operations only when the source element's parent is not a Primefaces
 * select container, meaning the parent lies outside the Primefaces namespace or its local name is
 * not in PRIMEFACES_SELECT_CONTAINERS; otherwise curElement is returned unchanged.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.primefaces;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.constant.IPrimefacesConstants;
import ch.veltavan.ivy.pagedesigner.extensions.utils.XMLNamespaceURI;

import org.eclipse.jst.pagedesigner.dtmanager.converter.operations.AbstractTransformOperation;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Does the reverse of
 * {@link CheckInsidePrimefacesSelectContainerTagOperation}
 */
public class CheckNotInsidePrimefacesSelectContainerTagOperation extends AbstractTransformOperation
{

  @Override
  public Element transform(Element srcElement, Element curElement)
  {
    final Node parentNode = srcElement.getParentNode();
    // A source element with no parent yields null instead of passing curElement through.
    if (parentNode == null)
    {
      return null;
    }
    final boolean insidePrimefacesTag = XMLNamespaceURI.isPrimefaces(parentNode);
    final boolean isInSelectContainer = IPrimefacesConstants.PRIMEFACES_SELECT_CONTAINERS
        .contains(parentNode.getLocalName());

    Element retElement = curElement;
    // This is the exact negation of the inside-container test, so for an element with a parent
    // exactly one of the two operations runs its children.
    if (!insidePrimefacesTag || !isInSelectContainer)
    {
      retElement = executeChildOperations(srcElement, retElement);
    }
    return retElement;
  }
}
