package ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.utils;

import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.pagedesigner.extensions.utils.BindingUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jst.pagedesigner.editors.properties.IPropertyPageDescriptor;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;

/**
 * Utility class to provide methods for refreshing element attributes with escaping values.
 */
public final class EscapeAttributeUtil
{
  private static final String SELECT_ITEM = "selectItem";
  private static final String OUTPUT_TEXT = "outputText";
  private static final String OUTPUT_LABEL = "outputLabel";
  private static final List<String> SUPPORTED_ESCAPE_FOR_DOCUMENT = Arrays.asList(
      "http://primefaces.org/ui" + "link",
      "http://primefaces.org/ui" + OUTPUT_LABEL,
      "http://java.sun.com/jsf/html" + OUTPUT_LABEL,
      "http://xmlns.jcp.org/jsf/html" + OUTPUT_LABEL);

  /**
   * Image references are accepted on more tags than documents, including buttons, selectItem and
   * outputText.
   */
  private static final List<String> SUPPORTED_ESCAPE_FOR_IMAGE = Arrays.asList(
      "http://primefaces.org/ui" + "button",
      "http://primefaces.org/ui" + "commandButton",
      "http://primefaces.org/ui" + "link",
      "http://primefaces.org/ui" + OUTPUT_LABEL,
      "http://java.sun.com/jsf/core" + SELECT_ITEM,
      "http://xmlns.jcp.org/jsf/core" + SELECT_ITEM,
      "http://java.sun.com/jsf/html" + OUTPUT_LABEL,
      "http://xmlns.jcp.org/jsf/html" + OUTPUT_LABEL,
      "http://java.sun.com/jsf/html" + OUTPUT_TEXT,
      "http://xmlns.jcp.org/jsf/html" + OUTPUT_TEXT);

  private EscapeAttributeUtil()
  {
    // private constructor
  }

  /**
   * This method is to modify valueMap before put them into attributes of an element.
   * Add attribute escape="false" with specific elements which directly use #ivy.cms to define both image and document.
   * 
   * @param valueMap
   * @param node
   */
  public static void adjustAttributes(Map<String, String> valueMap, IDOMElement node)
  {
    // Only the attribute that BindingUtil reports as the element's CMS attribute is inspected. CMS
    // references in other map entries have no effect.
    if (isCMSForDocumentOrImg(valueMap, node))
    {
      // selectItem is switched off through itemEscaped, and every other element through escape.
      // Whichever key applies is set to "false" in the map.
      if (EscapingQuery.doesElementSupportItemEscapedAttr(node))
      {
        valueMap.put("itemEscaped", Boolean.toString(false));
      }
      else
      {
        valueMap.put("escape", Boolean.toString(false));
      }

    }
  }

  /**
   * Writes the edited attribute back to the element. If it references a supported CMS image or
   * document, the matching escape attribute is also written as "false".
   */
  public static void addjustForEscape(IDOMElement element, IPropertyPageDescriptor attribute, String value)
  {
    final Map<String, String> valueMap = new HashMap<>();
    final String attName = attribute.getAttributeName();
    valueMap.put(attName, value);
    adjustAttributes(valueMap, element);
    if (!valueMap.isEmpty())
    {
      valueMap.keySet().forEach(key -> element.setAttribute(key, valueMap.get(key)));
    }
  }

  /**
   * This method is to check whether this value references a CMS image or document that the element supports
   * for escaping.
   * 
   * @param valueMap
   * @param node
   * @return true if such a reference was found
   */
  private static boolean isCMSForDocumentOrImg(Map<String, String> valueMap, IDOMElement node)
  {
    final String attName = BindingUtil.getSupportedCMSAttribute(node);
    final String value = valueMap.get(attName);

    if (StringUtils.isEmpty(value))
    {
      return false;
    }
    // Only a complete #{ivy.cms.co(...)} expression matches. A co call that is part of a larger
    // expression is not considered here.
    final Matcher matcher = ELConstants.EL_CO_METHOD_PATTERN.matcher(value);

    while (matcher.find())
    {
      final String uri = matcher.group(2);
      final ContentObjectValue cov = CMSResourceUtil.getContentObjectValue(node, uri);
      if ((CMSResourceUtil.isDocumentType(cov) && isSupportedEscapeDocument(node))
          || (CMSResourceUtil.isImageType(cov) && isSupportedEscapeImage(node)))
      {
        // The first reference that resolves to a type this tag supports is enough, and later
        // references are not examined.
        return true;
      }
    }
    return false;
  }

  private static boolean isSupportedEscapeImage(IDOMElement node)
  {
    return SUPPORTED_ESCAPE_FOR_IMAGE.contains(node.getNamespaceURI() + node.getLocalName());
  }

  private static boolean isSupportedEscapeDocument(IDOMElement node)
  {
    return SUPPORTED_ESCAPE_FOR_DOCUMENT.contains(node.getNamespaceURI() + node.getLocalName());
  }
}
