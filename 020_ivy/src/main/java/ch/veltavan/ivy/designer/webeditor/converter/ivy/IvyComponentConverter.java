/*
 * Renders a custom component tag in the editor preview: it reads the component's view file, takes
 * its first composite implementation element, splices in the host tag's children and facets, and
 * converts the result into a preview fragment. doConvertRefresh runs the steps in order: it builds
 * the facet map, fetches the implementation, fills insertChildren, handles insertFacet and then
 * renderFacet, unwraps the result into a "fragment" element, converts it, marks nodes as not
 * editable and tags unmapped nodes with the host's tag id. fFacets is rebuilt for each conversion
 * and shrinks as facets are used, so the two facet passes share it. A shared singleton stack of
 * view paths detects a component that includes itself, directly or through others.
 */
package ch.veltavan.ivy.designer.webeditor.converter.ivy;

import ch.veltavan.ivy.designer.webeditor.converter.DocumentConverter;
import ch.veltavan.ivy.designer.webeditor.converter.SingletonUniqueStack;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.EditingHelper;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.GEModelQuery;
import ch.veltavan.ivy.designer.webeditor.helpers.ConversionHelper;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;
import ch.veltavan.ivy.designer.webeditor.helpers.NodeListHelper;
import ch.veltavan.ivy.designer.webeditor.helpers.ObjectCaster;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesTagConverterHelper;
import ch.veltavan.ivy.pagedesigner.extensions.utils.ICompositeConstants;
import ch.veltavan.ivy.pagedesigner.extensions.utils.MessageElementFactory;
import ch.veltavan.ivy.pagedesigner.extensions.utils.MessageType;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jst.pagedesigner.converter.AbstractTagConverter;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This {@link IvyComponentConverter} <br>
 * <ul>
 * <li>builds a map of all facets of the host element by name</li>
 * <li>inserts the children and facets of the host element into the component implementation</li>
 * <li>replaces the implementation by a fragment and converts it</li>
 * </ul>
 */
public class IvyComponentConverter extends AbstractTagConverter {

  /**
   * Component view file whose implementation is expanded; its full path is pushed onto the unique
   * stack while this conversion runs.
   */
  private IFile fView;

  /**
   * Maps a facet name to the host's facet elements with that name, in the order found; entries are
   * removed once a facet pass has used them.
   */
  private Map<String, List<Element>> fFacets;

  /**
   * Constructor.
   *
   * @param host the host tag element.
   * @param view the Ivy dialog file.
   */
  @SuppressWarnings("nls")
  public IvyComponentConverter(Element host, IFile view) {
    super(host);
    fView = view;
  }

  /**
   * Groups element nodes by their "name" attribute and skips other node types; for example, two
   * facets named "header" give one list with both elements.
   */
  private void initFacetMap(List<Node> findElement) {
    fFacets = new HashMap<>();
    for (Node node : findElement) {
      if (node instanceof Element) {
        String facetName = ((Element)node).getAttribute("name");
        List<Element> facetList = fFacets.get(facetName);
        if (facetList == null) {
          facetList = new ArrayList<>();
          fFacets.put(facetName, facetList);
        }
        facetList.add((Element)node);
      }
    }
  }

  @Override
  public boolean isMultiLevel() {
    return true;
  }

  @Override
  public boolean isWidget() {
    return true;
  }

  /**
   * Never returns null; a name with no facet, or one already used by an earlier pass, yields an
   * empty list.
   */
  protected List<Element> getFacets(String name) {
    List<Element> facetList = fFacets.get(name);
    return facetList == null ? Collections.emptyList() : facetList;
  }

  @Override
  protected Element doConvertRefresh() {
    // The finally block pops only what this call pushed; a failed duplicate push must not pop the
    // entry of an enclosing conversion.
    boolean isSuccessfulPushing = false;
    try {
      // Facets are collected at each conversion, under both JSF core namespaces, so every
      // conversion starts from the host's full facet map.
      initFacetMap(NodeListHelper.findElement(getHostElement(), new String[] {"http://java.sun.com/jsf/core", "http://xmlns.jcp.org/jsf/core"}, "facet"));
      Element implementation = getImplementation();
      // An unreadable view or one without an implementation yields a shallow, childless copy of
      // the host.
      if (implementation == null) {
        return (Element) getHostElement().cloneNode(false);
      }
      // Pushed before expansion so that a nested conversion of the same view throws
      // DuplicatedValueException instead of recursing without end.
      SingletonUniqueStack.getInstance().push(fView.getFullPath().toString());
      isSuccessfulPushing = true;
      
      replaceInsertChildrenByIvyComponentChildren(implementation);
      
      // insertFacet runs first and removes the names it uses from fFacets, so a renderFacet with
      // the same name finds nothing and is dropped.
      copyFacetsTo(implementation, "insertFacet", this::replaceByElement);
      copyFacetsTo(implementation, "renderFacet", this::replaceByChildNodes);
      
      Element fragment = replaceImplementationByFragment(implementation);
      fragment = doConvert(fragment);
      // Both steps run on the converted fragment, so they see the nodes the preview will actually
      // show.
      disableContentEditable(fragment.getChildNodes());
      copyTagIdToChildNodes(fragment);
      return fragment;
    } catch (SingletonUniqueStack.DuplicatedValueException ex) {
      // Deeper levels rethrow, and each finally pops its own entry as the exception rises; the
      // level that sees exactly one entry left turns the loop into an error element.
      if (SingletonUniqueStack.getInstance().size() == 1) {
        String message = MessageFormat.format("{0} contains an endless loop", getHostElement().getLocalName());
        return MessageElementFactory.createMessageElement(MessageType.ERROR, getHostElement(), message);
      }
      throw ex;
    } finally {
      if (isSuccessfulPushing) {
        SingletonUniqueStack.getInstance().pop();
      }
    }
  }

