/*
 * Converts JSF source nodes into preview HTML nodes in the destination document, building on the
 * page designer's PreviewConvertContext. previewConvert sends elements to previewConvertElement
 * and text to createText. previewConvertElement handles style and br itself and passes every other
 * element to the superclass. It turns conversion failures into warning elements, except
 * DuplicatedValueException, which is logged and rethrown. Each converted element then gets JSF tag
 * info. Mapped elements also get editability, a tag id, a prohibited or draggable flag, and
 * binding-indicator attributes. preConvertDocument separately builds a node from an XHTMLNode and
 * applies template conversion.
 */
package ch.veltavan.ivy.designer.webeditor.converter;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNodeBuilder;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.AttributeBindingUtil;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.CMSBindingUtil;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.EditingHelper;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.GEModelQuery;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.LogicMappingUtil;
import ch.veltavan.ivy.designer.webeditor.editors.se.helpers.SEModelQuery;
import ch.veltavan.ivy.designer.webeditor.helpers.ConversionHelper;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;
import ch.veltavan.ivy.designer.webeditor.helpers.ImageHelper;
import ch.veltavan.ivy.designer.webeditor.helpers.NodeListHelper;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesHelper;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesTagConverterHelper;
import ch.veltavan.ivy.pagedesigner.extensions.utils.MessageElementFactory;
import ch.veltavan.ivy.pagedesigner.extensions.utils.MessageType;
import ch.veltavan.ivy.pagedesigner.extensions.utils.XMLNamespaceURI;
import ch.veltavan.log.Logger;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jst.pagedesigner.converter.DefaultUnknownTagConverter;
import org.eclipse.jst.pagedesigner.converter.ITagConverter;
import org.eclipse.jst.pagedesigner.dtmanager.DTManager;
import org.eclipse.jst.pagedesigner.preview.PreviewConvertContext;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class DocumentConverter extends PreviewConvertContext
{
  private static final Logger LOGGER = Logger.getLogger(DocumentConverter.class);
  /**
   * Same object as the document passed to the superclass, kept here under its IDOMDocument type;
   * the casts throw ClassCastException for any other Document.
   */
  private IDOMDocument fDestDocument;

  public DocumentConverter(Document destDocument)
  {
    super((IDOMDocument)destDocument);
    fDestDocument = (IDOMDocument) destDocument;
  }

  /**
   * Builds the node from the XHTMLNode, converts templates, then may give the result a parent; the
   * order matters because the template step can return a different node than the builder.
   */
  public Node preConvertDocument(XHTMLNode convertingXNode)
  {
    XHTMLNodeBuilder builtConvertNode = new XHTMLNodeBuilder(fDestDocument);
    Node convertingNode = builtConvertNode.build(convertingXNode);
    convertingNode = ConversionHelper.doConvertTemplate(fDestDocument, convertingNode);
    provideParentIfNeeded(convertingXNode.getJSFNode(), convertingNode);
    return convertingNode;
  }

  private void provideParentIfNeeded(Node jsfSourceNode, Node jsfConvertingNode)
  {
    // When the source node sits in a flexible container, the converted node is appended under a
    // root-only clone of that container, so the returned node has a parent matching its source
    // context.
    if(SEModelQuery.isFlexibleContainer(jsfSourceNode.getParentNode()))
    {
      Element parentJsfNode = DOMHelper.cloneOnlyRootElement(jsfSourceNode.getParentNode(), fDestDocument);
      parentJsfNode.appendChild(jsfConvertingNode);
    }
  }

  public Node previewConvert(Node hostNode)
  {
    if(fDestDocument == null)
    {
      return null;
    }
    if(hostNode instanceof Element)
    {
      // Elements named "text" are deep-copied as they are instead of being converted.
      if("text".equals(hostNode.getNodeName()))
      {
        return hostNode.cloneNode(true);
      }
      return convertElement( (Element) hostNode);
    }
    else
    {
      if(hostNode instanceof Text)
      {
        return createText( (Text) hostNode);
      }
    }
    // Any other node, such as a comment or CDATA section, produces no preview node.
    return null;
  }

  private Node createText(Text text)
  {
    Text previewText = fDestDocument.createTextNode(text.getData());
    // Text nodes carry no attributes, so the tag id is attached as user data under the key
    // "tag-id".
    String tagId = ConversionHelper.getTagId(text);
    if(tagId != "undefined")
    {
      previewText.setUserData("tag-id", tagId, null);
    }
    return previewText;
  }

  private Node convertElement(Element element)
  {
    Element result = previewConvertElement(element);
    if(result != null)
    {
      // Only mapped elements get editing and indicator attributes; their tag id comes from the
      // source's "tag-id" attribute, which DOM returns as an empty string when absent.
      if(DOMHelper.isNodeMapped(element))
      {
        String tagId = element.getAttribute("tag-id");
        adjustAttributes(result, tagId, createTagConverter(element));
      }
      // Every non-null result gets the JSF tag info, including warning elements and the span built
      // for br.
      addAttributesJSFTagInfo(result, element);
    }
    return result;
  }

  @Override
  protected Element previewConvertElement(Element element)
  {
    if("style".equals(element.getTagName()))
    {
     return (Element) DOMHelper.clone(element, fDestDocument);
    }
    if("br".equals(element.getTagName()))
    {
      return convertBrTag();
    }
    try
    {
      // The superclass picks and runs the registered tag converter for the element.
      return (Element) super.previewConvertElement(element);
    }
    catch(SingletonUniqueStack.DuplicatedValueException ex)
    {
      LOGGER.info(ex.getMessage());
      throw ex;
    }
    catch(Exception ex)
    {
      // Any other failure is logged and replaced by a warning element, so one bad tag does not
      // stop the whole preview.
      LOGGER.warn("Cannot convert element " + element.getTagName(), ex);
      return createWarningMessage(element);
    }
  }

  private Element createWarningMessage(Node element)
  {
    // For an element named "h:form" the message reads "This h:form is invalid".
    String message = MessageFormat.format("This {0} is invalid",element.getNodeName());
    return MessageElementFactory.createMessageElement(MessageType.WARNING, element, message);
  }

  /**
   * Produces span br-tag="true" containing an img of the line-break icon followed by the br
   * itself, so the break stays visible and recognizable in the editor.
   */
  private Element convertBrTag()
  {
    Element brElement = fDestDocument.createElement("br");
    Element spanElement = fDestDocument.createElement("span");
    spanElement.appendChild(createImageForBrTag());
    spanElement.setAttribute("br-tag", String.valueOf(true));
    spanElement.appendChild(brElement);
    return spanElement;
  }

  private Element createImageForBrTag()
  {
    Element imageElement = fDestDocument.createElement("img");
    imageElement.setAttribute("src", ImageHelper.ICON_LINEBREAK_URL);
    imageElement.setAttribute("align", "middle");
    return imageElement;
  }

  private void adjustAttributes(Element element, String tagId, ITagConverter converter)
  {
    addAttributeContentEditable(element, converter);
    addAttributeTagId(element, tagId);
    // Prohibited elements keep the editability and tag id already set but get no draggable or
    // indicator attributes.
    if(GEModelQuery.isProhibited(converter.getHostElement()))
    {
      element.setAttribute("prohibited", String.valueOf(true));
      return;
    }
    addAttributeDraggable(element);
    Element hostElement = converter.getHostElement();
    // For these two JSF select tags, indicators go on the individual rendered labels rather than
    // on the whole element.
    if(isJSFHTML(hostElement, "selectManyCheckbox") || isJSFHTML(hostElement, "selectOneRadio"))
    {
      addAttributeIndidatorForJSFSelectTag(element, hostElement);
    }
    else
    {
      addAttributeIndidator(element, hostElement);
    }
  }

  private void addAttributeIndidatorForJSFSelectTag(Element element, Element hostElement)
  {
    // Items are searched under both JSF core namespace URIs.
    List<Node> selectItems = NodeListHelper.findElement(hostElement, new String[]{"http://java.sun.com/jsf/core","http://xmlns.jcp.org/jsf/core"}, "selectItem");
    NodeList checkboxLabels = element.getElementsByTagName("label");
    // Items and labels are paired by position: the i-th selectItem marks the i-th label. When
    // there are fewer labels, item(i) returns null and that item is skipped; surplus labels get no
    // indicator.
    for (int i = 0; i < selectItems.size(); i++)
    {
      Element selectItem = (Element)selectItems.get(i);
      Element checkboxLabel = (Element)checkboxLabels.item(i);
      if(checkboxLabel != null)
      {
        addAttributeIndidator(checkboxLabel, selectItem);
      }
    }
  }

  private void addAttributeIndidator(Element element, Element hostElement)
  {
    // The three bindings are checked independently, so one element can carry several indicator
    // attributes.
    if(CMSBindingUtil.isBound(hostElement))
    {
      if(PrimefacesHelper.isFieldset(hostElement))
      {
        indicatorForFieldset(element);
      }
      else
      {
        element.setAttribute("has-cms-indicator", String.valueOf(true));
      }
    }
    if(LogicMappingUtil.isBound(hostElement))
    {
      element.setAttribute("has-logic-indicator", String.valueOf(true));
    }
    if(AttributeBindingUtil.isBound(hostElement))
    {
      element.setAttribute("has-attribute-indicator", String.valueOf(true));
    }
  }

  private void indicatorForFieldset(Element element)
  {
    List<Element> list = PrimefacesTagConverterHelper.getChildElements(element, "legend");
    // Only the first legend child gets the CMS indicator; a fieldset without a legend gets none.
    if(!list.isEmpty())
    {
      Element legend = list.get(0);
      if(legend != null)
      {
        legend.setAttribute("has-cms-indicator", String.valueOf(true));
      }
    }
  }

  private void addAttributeDraggable(Element element)
  {
    // The tag name is compared case-insensitively, so both "a" and "A" anchors get
    // draggable="false".
    if("a".equalsIgnoreCase(element.getTagName()))
    {
      element.setAttribute("draggable", Boolean.FALSE.toString());
    }
  }

  private void addAttributesJSFTagInfo(Element element, Element hostElement)
  {
    element.setAttribute("jsf-local-name", hostElement.getLocalName());
    element.setAttribute("jsf-tag-name", hostElement.getTagName());
    element.setAttribute("jsf-namespace", hostElement.getNamespaceURI());
  }

  private void addAttributeContentEditable(Element element, ITagConverter converter)
  {
    if(canEdit(element, converter))
    {
      EditingHelper.enableContentEditing(element);
    }
    else
    {
      EditingHelper.disableContentEditing(element);
    }
  }

  private void addAttributeTagId(Element element, String tagId)
  {
    // no tag-id for table rows and the tbody, thead and tfoot sections
    switch(element.getTagName())
    {
      case "tr":
        return;
      case "thead":
        return;
      case "tbody":
        return;
      case "tfoot":
        return;
    }
    element.setAttribute("tag-id", tagId);
  }

  private boolean canEdit(Element element, ITagConverter converter)
  {
    // 1. Don't allow to edit the result of tag converter is not supported in JSF
    if(isUnknownConverter(converter))
    {
      return false;
    }
    // 2. Messages are not editable
    if(element.hasAttribute("message_element"))
    {
      return false;
    }
    // 3. Check editable from the model of the host tag
    if(EditingHelper.isEditingEnabled(element))
    {
      return true;
    }
    String tagName = converter.getHostElement().getLocalName();
    return GEModelQuery.isEditable(tagName);
  }

  private boolean isUnknownConverter(ITagConverter converter)
  {
    return converter instanceof DefaultUnknownTagConverter;
  }

  private ITagConverter createTagConverter(Element element)
  {
    // Mode 1 is the only mode for which IvyComponentConverterFactory returns a converter.
    return DTManager.getInstance().getTagConverter(element, 1, fDestDocument);
  }

  private static boolean isJSFHTML(Node node, String localName)
  {
    // The namespace is checked first, so a local name match in a different namespace returns
    // false.
    if(XMLNamespaceURI.isJSFHTML(node))
    {
      if(node.getLocalName().equals(localName))
      {
        return true;
      }
    }
    return false;
  }
}
