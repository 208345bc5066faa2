/*
 * Builds a facelet taglib tag description from a composite component source file. The constructor
 * reads the file through the SSE structured model manager, finds the composite interface elements
 * under both JSF composite namespaces, and collects one attribute info per distinct name into a
 * shared list. createTag later names the tag after the file name without its extension, puts the
 * project name into the handler class, and converts only the infos with valid names. Because
 * scanning happens once in the constructor, repeated createTag calls reuse the same list; a read
 * failure leaves it empty and yields a tag without attributes.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.composite.builder;

import ch.veltavan.ivy.pagedesigner.extensions.utils.ICompositeConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.FaceletTaglibFactory;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.FaceletTaglibTag;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.FaceletTaglibTagAttribute;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CompositeComponentTagBuilder implements ICompositeConstants
{
  private final IFile fSourceFile;

  public static FaceletTaglibTag buildFrom(IFile componentSourceFile)
  {
    return new CompositeComponentTagBuilder(componentSourceFile).createTag();
  }

  /**
   * Field initializers run before the constructor body, so the list already exists, empty, when
   * scanAttributeInformation fills it even though it is declared below buildFrom.
   */
  private final List<CompositeComponentAttributeInfo> fAttributeInfo = new ArrayList<>();

  public CompositeComponentTagBuilder(IFile componentSourceFile)
  {
    fSourceFile = componentSourceFile;
    // Scanning here means the attribute list is complete before createTag can be called.
    scanAttributeInformation();
  }

  private void scanAttributeInformation()
  {
    // The consumer runs only when the model is a DOM model with a non-null document; otherwise no
    // attributes are collected.
    scanDocument(domDoc -> findInterfaceElements(domDoc).forEach(this::scanAttributeInfoFromInterface));
  }

  private void scanDocument(Consumer<IDOMDocument> documentConsumer)
  {
    try
    {
      // getModelForRead takes a read reference that the finally block releases, even if the
      // consumer throws, so the model manager's reference count stays balanced.
      IStructuredModel model = StructuredModelManager.getModelManager().getModelForRead(fSourceFile);
      try
      {
        if (model instanceof IDOMModel)
        {
          IDOMDocument domDoc = ((IDOMModel) model).getDocument();
          if (domDoc != null)
          {
            documentConsumer.accept(domDoc);
          }
        }
      }
      finally
      {
        if (model != null)
        {
          model.releaseFromRead();
        }
      }
    }
    catch (IOException | CoreException ex)
    {
      // unreadable source: the tag is built without attribute information
    }
  }

  private List<Element> findInterfaceElements(IDOMDocument document)
  {
    List<Element> interfaceElements = new ArrayList<>();

    // Elements in the newer namespace are collected first, then the older one; with the first-wins
    // duplicate check, a name declared in both keeps the newer namespace's entry.
    NodeList interfaces = document.getElementsByTagNameNS("http://xmlns.jcp.org/jsf/composite", "interface");
    interfaceElements.addAll(convertToElementList(interfaces));

    interfaces = document.getElementsByTagNameNS("http://java.sun.com/jsf/composite", "interface");
    interfaceElements.addAll(convertToElementList(interfaces));

    return interfaceElements;
  }

  private List<Element> convertToElementList(NodeList nodeList)
  {
    List<Element> elements = new ArrayList<>(nodeList.getLength());
    for (int i = 0; i < nodeList.getLength(); i++)
    {
      // getElementsByTagNameNS returns only Element nodes, so this cast holds for every item.
      elements.add((Element) nodeList.item(i));
    }
    return elements;
  }

  private void scanAttributeInfoFromInterface(Element interfaceElement)
  {
    // Only direct children of the interface are examined; attribute elements nested deeper are
    // ignored.
    NodeList interfaceChildren = interfaceElement.getChildNodes();
    for (int i = 0; i < interfaceChildren.getLength(); i++)
    {
      Node child = interfaceChildren.item(i);
      if (isCompositeAttributeElement(child))
      {
        CompositeComponentAttributeInfo attributeInfo = createAttributeInfo((Element) child);
        // contains uses the name-only, case-insensitive equals, so the first declaration of a name
        // wins and a later "Value" after "value" is dropped.
        if (!fAttributeInfo.contains(attributeInfo))
        {
          fAttributeInfo.add(attributeInfo);
        }
      }
    }
  }

  private CompositeComponentAttributeInfo createAttributeInfo(Element attributeElement)
  {
    // DOM getAttribute returns an empty string for missing attributes, so absent values arrive
    // blank and fall back in the info's getters; required is true only for the exact text "true",
    // so "TRUE" or a missing value gives false.
    return new CompositeComponentAttributeInfo().setName(attributeElement.getAttribute("name"))
        .setMethodSignature(attributeElement.getAttribute("method-signature"))
        .setDescription(attributeElement.getAttribute("shortDescription"))
        .setRequired(String.valueOf(true).equals(attributeElement.getAttribute("required")))
        .setType(attributeElement.getAttribute("type"));
  }

  private boolean isCompositeAttributeElement(Node node)
  {
    // Text, comment and other non-element children fail the first test; an element must be named
    // attribute and sit in one of the composite namespaces.
    if (node.getNodeType() == Node.ELEMENT_NODE
        && "attribute".equals(node.getLocalName())
        && hasJSFCompositeNamespace(node))
    {
      return true;
    }
    return false;
  }

  private boolean hasJSFCompositeNamespace(Node node)
  {
    if (!"http://java.sun.com/jsf/composite".equals(node.getNamespaceURI())
        && !"http://xmlns.jcp.org/jsf/composite".equals(node.getNamespaceURI()))
    {
      return false;
    }
    return true;
  }

  private String getTagName()
  {
    // Only the last extension is removed: "myButton.xhtml" gives "myButton" and "a.b.xhtml" gives
    // "a.b".
    String resourceName = fSourceFile.getName();
    IPath resourceNamePath = new Path(resourceName).removeFileExtension();
    return resourceNamePath.toString();
  }

  public FaceletTaglibTag createTag()
  {
    FaceletTaglibTag tag = FaceletTaglibFactory.eINSTANCE.createFaceletTaglibTag();
    tag.setTagName(getTagName());
    tag.setHandlerClass(fSourceFile.getProject().getName());
    // Attributes are added in declaration order, with invalid names already filtered out.
    tag.getAttribute().addAll(createTaglibAttributes());
    return tag;
  }

  private Collection<FaceletTaglibTagAttribute> createTaglibAttributes()
  {
    Collection<FaceletTaglibTagAttribute> attributes = new ArrayList<>();
    for (CompositeComponentAttributeInfo attributeInfo : getValidAttributeInfo())
    {
      attributes.add(CompositeComponentAttributeBuilder.buildFrom(attributeInfo));
    }
    return attributes;
  }

  private List<CompositeComponentAttributeInfo> getValidAttributeInfo()
  {
    // Filtering at build time keeps the declaration order of the remaining attributes.
    return fAttributeInfo.stream().filter(CompositeComponentAttributeInfo::isValid).collect(Collectors.toList());
  }
}
