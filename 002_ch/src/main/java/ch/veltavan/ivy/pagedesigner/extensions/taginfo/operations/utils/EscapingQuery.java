package ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.utils;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesHelper;

import org.w3c.dom.Element;

/**
 * Util class, provide methods query supporting escaped/itemEscaped attribute of an element.
 *
 */
public final class EscapingQuery
{
  private EscapingQuery()
  {
    // preventing instantiation
  }

  /**
   * True if it has escape or itemEscaped attribute as false except in tabView and fieldset
   * 
   * @param element
   * @return
   */
  public static boolean isNotEscaped(Element element)
  {
    // A null element counts as escaped.
    if (element == null)
    {
      return false;
    }
    boolean hasEscaped = false;
    boolean isEscaped = false;
    // tabView and fieldset always count as not escaped, whatever their attributes say.
    if (PrimefacesHelper.isTabView(element) || PrimefacesHelper.isFieldset(element))
    {
      return true;
    }

    if (doesElementSupportItemEscapedAttr(element)) // #selectItem
    {
      hasEscaped = element.hasAttribute("itemEscaped");
      isEscaped = Boolean.parseBoolean(element.getAttribute("itemEscaped"));
    }
    else
    {
      hasEscaped = element.hasAttribute("escape");
      isEscaped = Boolean.parseBoolean(element.getAttribute("escape"));
    }

    // Boolean.parseBoolean is true only for "true" in any case. A present attribute with any other
    // value, such as "no" or an EL expression, counts as not escaped, while a missing attribute
    // counts as escaped.
    if (hasEscaped && !isEscaped)
    {
      return true;
    }
    return false;
  }

  /**
   * True if element support itemEscaped attribute, currently only for #selectItem
   * 
   * @param element
   * @return
   */
  public static boolean doesElementSupportItemEscapedAttr(Element element)
  {
    // The match is by local name only, so selectItem from any namespace qualifies.
    return "selectItem".equals(element.getLocalName());
  }
}