  /**
   * Moves all children of the implementation, not copies, into a new "fragment" element of the
   * same document, which leaves the implementation empty.
   */
  private Element replaceImplementationByFragment(Element implementationElement) {
    Document ownerDocument = implementationElement.getOwnerDocument();
    Element wrapperElement = ownerDocument.createElement("fragment");
    while (implementationElement.getFirstChild() != null) {
      wrapperElement.appendChild(implementationElement.getFirstChild());
    }
    return wrapperElement;
  }
  
  /**
   * Every top-level node that is not mapped to source, after nested fragments are flattened, takes
   * the host's tag id.
   */
  private void copyTagIdToChildNodes(Element element) {
    // only when the host element is mapped to a source node
    if (!DOMHelper.isNodeMapped(getHostElement())) {
      return;
    }
    // if fragment is not null
    if (element != null) {
      List<Node> childNodes = getNodesWillBeChildren(element);
      for (Node child : childNodes) {
        if (!DOMHelper.isNodeMapped(child)) {
          ConversionHelper.setTagId(child, ConversionHelper.getTagId(getHostElement()));
        }
      }
    }
  }

  /**
   * Flattens nested fragment wrappers recursively; fragment[div, fragment[span, p]] gives [div,
   * span, p], and fragment nodes themselves are never returned.
   */
  private List<Node> getNodesWillBeChildren(Node parent) {
    List<Node> children = new ArrayList<>();
    NodeList childNodes = parent.getChildNodes();
    for (int i = 0; i < childNodes.getLength(); i++) {
      Node child = childNodes.item(i);
      if ("fragment".equals(child.getNodeName())) {
        children.addAll(getNodesWillBeChildren(child));
      } else {
        children.add(child);
      }
    }
    return children;
  }

  /**
   * Only the first insertChildren placeholder receives the host's children; it and any later ones
   * are then removed.
   */
  private void replaceInsertChildrenByIvyComponentChildren(Element implementation) {
    List<Node> insertChildrenList = getAllInsertChildren(implementation);
    if (insertChildrenList.isEmpty()) {
      return;
    }
    // Insert the host's children only before the first insertChildren node
    insertChildrenBefore(insertChildrenList.get(0));
    // Remove all insertChildren node
    NodeListHelper.removeAllNode(insertChildrenList);
  }

  private List<Node> getAllInsertChildren(Element implementation) {
    return findJSFCompositeElements(implementation, "insertChildren");
  }
  
  private void insertChildrenBefore(Node firstInsertChildren) {
    Node parentNode = firstInsertChildren.getParentNode();
    // Facet children are left out here because the facet passes place them.
    List<Node> childNodeList = PrimefacesTagConverterHelper.getChildNodesWithoutFacet(getHostElement());
    for (Node child : childNodeList) {
      Node clonedChild = DOMHelper.clone(child, parentNode.getOwnerDocument());
      parentNode.insertBefore(clonedChild, firstInsertChildren);
    }
  }

  /**
   * The read model is released in the finally block even when the lookup returns early; IO and
   * core failures, or a model that is not a DOM model, yield null.
   */
  private Element getImplementation() {
    try {
      IStructuredModel model = StructuredModelManager.getModelManager().getModelForRead(fView);
      try {
        IDOMModel xmlModel = ObjectCaster.tryCast(model, IDOMModel.class);
        if (xmlModel != null && xmlModel.getDocument() != null) {
          IDOMDocument srcDocument = xmlModel.getDocument();
          return getFirstImplementationElement(srcDocument);
        }
      } finally {
        if (model != null) {
          model.releaseFromRead();
        }
      }
    } catch (IOException | CoreException ex) { /* do nothing */ }
    return null;
  }

