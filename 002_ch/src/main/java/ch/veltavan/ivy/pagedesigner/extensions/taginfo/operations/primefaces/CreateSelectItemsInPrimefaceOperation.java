/*
 * Renders a selectItems tag by choosing an encoder from its parent element: a Primefaces
 * selectManyCheckbox uses the checkbox variant and a Primefaces selectOneRadio uses the radio
 * variant; curElement is ignored.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.primefaces;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.selectItem.SelectItemsInSelectManyCheckboxEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.selectItem.SelectItemsInSelectOneRadioEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.utils.XMLNamespaceURI;

import org.eclipse.jst.pagedesigner.dtmanager.converter.operations.AbstractTransformOperation;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>
 * Operation for create selectItems tag in Primefaces
 * </p>
 */
public class CreateSelectItemsInPrimefaceOperation extends AbstractTransformOperation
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
      // Local names are matched exactly and case-sensitively, and a null name simply fails both
      // checks.
      if ("selectManyCheckbox".equals(localName))
      {
        return new SelectItemsInSelectManyCheckboxEncoder().encode(srcElement);
      }
      else if ("selectOneRadio".equals(localName))
      {
        return new SelectItemsInSelectOneRadioEncoder().encode(srcElement);
      }
    }
    // Any other parent, including any other Primefaces tag, gets null, so nothing is produced for
    // it.
    return null;
  }
}
