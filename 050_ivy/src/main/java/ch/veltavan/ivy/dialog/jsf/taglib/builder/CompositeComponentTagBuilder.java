/*
 * Builds a Facelet taglib tag for a composite component from its source file. The constructor
 * reads the file's structured DOM model once and collects an info for each composite attribute
 * element that is a direct child of an interface element in either the java.sun or the jcp
 * composite namespace. It keeps only the first info per case-insensitive name. createTag then
 * names the tag after the file, stores the project name as handler class, and turns each info
 * passing isValid into a tag attribute through CompositeComponentAttributeBuilder. A file that
 * cannot be read yields a tag with no attributes.
 */
package ch.veltavan.ivy.dialog.jsf.taglib.builder;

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

public class CompositeComponentTagBuilder
{

  /**
   * The name spaces of the composite component resources.
   */
  public static final String NS_JSF_COMPOSITE = "http://java.sun.com/jsf/composite";
  public static final String NS_JSF_COMPOSITE_JCP = "http://xmlns.jcp.org/jsf/composite";
  private static final String TAG_INTERFACE = "interface";
  private static final String TAG_ATTRIBUTE = "attribute";
  private static final String ATTR_TYPE = "type";
  private static final String ATTR_NAME = "name";
  private static final String ATTR_REQUIRED = "required";
  private static final String ATTR_METHOD_SIGNATURE = "method-signature";
  private static final String ATTR_SHORT_DESCRIPTION = "shortDescription";

  /**
   * The component file; its name gives the tag name and its project gives the handler class value.
   */
  private final IFile fSourceFile;

  /**
   * Builds a composite component tag, specified by the source file
   * 
   * @return the specified tag, without attributes if the source file is not readable.
   */
  public static FaceletTaglibTag buildFrom(IFile componentSourceFile)
  {
    return new CompositeComponentTagBuilder(componentSourceFile).createTag();
  }

  /**
   * Holds every scanned info, valid or not, in document order; invalid ones are filtered out only
   * when the tag is created.
   */
  private final List<CompositeComponentAttributeInfo> fAttributeInfo = new ArrayList<>();

  public CompositeComponentTagBuilder(IFile componentSourceFile)
  {
    this.fSourceFile = componentSourceFile;
    // Scanning happens once here, so each later createTag call reuses the same infos and does not
    // re-read the file.
    scanAttributeInformation();
  }

  private void scanAttributeInformation()
  {
    scanDocument(domDoc -> findInterfaceElements(domDoc).forEach(this::scanAttributeInfoFromInterface));
  }

  private void scanDocument(Consumer<IDOMDocument> documentConsumer)
  {
    try
    {
      // The model comes from the shared model manager, so each read reference obtained must be
      // released, which the finally block does even when the consumer throws.
      IStructuredModel model = StructuredModelManager.getModelManager().getModelForRead(fSourceFile);
      try
      {
        // Models that are not DOM models, or that have no document, are skipped and leave the
        // attribute list empty.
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
      // the file cannot be read, so no attributes are scanned
    }
  }

  private List<Element> findInterfaceElements(IDOMDocument document)
  {
    List<Element> interfaceElements = new ArrayList<>();
    // Interfaces in the java.sun namespace are added first, so when both namespaces define the
    // same attribute name, the java.sun one is kept.
    NodeList interfaces = document.getElementsByTagNameNS(NS_JSF_COMPOSITE, TAG_INTERFACE);
    interfaceElements.addAll(convertToElementList(interfaces));
    // The contains check when scanning keeps one info per name, so a repeated name is dropped.
    interfaces = document.getElementsByTagNameNS(NS_JSF_COMPOSITE_JCP, TAG_INTERFACE);
    interfaceElements.addAll(convertToElementList(interfaces));
    return interfaceElements;
  }

  private List<Element> convertToElementList(NodeList nodeList)
  {
    List<Element> elements = new ArrayList<>(nodeList.getLength());
    for (int i = 0; i < nodeList.getLength(); i++)
    {
      // The cast holds because getElementsByTagNameNS returns only element nodes.
      elements.add((Element) nodeList.item(i));
    }
    return elements;
  }

  private void scanAttributeInfoFromInterface(Element interfaceElement)
  {
    // Only direct children are checked, so attribute elements nested deeper inside the interface
    // are ignored.
    NodeList interfaceChildren = interfaceElement.getChildNodes();
    for (int i = 0; i < interfaceChildren.getLength(); i++)
    {
      Node child = interfaceChildren.item(i);
      if (isCompositeAttributeElement(child))
      {
        CompositeComponentAttributeInfo attributeInfo = createAttributeInfo((Element) child);
        // contains uses the case-insensitive equals, so "Value" found after "value" is dropped.
        if (!fAttributeInfo.contains(attributeInfo))
        {
          fAttributeInfo.add(attributeInfo);
        }
      }
    }
  }

  private CompositeComponentAttributeInfo createAttributeInfo(Element attributeElement)
  {
    // DOM getAttribute returns an empty string for a missing attribute, so absent values become
    // blank rather than null. Required is true only for the exact text "true", so "TRUE" or "yes"
    // give false.
    return
        new CompositeComponentAttributeInfo().setName(attributeElement.getAttribute(ATTR_NAME)).setMethodSignature(attributeElement.getAttribute(ATTR_METHOD_SIGNATURE)).setDescription(attributeElement.getAttribute(ATTR_SHORT_DESCRIPTION)).setRequired(String.valueOf(true).equals(attributeElement.getAttribute(ATTR_REQUIRED))).setType(attributeElement.getAttribute(ATTR_TYPE));
  }

  private boolean isCompositeAttributeElement(Node node)
  {
    // Both the local name and the element's own namespace are checked, so any prefix bound to a
    // composite namespace works, and an attribute element in another namespace does not.
    if (node.getNodeType() == Node.ELEMENT_NODE && TAG_ATTRIBUTE.equals(node.getLocalName()) &&
        hasJSFCompositeNamespace(node))
    {
      return true;
    }
    return false;
  }

  private boolean hasJSFCompositeNamespace(Node node)
  {
    if (!NS_JSF_COMPOSITE.equals(node.getNamespaceURI()) &&
        !NS_JSF_COMPOSITE_JCP.equals(node.getNamespaceURI()))
    {
      return false;
    }
    return true;
  }

  private String getTagName()
  {
    String resourceName = fSourceFile.getName();
    // Only the last extension is removed: "myButton.xhtml" gives "myButton" and "a.b.xhtml" gives
    // "a.b".
    IPath resourceNamePath = new Path(resourceName).removeFileExtension();
    return resourceNamePath.toString();
  }

  /**
   * Creates a {@link FaceletTaglibTag} with the properties as defined in source file.
   */
  public FaceletTaglibTag createTag()
  {
    FaceletTaglibTag tag = FaceletTaglibFactory.eINSTANCE.createFaceletTaglibTag();
    tag.setTagName(getTagName());
    // The project name, not a class name, is stored in the handler class field.
    tag.setHandlerClass(fSourceFile.getProject().getName());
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
    // Infos whose names fail isValid are left out here, including the empty name from an attribute
    // element without a name; scan order is kept.
    return fAttributeInfo.stream().filter(CompositeComponentAttributeInfo::isValid).collect(Collectors.toList());
  }

}
