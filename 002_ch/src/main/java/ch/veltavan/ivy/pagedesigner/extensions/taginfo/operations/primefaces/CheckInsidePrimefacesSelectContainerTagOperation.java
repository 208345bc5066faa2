package ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.primefaces;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.constant.IPrimefacesConstants;
import ch.veltavan.ivy.pagedesigner.extensions.utils.XMLNamespaceURI;

import org.eclipse.jst.pagedesigner.dtmanager.converter.operations.AbstractTransformOperation;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Operation which only executes its child operations if the parent tag is
 * <li> part of Primefaces
 * <li> one of the Primefaces select container tags.
 */
public class CheckInsidePrimefacesSelectContainerTagOperation extends AbstractTransformOperation
{

  /**
   * The parent alone decides: child operations run only when it is in the Primefaces namespace and
   * its local name is in PRIMEFACES_SELECT_CONTAINERS. Otherwise curElement is returned unchanged.
   */
  @Override
  public Element transform(final Element srcElement, final Element curElement)
  {
    final Node parentNode = srcElement.getParentNode();
    if (parentNode == null)
    {
      // An element without a parent yields null, not curElement, so nothing is rendered for it.
      return null;
    }
    final boolean insidePrimefacesTag = XMLNamespaceURI.isPrimefaces(parentNode);
    final boolean isInSelectContainer = IPrimefacesConstants.PRIMEFACES_SELECT_CONTAINERS
        .contains(parentNode.getLocalName());

    Element retElement = curElement;
    if (insidePrimefacesTag && isInSelectContainer)
    {
      retElement = executeChildOperations(srcElement, retElement);
    }
    return retElement;
  }
}
