package ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.utils.TransformUtil;
import ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.utils.EscapingQuery;
import ch.veltavan.ivy.pagedesigner.extensions.utils.OperationUtil;
import ch.veltavan.log.Logger;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.eclipse.jst.pagedesigner.dom.DOMUtil;
import org.eclipse.jst.pagedesigner.dtmanager.converter.operations.AbstractTransformOperation;
import org.eclipse.jst.pagedesigner.dtmanager.converter.operations.TransformOperationFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * Operation replace the value of some attribute into regular text.
 * This operation is similar to org.eclipse.jst.pagedesigner.dtmanager.converter.operations.ConvertAttributeToTextOperation
 * But it support to decode string contains escape character &amp; and the text content will be parsed as html element.
 * </p>
 */
@SuppressWarnings("restriction")
public class ConvertAttributeToTextSupportEscapeOperation extends AbstractTransformOperation
{
  private static final Logger LOGGER = Logger.getLogger(ConvertAttributeToTextSupportEscapeOperation.class);
  private String fAttributeName;

  @SuppressWarnings("unused")
  @Override
  public Element transform(Element srcElement, Element curElement)
  {
    // Three steps in a fixed order: the attribute becomes text, CMS expressions in that text are
    // expanded, and only then is the result parsed as markup. Parsing first would hide the text
    // node from the CMS step.
    if (parseParameters() && isConvertContextValid(srcElement, curElement))
    {
      executeConvertAttrToTextOperation(srcElement, curElement, fAttributeName);
      executeExpandCMSOperation(srcElement, curElement);
      if (EscapingQuery.isNotEscaped(srcElement))
      {
    	  convertTextContentToElement(curElement);
      }
    }
    return curElement;
  }

  private boolean parseParameters()
  {
    // No parameters means no attribute to read, so the element is returned unchanged.
    if (getParameters().length < 1)
    {
      LOGGER.error("The parameter 'attribute name' is required.", getTransformOperationID());
      return false;
    }
    // The attribute name is taken from the first parameter; any further parameter is optional.
    if (getParameters().length >= 1)
    {
      fAttributeName = getParameters()[0];
    }
    return true;
  }

  /**
   * Replaces the element's first child with the nodes parsed from its whole text content. Nothing
   * changes when the content is empty or cannot be parsed.
   */
  @SuppressWarnings("unused")
  private void convertTextContentToElement(Element parentElement)
  {
    String content = refineTextContent(parentElement.getTextContent());
    if (StringUtils.isNotEmpty(content))
    {
      // encode ampersands that do not start an entity so the content can be parsed
      String encodeAmpersandEntity = content.replaceAll("&([^;]+(?!(?:\\w|;)))", "&amp;$1");
      
      // Example of the replacement above: "Tom & Jerry" becomes "Tom &amp; Jerry", while "&lt;" is
      // left as it is.
      Document documentFromString = TransformUtil.createDocumentFromString(encodeAmpersandEntity);
      // A null document means parsing failed, so the plain text stays in place.
      if (documentFromString == null)
      {
        return;
      }
      Element documentElement = documentFromString.getDocumentElement();
      if (documentElement != null)
      {
        // Only the first child is removed. The parsed nodes are appended after any remaining
        // children.
        parentElement.removeChild(parentElement.getFirstChild());
        NodeList childNodes = documentElement.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++)
        {
          Node child = childNodes.item(i);
          // Nodes from the parsed document must be imported into the parent's document before
          // appending, because DOM rejects nodes owned by another document.
          Node clonedChild = DOMUtil.cloneNodeDeep(parentElement.getOwnerDocument(), child);
          parentElement.appendChild(clonedChild);
        }
      }
    }
  }

  private String refineTextContent(String textContent)
  {
    // HTML entities are decoded before the JSTL handling, so that step sees the literal
    // characters.
    return TransformUtil.escapeJSTLStatement(StringEscapeUtils.unescapeHtml4(textContent));
  }

  private void executeConvertAttrToTextOperation(Element srcElement, Element curElement, String attrName)
  {
    OperationUtil.createTransformOperation(TransformOperationFactory.OP_ConvertAttributeToTextOperation,
            new String[] { attrName }, tagConverterContext).transform(srcElement, curElement);
  }

  private void executeExpandCMSOperation(Element srcElement, Element curElement)
  {
	// The operation is resolved by its ID string, so renaming that registration breaks this call.
	OperationUtil.createTransformOperation("ch.veltavan.ivy.pagedesigner.extensions.ExpandCMSOperation",
			new String[] {}, tagConverterContext).transform(srcElement, curElement);
  }

  private boolean isConvertContextValid(Element srcElement, Element curElement)
  {
    if (tagConverterContext == null || srcElement == null || curElement == null)
    {
      return false;
    }
    return true;
  }
}