  private Element getFirstImplementationElement(IDOMDocument srcDocument) {
    Element component = srcDocument.getDocumentElement();
    if (component == null) {
      return null;
    }
    List<Node> implementations = findJSFCompositeElements(component, "implementation");
    if (implementations.isEmpty()) {
      return null;
    }
    // Only the first implementation element, in document order, is used; it goes through
    // DOMHelper.clone before the caller changes it.
    return (Element) DOMHelper.clone(implementations.get(0), srcDocument);
  }

  /**
   * Recurses through unmapped nodes and disables editing, marking each disabled element
   * prohibited="true"; mapped nodes are not descended into, and a mapped text node re-enables
   * editing on its parent; nodes already prohibited are skipped together with their subtree.
   */
  private void disableContentEditable(NodeList children) {
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (DOMHelper.isNodeMapped(child)) {
        if (child instanceof Text) {
          EditingHelper.enableContentEditing(child.getParentNode());
        }
        continue;
      }
      if (GEModelQuery.isProhibited(child)) {
        continue;
      }
      Element disabledElement = EditingHelper.disableContentEditing(child);
      if (disabledElement != null) {
        disabledElement.setAttribute("prohibited", String.valueOf(true));
      }
      disableContentEditable(child.getChildNodes());
    }
  }

  /**
   * Each call uses a new DocumentConverter bound to the host's document.
   */
  private Element doConvert(Element element) {
    IDOMDocument hostDocument = getHostDocument();
    DocumentConverter convertContext = new DocumentConverter(hostDocument);
    return (Element) convertContext.previewConvert(element);
  }

  private IDOMDocument getHostDocument() {
    return (IDOMDocument) getHostElement().getOwnerDocument();
  }

  /**
   * Each placeholder with no matching host facet is removed; a matched one is emptied and passed
   * to the handler. Used names are removed from fFacets only after the loop, so two placeholders
   * with the same name in one pass both get content. Placeholders already detached, such as one
   * that was a direct child of an earlier placeholder that has since been emptied, are skipped.
   */
  private void copyFacetsTo(Element container, String facetTagName, IFacetHandler facetHandler) {
    List<Node> facetsFromComponent = findJSFCompositeElements(container, facetTagName);
    Set<String> usedFacets = new HashSet<>();
    for (Node facetFromComponent : facetsFromComponent) {
      String foundNameAttribute = ((Element) facetFromComponent).getAttribute("name");
      List<Element> facetsFromDialog = getFacets(foundNameAttribute);
      if (facetsFromDialog.isEmpty()) {
        DOMHelper.removeNodeFromParent(facetFromComponent, facetFromComponent.getParentNode());
      }
      else {
        if (facetFromComponent.getParentNode() != null) {
          usedFacets.add(foundNameAttribute);
          DOMHelper.removeNodeChildren(facetFromComponent);
          facetHandler.handleFacet((Element) facetFromComponent, facetsFromDialog);
        }
      }
    }
    removeFacet(usedFacets);
  }

  private void removeFacet(Set<String> removeList) {
    for (String removeItem : removeList) {
      fFacets.remove(removeItem == null ? "" : removeItem);
    }
  }

  private void replaceByElement(Element facetFromComponent, List<Element> facetsFromDialog) {
    // When several host facets share the name, only the last one replaces the placeholder.
    Element facetFromDialog = facetsFromDialog.get(facetsFromDialog.size() - 1);
    Document ownerDocument = facetFromComponent.getOwnerDocument();
    Node clonedElement = DOMHelper.clone(facetFromDialog, ownerDocument);
    facetFromComponent.getParentNode().replaceChild(clonedElement, facetFromComponent);
  }

  /**
   * Appends clones of the children of every matching host facet in order, then unwraps the
   * placeholder; "footer" facets with 1 and 2 children give 3 nodes in its place.
   */
  private void replaceByChildNodes(Element facetFromComponent, List<Element> facetsFromDialog) {
    for (Element facetFromDialog : facetsFromDialog) {
      NodeList childNodes = facetFromDialog.getChildNodes();
      for (int i = 0; i < childNodes.getLength(); i++) {
        Node clonedChild = DOMHelper.clone(childNodes.item(i), facetFromComponent.getOwnerDocument());
        facetFromComponent.appendChild(clonedChild);
      }
    }
    DOMHelper.replaceElementWithItsChildren(facetFromComponent);
  }

  /**
   * Matches the tag under any namespace listed in ALL_URI_JSF_COMPOSITE.
   */
  private List<Node> findJSFCompositeElements(Element implementation, String tagName) {
    return NodeListHelper.findElement(implementation, ICompositeConstants.ALL_URI_JSF_COMPOSITE, tagName);
  }

  /**
   * Matches replaceByElement and replaceByChildNodes as method references; the placeholder it
   * receives has already had its children removed.
   */
  private interface IFacetHandler {

    public void handleFacet(Element facetFromComponent, List<Element> facetsFromDialog);
  }
}
