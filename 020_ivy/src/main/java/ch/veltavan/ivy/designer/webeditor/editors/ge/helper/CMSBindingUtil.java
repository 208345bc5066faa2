/*
 * Builds and recognizes EL expressions that read a content object from the CMS. convertCOToEL
 * turns a content object's URI into an expression through BindingUtil. isBound checks whether an
 * element's CMS attribute already holds a content object call.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.helper;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.utils.ELConstants;
import ch.veltavan.ivy.pagedesigner.extensions.utils.BindingUtil;

import java.text.MessageFormat;

import org.w3c.dom.Element;

public final class CMSBindingUtil
{
  public static final String IVY_CMS_LIBRARY = "ivy-cms";
  /**
   * MessageFormat turns each doubled single quote into one literal quote, so a URI such as
   * /Labels/Title yields ivy.cms.co('/Labels/Title') before BindingUtil wraps it.
   */
  private static final String CMS_CO_METHOD_PATTERN = "ivy.cms.co(''{0}'')";
  
  public static String convertCOToEL(ContentObject co)
  {
    return BindingUtil.getExpression(MessageFormat.format(CMS_CO_METHOD_PATTERN, co.uri()));
  }

  /**
   * True when the CMS attribute of the element holds an expression with a content object call.
   */
  public static boolean isBound(Element srcElement)
  {
    // Returns false for a null element, and for an element that has no supported CMS attribute.
    if (srcElement == null || BindingUtil.getSupportedCMSAttribute(srcElement) == null)
    {
      return false;
    }
    String expression = srcElement.getAttribute(BindingUtil.getSupportedCMSAttribute(srcElement));
    // The attribute may hold several expression parts. One part that contains a content object
    // call anywhere is enough, because the check uses find and not a full match.
    for (String expressionContent : BindingUtil.getExpressionContents(expression))
    {
      if (ELConstants.CO_METHOD_PATTERN.matcher(expressionContent).find())
      {
        return true;
      }
    }
    return false;
  }
}
