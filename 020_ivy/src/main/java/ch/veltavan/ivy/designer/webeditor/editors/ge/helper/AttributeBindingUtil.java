/*
 * Decides whether a DOM element is bound to a data expression, keying it by
 * "namespaceURI:localName". Elements listed in the data-class mapping are bound when the mapped
 * attribute's expression content is non-blank. Any other element goes to the CMS mapping, where it
 * is bound only if some expression content is non-blank and not a CMS method call.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.helper;

import ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.utils.ELConstants;
import ch.veltavan.ivy.pagedesigner.extensions.utils.BindingUtil;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

public final class AttributeBindingUtil
{

  /**
   * Maps an element key of the form "namespaceURI:localName" to the name of the attribute holding
   * its binding expression.
   */
  private static final Map<String, String> MAPPING_ATTRIBUTE = BindingUtil.DATA_CLASS_MAPPING;

  private AttributeBindingUtil()
  {}

  public static boolean isBound(Element srcElement)
  {
    if (srcElement == null)
    {
      return false;
    }
    String elNameWithNS = String.format("%s:%s", srcElement.getNamespaceURI(), srcElement.getLocalName());
    if (MAPPING_ATTRIBUTE.containsKey(elNameWithNS))
    {
      String expression = srcElement.getAttribute(MAPPING_ATTRIBUTE.get(elNameWithNS));
      String expressionValue = BindingUtil.getExpressionContent(expression);
      return !StringUtils.isBlank(expressionValue);
    }
    else
    {
      // Elements without a data-class mapping can still count as bound through a CMS-mapped
      // attribute.
      return isBoundOfSupportedCMSAttribute(srcElement, elNameWithNS);
    }
  }

  private static boolean isBoundOfSupportedCMSAttribute(Element srcElement, String elNameWithNS)
  {
    if (BindingUtil.CMS_MAPPING.containsKey(elNameWithNS))
    {
      String expression = srcElement.getAttribute(BindingUtil.CMS_MAPPING.get(elNameWithNS));
      List<String> expressionContents = BindingUtil.getExpressionContents(expression);
      for (String expressionContent : expressionContents)
      {
        Matcher cmsMatcher = ELConstants.CO_METHOD_PATTERN.matcher(expressionContent);
        // find() matches anywhere in the content, so any content that contains a CMS method call
        // is skipped; the first non-blank content without one makes the element bound.
        if (!cmsMatcher.find() && !StringUtils.isBlank(expressionContent))
        {
          return true;
        }
      }
    }
    return false;
  }
}
