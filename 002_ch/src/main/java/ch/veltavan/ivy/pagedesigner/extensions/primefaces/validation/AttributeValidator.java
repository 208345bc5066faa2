/*
 * Validates one attribute value of an element through a fluent chain. initialize stores the
 * element, the attribute name and the value in static fields of ParamsHolder and returns one
 * shared instance. validateSpecialCharacters may replace the result with an error message, and
 * getValidationResult returns either that message or the value with HTML entities unescaped.
 * Because the state is static, each chain must run from initialize to getValidationResult before
 * the next initialize, which overwrites the fields.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.utils.TransformUtil;
import ch.veltavan.ivy.pagedesigner.extensions.utils.MessageElementFactory;
import ch.veltavan.ivy.pagedesigner.extensions.utils.MessageType;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.eclipse.jst.pagedesigner.utils.DOMUtil;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;

public final class AttributeValidator
{
  private AttributeValidator()
  {
  }

  public static AttributeValidator initialize(Element element, String attrName, String attrValue)
  {
    ParamsHolder.setParams(element, attrName, attrValue);
    return ParamsHolder.getInstance();
  }
  
  public AttributeValidator validateSpecialCharacters(String nameOnMessage)
  {
    // Runs only if no earlier check failed and the passed value is not empty. The check itself
    // reads the attribute from the element, not attrValue. After a failure, later checks in the
    // chain are skipped.
    if (ParamsHolder.shouldContinue && !StringUtils.isEmpty(ParamsHolder.attrValue) && invalidValue())
    {
      ParamsHolder.result = invalidValidationMessage(nameOnMessage);
      ParamsHolder.shouldContinue = false;
    }
    
    return this;
  }   
  
  /**
   * Returns the serialized error element if a check failed; otherwise it first replaces the result
   * with the value produced by escapeValue.
   */
  public String getValidationResult()
  {
    if(ParamsHolder.shouldContinue)
    {
      escapeValue();
    }
    return ParamsHolder.result;
  }
  
  private void escapeValue()
  {
    // The unescaped text is kept only if it still parses inside the template. For example, "a
    // &amp; b" unescapes to "a & b", which is not well-formed, so the original is returned.
    String unescapeAttrValue = StringEscapeUtils.unescapeHtml4(ParamsHolder.attrValue);
    if (TransformUtil.createDocumentFromString(unescapeAttrValue) != null)
    {
      ParamsHolder.result = unescapeAttrValue;
    }
    else
    {
      ParamsHolder.result = ParamsHolder.attrValue;
    } 
  }

  /**
   * Holds the single validator instance and all state of the current chain in static fields shared
   * by every caller.
   */
  private static final class ParamsHolder
  {
    private final static AttributeValidator INSTANCE = new AttributeValidator();

    private static Element element;

    private static String attrName;

    private static String attrValue;

    private static boolean shouldContinue;
    
    private static String result;
    
    public static void setParams(Element elementToValidate, String name, String value)
    {
      element = elementToValidate;
      attrName = name;
      attrValue = value;
      // Resetting both flags on every initialize keeps a failure from an earlier chain from
      // carrying over.
      shouldContinue = true;
      result = "";
    }

    public static AttributeValidator getInstance()
    {
      return INSTANCE;
    }
  }

  private boolean invalidValue()
  {
    // A missing attribute counts as valid. SSE attributes are checked as written, so "&lt;" passes
    // and only a literal "<" fails.
    Attr attrNode = ParamsHolder.element.getAttributeNode(ParamsHolder.attrName);
    if (attrNode == null)
    {
      return false;
    }
    String value;
    if (attrNode instanceof IDOMAttr)
    {
      value = ((IDOMAttr) attrNode).getValueSource();
    }
    else
    {
      value = attrNode.getValue();
    }

    // For example, a source value "a<b" fails, while "a&lt;b" passes.
    return value.contains("<");
  }
  
  private String invalidValidationMessage(String invalidMessage)
  {
    // For example, nameOnMessage "label" gives the message "This label is invalid".
    String message = MessageFormat.format("This {0} is invalid", invalidMessage); // $NON-NLS-1$
    Element element = MessageElementFactory.createMessageElement(MessageType.ERROR, 
            ParamsHolder.element, message);
    return toMessage(element);
  }
  
  private String toMessage(Element messageElement)
  {
    StringBuffer sb = new StringBuffer();
    // The message element is serialized to markup text, and that text becomes the validation
    // result.
    DOMUtil.nodeToString(messageElement, sb);
    return sb.toString();
  }
}
