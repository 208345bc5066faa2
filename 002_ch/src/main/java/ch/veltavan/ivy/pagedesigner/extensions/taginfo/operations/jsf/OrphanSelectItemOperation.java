/*
 * Replaces the tag with a warning message element built from the source element, ignoring the
 * element converted so far.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.jsf;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.utils.IValidationMessage;
import ch.veltavan.ivy.pagedesigner.extensions.utils.MessageElementFactory;
import ch.veltavan.ivy.pagedesigner.extensions.utils.MessageType;

import org.eclipse.jst.pagedesigner.dtmanager.converter.operations.AbstractTransformOperation;
import org.w3c.dom.Element;

public class OrphanSelectItemOperation extends AbstractTransformOperation
{

  @Override
  public Element transform(Element srcElement, Element desElement)
  {
    // The warning text is the fixed orphan select item message, so the design view shows the
    // warning instead of the tag's content.
    return MessageElementFactory.createMessageElement(MessageType.WARNING,
            srcElement, IValidationMessage.SELECT_ITEM_IS_ORPHAN);
  }
}
