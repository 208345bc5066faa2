/*
 * Warns about attributes whose name is not the id of any child entity of a resolved tag's metadata
 * entity. isInteresting drops namespace declarations and attributes on ivy or composite component
 * tags. It also drops attributes carrying the document's passthrough prefix. validate then
 * compares the remaining name with the known names. Each warning's marker spans exactly the
 * attribute name.
 */
package ch.veltavan.ivy.dialog.jsf.validation.view.model;

import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jst.jsf.common.dom.DOMAdapter;
import org.eclipse.jst.jsf.common.metadata.Entity;
import org.eclipse.jst.jsf.core.internal.region.Region2AttrAdapter;
import org.eclipse.jst.jsf.validation.internal.AbstractXMLViewValidationStrategy;

class JsfAttributeValidationStrategy extends AbstractXMLViewValidationStrategy
{

  /**
   * Metadata entity of the owning tag; its child entity ids are the accepted attribute names.
   */
  private final Entity tag;
  private final PasstroughContext passtroughContext;
  private final IvyValidationResult result;

  JsfAttributeValidationStrategy(Entity tag, PasstroughContext passtroughContext,
          IvyValidationResult result)
  {
    super("ch.veltavan.ivy.dialog.jsf.ui.attribute.name.validation", "Attribute Name Validator");
    this.tag = tag;
    this.passtroughContext = passtroughContext;
    this.result = result;
  }

  @Override
  public boolean isInteresting(DOMAdapter domAdapter)
  {
    if (domAdapter instanceof Region2AttrAdapter)
    {
      Region2AttrAdapter attribute = (Region2AttrAdapter) domAdapter;
      String attributeName = attribute.getNodeName();

      // The case-sensitive prefix test covers both a plain xmlns and xmlns:prefix declarations. A
      // null name gives false.
      if (Strings.CS.startsWith(attributeName, "xmlns"))
      {
        return false;
      }

      // The namespace may be null. equals and Strings.CS.startsWith then return false, so such
      // attributes fall through to the passthrough check.
      String tagNamespace = ((Region2AttrAdapter) domAdapter).getOwningElement().getNamespace();
      if ("http://veltavan.ch/jsf/component".equals(tagNamespace))
      {
        // attributes of ivy components are not validated
        return false;
      }
      if (Strings.CS.startsWith(tagNamespace, "http://xmlns.jcp.org/jsf/composite/")
              || Strings.CS.startsWith(tagNamespace, "http://java.sun.com/jsf/composite/"))
      {
        // attributes of composite components are not validated
        return false;
      }
      if (passtroughContext.hasPasstroughPrefix(attribute))
      {
        // passtrough attribute can have arbitrary names
        return false;
      }
      return true;
    }
    return false;
  }

  @Override
  public void validate(DOMAdapter domAdapter)
  {
    // The cast relies on isInteresting having accepted the adapter; any other adapter type throws
    // ClassCastException.
    Region2AttrAdapter attrAdapter = (Region2AttrAdapter) domAdapter;
    validateAttributeName(attrAdapter);
  }

  private void validateAttributeName(final Region2AttrAdapter attrAdapter)
  {
    String attributeName = attrAdapter.getNodeName();
    // The known-name list is rebuilt on every call and matched exactly, with case counting.
    if (!getKnownAttributeNames().contains(attributeName))
    {
      int position = attrAdapter.getStartOffset();
      reportUnknownAttribute(tag.getId(), attributeName, position);
    }
  }

  private List<String> getKnownAttributeNames()
  {
    ArrayList<String> knownAttributeNames = new ArrayList<>();
    for (Entity attributeModel : tag.getChildEntities())
    {
      String knownAttributeName = attributeModel.getId();
      knownAttributeNames.add(knownAttributeName);
    }
    return knownAttributeNames;
  }

  private void reportUnknownAttribute(String tagName, String attribute,
          Integer attributeStartPosition)
  {
    IvyValidationMessage message = result.addValidationWarning("Attribute ''{0}'' is unknown for tag ''{1}''.",
            new Object[] {attribute, tagName});
    message.setAttribute(IMarker.CHAR_START, attributeStartPosition);
    // The end offset is start plus name length, e.g. start 120 and name "styel" (length 5) give
    // end 125. StringUtils.length returns 0 for null.
    message.setAttribute(IMarker.CHAR_END, attributeStartPosition + StringUtils.length(attribute));
  }

}
