/*
 * Walks each root of a parsed xhtml document depth-first and collects warnings against an element
 * catalog. It flags namespaced tags the catalog does not know, and attributes the catalog does not
 * allow on their element. Non-element nodes end the walk for their subtree. Foreign-content roots
 * are checked themselves but their children are not visited.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml;

import ch.veltavan.ivy.dialog.jsf.config.xml.XmlAttribute;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlDocument;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlElement;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlElementCatalog;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlNode;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message;

import java.util.ArrayList;
import java.util.List;

public class XhtmlValidationCollector
{
  private final XmlElementCatalog elementCatalog;

  public XhtmlValidationCollector(XmlElementCatalog elementCatalog)
  {
    this.elementCatalog = elementCatalog;
  }

  public List<Message> collect(XmlDocument xmlDocument)
  {
    List<Message> messages = new ArrayList<>();
    for (XmlNode root : xmlDocument.roots())
    {
      validateNode(root, xmlDocument, messages);
    }
    return messages;
  }

  private void validateNode(XmlNode node, XmlDocument xmlDocument, List<Message> messages)
  {
    if (node instanceof XmlElement domElement)
    {
      collectUnknownTagsOfNamespace(domElement, xmlDocument, messages);
      collectUnknownAttributes(domElement, messages);
      // An element in FOREIGN_CONTENT_ROOTS still gets its own tag and attributes checked, but
      // nothing below it is checked.
      if (Html5SupplementalElements.FOREIGN_CONTENT_ROOTS.contains(domElement.localName()))
      {
        return;
      }
    }
    else
    {
      // Non-element nodes stop the recursion, so any children they have are never visited.
      return;
    }

    for (XmlNode child : node.children())
    {
      validateNode(child, xmlDocument, messages);
    }
  }

  private void collectUnknownTagsOfNamespace(XmlElement element,
          XmlDocument xmlDocument,
          List<Message> messages)
  {
    var namespaceUri = element.namespaceUri();
    // Elements without a namespace are never reported as unknown tags; only their attributes are
    // checked.
    if (namespaceUri == null || namespaceUri.isEmpty())
    {
      return;
    }

    var tagName = element.localName();
    if (tagName == null || tagName.isEmpty())
    {
      return;
    }

    if (elementCatalog.hasElement(xmlDocument, namespaceUri, tagName))
    {
      return;
    }

    // The warning covers the tag range, not the whole element body.
    var range = element.tagRange();
    messages.add(
            Message.warn("xhtml", "unknown-element")
                    .range(range.start(), range.end())
                    .text("Unknown element '" + element.localName() + "' in namespace '"
                            + (element.prefix() == null ? namespaceUri : element.prefix()) + "'."));
  }

  private void collectUnknownAttributes(XmlElement element, List<Message> messages)
  {
    if (!element.hasAttributes())
    {
      return;
    }

    for (XmlAttribute attribute : element.attributes())
    {
      String attributeName = attribute.name();
      // Namespace declarations are not attributes of the element's content model, so both xmlns
      // and xmlns:* are skipped.
      if (attributeName == null || attributeName.isBlank() || "xmlns".equals(attributeName)
              || attributeName.startsWith("xmlns:"))
      {
        continue;
      }
      if (!elementCatalog.hasAttribute(element, attributeName))
      {
        String elementName = element.prefix() == null ? element.localName()
                : element.prefix() + ":" + element.localName();
        // The warning is anchored at the attribute's value range rather than its name.
        var range = attribute.valueRange();
        messages.add(Message.warn("xhtml", "unknown-attribute")
                .range(range.start(), range.end())
                .text("Attribute '" + attributeName + "' is not allowed to appear in element '"
                        + elementName + "'."));
      }
    }
  }
}
