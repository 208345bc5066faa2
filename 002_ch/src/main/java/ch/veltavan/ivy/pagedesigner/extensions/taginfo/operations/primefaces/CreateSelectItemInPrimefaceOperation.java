/*
 * Renders a selectItem tag by picking an encoder from its parent: a Primefaces selectManyCheckbox
 * parent uses the checkbox encoder, and a Primefaces selectOneRadio parent uses the radio encoder;
 * curElement is never used.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.primefaces;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.selectItem.SelectItemInSelectManyCheckboxEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.selectItem.SelectItemInSelectOneRadioEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.utils.XMLNamespaceURI;

import org.eclipse.jst.pagedesigner.dtmanager.converter.operations.AbstractTransformOperation;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>
 * Operation for create selectItem tag in Primefaces.
 * </p>
 */
public class CreateSelectItemInPrimefaceOperation extends AbstractTransformOperation
{
  @Override
  public Element transform(final Element srcElement, final Element curElement)
  {
    final Node parentNode = srcElement.getParentNode();
    if (parentNode == null)
    {
      return null;
    }

    final boolean insidePrimefacesTag = XMLNamespaceURI.isPrimefaces(parentNode);
    final String localName = parentNode.getLocalName();

    if (insidePrimefacesTag)
    {
      // Calling equals on the literal keeps a null local name from throwing, and the comparison is
      // case-sensitive.
      if ("selectManyCheckbox".equals(localName))
      {
        return new SelectItemInSelectManyCheckboxEncoder().encode(srcElement);
      }
      else if ("selectOneRadio".equals(localName))
      {
        return new SelectItemInSelectOneRadioEncoder().encode(srcElement);
      }
    }
    // Reached for a non-Primefaces parent or a Primefaces parent other than the two handled tags,
    // so those produce no element.
    return null;
  }
}
