/*
 * Fills in a newly dropped element from palette metadata. First the tool's template markup is
 * parsed and copied in as children, then the tool's creation attributes are set on the element.
 * The template is wrapped in a single html root so that several top-level fragments parse as one
 * XML document; only the wrapper's children are copied, not the wrapper itself. Copying walks the
 * parsed tree recursively, recreating elements, non-blank text and comments in the element's own
 * document, and turns xmlns: declarations into prefixes resolved in the target model. A failure to
 * obtain or parse the template skips only the template step.
 */
package ch.veltavan.ivy.designer.webeditor.editors.se.dnd.helpers;

import ch.veltavan.ivy.designer.webeditor.editors.se.helpers.JSFPrefixHelper;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jst.jsf.tagdisplay.internal.paletteinfos.TagCreationAttribute;
import org.eclipse.jst.pagedesigner.editors.palette.ITagDropSourceData;
import org.eclipse.jst.pagedesigner.editors.palette.MetadataTagDropSourceData;
import org.eclipse.jst.pagedesigner.editors.palette.TagToolCreationAdapter;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Apply Drop-custom behavior for a dropped element
 */
public class ElementDroppedCustomizer
{
  private final IDOMModel model;
  /**
   * Metadata-backed creation provider built from the drop source data and the model; it supplies
   * both the template and the attributes.
   */
  private final MetadataTagDropSourceData provider;

  /**
   * @param dropSourceData
   * @param model
   */
  public ElementDroppedCustomizer(ITagDropSourceData dropSourceData, IDOMModel model)
  {
    this.model = model;
    this.provider = TagToolCreationAdapter.createMdTagCreationProvider(dropSourceData, model);
  }
  
  /**
   * Apply user template and attributes for the dropped element 
   * @param element
   */
  public void customize(Element element)
  {
    // Attributes are applied after the template children are appended; they change only the
    // element itself.
    applyUserTemplate(element);
    applyAttributes(element);
  }
  
  /**
   * Apply attributes for the dropped element 
   * @param element
   */
  private void applyAttributes(Element element)
  {
    List<TagCreationAttribute> customAttributes = this.provider.getAttributes();
    if (customAttributes == null)
    {
      return;
    }
    for (final TagCreationAttribute attr : customAttributes)
    {
      // A null value becomes an empty string so the attribute is still present. An attribute that
      // is already set on the element is overwritten.
      element.setAttribute(attr.getId(), attr.getValue() == null ? "" : attr.getValue());
    }
  }
  
  /**
   * Append the content of the user template to the current element 
   * @param element
   */
  private void applyUserTemplate(Element element)
  {
    final Node templateNode = getTemplateAsDocument();
    if (templateNode == null)
    {
      return;
    }
    
    // The wrapper root acts as the source parent, so only its children are copied into element.
    // They are created through element's owner document so that they can be appended to it.
    generateChildrenNode(element.getOwnerDocument(), templateNode, element);
  }
  
  /**
   * Get template, wrapped with some defined surrounded tag
   * @return The wrapping root node of the parsed template, or null if there is none or it cannot be parsed
   */
  private Node getTemplateAsDocument()
  {
    try
    {
      final String template = this.provider.getTemplate();
      if (template == null)
      {
        return null;
      }
      
      // For example, the template "<a/>text" becomes "<html><a/>text</html>".
      final String wrappedTemplate = MessageFormat.format("<{0}>{1}</{0}>", "html", template);
      final Document templateDocument = buildDocumentFromString(wrappedTemplate);
      // Because the string starts with the html tag, the document's first child is that wrapper
      // element.
      return templateDocument.getFirstChild();
    }
    catch (Exception ex)
    {
      // Any parse or configuration failure yields null, so the template is skipped instead of
      // failing the drop.
      return null;
    }
  }

  private static Document buildDocumentFromString(String xmlString) throws ParserConfigurationException, SAXException, IOException
  {
    final StringReader stringReader = new StringReader(xmlString);
    final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // no DTDs, so no external entities get resolved
    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    final DocumentBuilder xdb = factory.newDocumentBuilder();
    return xdb.parse(new InputSource(stringReader));
  }
  
  /**
   * Copies one element by creating its tag and attributes first, then copying its children
   * recursively in document order.
   */
  private Node generateElement(Document destDocument, Element sourceElement)
  {
    final Element generatingElement = generateAttributes(destDocument, sourceElement);
    generateChildrenNode(destDocument, sourceElement, generatingElement);
    return generatingElement;
  }

  private void generateChildrenNode(Document destDocument, Node sourceParent, Element generatingElement)
  {
    // Only element, non-blank text and comment children are copied. Blank text between tags, CDATA
    // sections, processing instructions and other node types are dropped.
    for (Node child = sourceParent.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (child.getNodeType() == Node.ELEMENT_NODE)
      {
        generatingElement.appendChild(generateElement(destDocument, (Element) child));
      }
      else if (child.getNodeType() == Node.TEXT_NODE && !DOMHelper.isBlankText(child))
      {
        generatingElement.appendChild(generateText(destDocument, (Text) child)); 
      }
      else if (child.getNodeType() == Node.COMMENT_NODE)
      {
        generatingElement.appendChild(generateComment(destDocument, (Comment) child));
      }
    }
  }

  private Text generateText(Document destDocument, Text sourceText)
  {
    return destDocument.createTextNode(sourceText.getData());
  }
  
  private Comment generateComment(Document destDocument, Comment sourceComment)
  {
    return destDocument.createComment(sourceComment.getData());
  }

  private Element generateAttributes(Document destDocument, Element sourceElement)
  {
    // The factory is not namespace-aware by default, so the tag name keeps any prefix it was
    // written with, for example "h:form", and xmlns: declarations show up as ordinary attributes.
    final Element generatingElement = destDocument.createElement(sourceElement.getTagName());
    final NamedNodeMap attributes = sourceElement.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++)
    {
      final String attrName = attributes.item(i).getNodeName();
      final String attrValue = attributes.item(i).getNodeValue();
      // Ordinary attributes are copied as they are. A declaration such as xmlns:h="uri" is not
      // copied; instead it is resolved to a prefix in the model, with "h" offered as the
      // suggestion, and that prefix is set on the element.
      if (!StringUtils.startsWith(attrName, "xmlns:"))
      {
        generatingElement.setAttribute(attrName, attrValue);
      }
      else 
      {
        final String prefixSuggestion = StringUtils.substringAfter(attrName, "xmlns:");
        final String prefix = JSFPrefixHelper.getOrCreatePrefix(model, attrValue, prefixSuggestion);
        generatingElement.setPrefix(prefix);
      }
    }
    return generatingElement;
  }
}
