/*
 * Keeps a tree of XHTMLNode objects that pairs each node of the source (JSF) document with its
 * counterpart in the graphical editor's HTML document, linked by a shared tag id. synchronize
 * rebuilds the root, converts the source document into the graphical model and adds PrimeFaces
 * theme resources, then reSynchronize walks the tree from the root. For each node it looks up the
 * HTML node with the same tag id under the parent's HTML node. A composite node can map to several
 * sibling HTML nodes, and after its children are matched it also records which of their HTML nodes
 * sit beside it. createElement and createTextNode build a matching pair of nodes, one in each
 * document, with the same tag id.
 */
package ch.veltavan.ivy.designer.webeditor.converter.mapping;

import ch.veltavan.ivy.designer.webeditor.converter.DocumentConverter;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GEModel;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.StringHelper;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.TabViewHelper;
import ch.veltavan.ivy.designer.webeditor.editors.se.SEModel;
import ch.veltavan.ivy.designer.webeditor.helpers.ConversionHelper;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;
import ch.veltavan.ivy.designer.webeditor.helpers.PrimefacesThemeHelper;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesHelper;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesTagConverterHelper;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.xml.core.internal.document.InvalidCharacterException;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMText;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XHTMLModel
{
  /**
   * Used as the tag id of the root node that getRoot creates.
   */
  private static final String ROOT_ID = "#DOCTYPE"; //$NON-NLS-1$

  private final SEModel fSourceEditorModel;
  private final GEModel fGraphicalEditorModel;
  /**
   * Created lazily by getRoot; synchronize sets it back to null so the next getRoot call wraps the
   * current source document.
   */
  private XHTMLNode fRoot;

  /**
   * Replaced on every synchronize; setUpGraphicalEditorModel does nothing while it is null.
   */
  private DocumentConverter fConverter;

  private static final Logger LOGGER = Logger.getLogger(XHTMLModel.class);

/**
  * Returns the root of the tree model.
  *
  * @return The root.
  */
  @SuppressWarnings("restriction")
XHTMLNode getRoot()
  {
    if (fRoot == null)
    {
      fRoot = new XHTMLNode(ROOT_ID, fSourceEditorModel.getDocument());
    }
    return fRoot;
  }

  public XHTMLModel(SEModel sourceEditorModel, GEModel graphicalEditorModel)
  {
    fSourceEditorModel = sourceEditorModel;
    fGraphicalEditorModel = graphicalEditorModel;
  }

  public XHTMLNode createTextNode(String data)
  {
    Node jsfText = createSourceTextNode(data);
    return generateGETextNode(jsfText);
  }

@SuppressWarnings("restriction")
public XHTMLNode generateGETextNode(Node jsfNode)
  {
    Document htmlDocument = fGraphicalEditorModel.getDocument();

    // Only the HTML copy has its line endings turned into whitespace; the source node keeps its
    // value unchanged.
    String nodeValue = StringHelper.replaceLineEndingByWhitespace(jsfNode.getNodeValue());
    
    Node htmlNode = htmlDocument.createTextNode(nodeValue);
    // The id comes from the source node and is stamped on the HTML node, so later lookups by tag
    // id can find this pair again.
    String tagId = XHTMLTagIdGenerator.getUniqueIdForNode(jsfNode);
    ConversionHelper.setTagId(htmlNode, tagId);
    return new XHTMLNode(tagId, jsfNode, htmlNode);
  }

  public XHTMLNode createElement(String tagName)
  {
    Document sourceDocument = fSourceEditorModel.getDocument();
    Document graphicalDocument = fGraphicalEditorModel.getDocument();

    Node jsfElement = sourceDocument.createElement(tagName);
    Element htmlElement = graphicalDocument.createElement(tagName);
    // Both elements get the same tag name, but the tag id is written only onto the HTML element;
    // the source element is the input the id is derived from.
    String tagId = XHTMLTagIdGenerator.getUniqueIdForNode(jsfElement);
    ConversionHelper.setTagId(htmlElement, tagId);
    return new XHTMLNode(tagId, jsfElement, htmlElement);
  }

  public void synchronize()
  {
    // Order matters: the root is cleared first so getRoot wraps the current document, and the
    // graphical model is rebuilt before reSynchronize, because reSynchronize searches that model.
    fRoot = null;
    fConverter = getConverter();

    setUpGraphicalEditorModel();
        
    reSynchronize(getRoot());
  }

  public IStructuredModel getSourceEditorModel()
  {
    return fSourceEditorModel.getModel();
  }

  public void reSynchronize(XHTMLNode targetNode)
  {      
    // Fragment elements are cleaned out of the graphical document before any tag id lookup runs.
    ConversionHelper.cleanUpFragmentElements(fGraphicalEditorModel.getDocument());
    
    XHTMLNode parentXhtmlNode = targetNode.getParent();
    // The root has no parent, so its lookup scope is null.
    Node parentHtmlNode = parentXhtmlNode == null ? null : parentXhtmlNode.getHTMLNode();

    if (targetNode instanceof XHTMLCompositeNode)
    {
      final XHTMLCompositeNode targetCompositeNode = (XHTMLCompositeNode) targetNode;
      List<Node> correspondingHTMLNodes = findCorrespondingHTMLNodes(targetCompositeNode);
      targetCompositeNode.setHTMLNodes(correspondingHTMLNodes);
      // A single match also becomes the node's primary HTML node; with zero or several matches,
      // setHTMLNode is not called here.
      if (targetCompositeNode.getHTMLNodes().size() == 1) 
      {
        targetCompositeNode.setHTMLNode(targetCompositeNode.getHTMLNodes().get(0));
      }
    }
    else
    {
      Node  currentHtmlNode = getCurrentHTMLNode(targetNode, parentHtmlNode);
      targetNode.setHTMLNode(currentHtmlNode);
    }
    // Children are handled after their parent has its HTML node, because each child's search is
    // scoped to that node.
    List<XHTMLNode> children = targetNode.getChildren();
    for(XHTMLNode child : children)
    {
      reSynchronize(child);
    }  
    
    // Update the relationship between InsertedChildren and HTML nodes
    if(targetNode instanceof XHTMLCompositeNode)
    {
      updateInsertedChildren((XHTMLCompositeNode) targetNode);
    }
  }
  
  private void updateInsertedChildren(final XHTMLCompositeNode targetCompositeNode)
  {
    List<Node> correspondingHTMLNodes = findCorrespondingInsertedChildrenHTMLNodes(targetCompositeNode);
    Node parentHtmlNode = targetCompositeNode.getParentHtmlNode();
    // When the composite has no parent HTML node, its list of inserted children is left unchanged.
    if(parentHtmlNode != null)
    {
      // Keeps only the HTML nodes whose DOM parent is the composite's parent HTML node; for
      // example, of three child HTML nodes, one that is nested one level deeper is dropped.
      List<Node> instertedChildrenHasSameParentWithHtmlNode = correspondingHTMLNodes.stream()
      .filter(n -> parentHtmlNode.equals(n.getParentNode())).collect(Collectors.toList());
      
      targetCompositeNode.setInsertedChildrenHTMLNodes(instertedChildrenHasSameParentWithHtmlNode);
    }
  }

  private List<Node> findCorrespondingHTMLNodes(XHTMLNode targetNode)
  {
    // The search is scoped to the closest ancestor that already has an HTML node, or to the
    // document element.
    Node htmlAncestor = findNearestHTMLAncestorNode(targetNode);
    Node htmlNode = fGraphicalEditorModel.getNodeByTagId(htmlAncestor, targetNode.getTagId());
    List<Node> htmlNodes = new ArrayList<Node>();
    if (htmlNode != null)
    { 
      // A component can render as several sibling elements that carry the same tag id; with three
      // such siblings the list holds the first match plus the other two.
      List<Node> siblings = DOMHelper.getSiblings(htmlNode);
      htmlNodes.add(htmlNode);
      for (Node sibling : siblings)
      {
        if (ConversionHelper.getTagId(sibling).equals(targetNode.getTagId()))
        {
          htmlNodes.add(sibling);
        }
      }
      return htmlNodes;
    }
    // With no match the list is empty.
    return htmlNodes;
  }
  
  private List<Node> findCorrespondingInsertedChildrenHTMLNodes(XHTMLCompositeNode targetNode)
  {
    List<Node> htmlNodes = new ArrayList<Node>();
    List<XHTMLNode> insertedChildren = targetNode.getChildren();
    
    for(XHTMLNode insertedChild: insertedChildren)
    {
      if (insertedChild instanceof XHTMLCompositeNode)
      { 
        final XHTMLCompositeNode insertedXhtmlCompositeNode = (XHTMLCompositeNode) insertedChild;
        // A composite child adds every HTML node it holds, not only its primary one.
        htmlNodes.addAll(insertedXhtmlCompositeNode.getAllHTMLNodes());
      }
      else 
      {
        Node insertedChildHtmlNode = insertedChild.getHTMLNode();
        if (insertedChildHtmlNode != null)
        {
          htmlNodes.add(insertedChild.getHTMLNode());
        }
      }
    }
      
    return htmlNodes;
  }

  private Node findNearestHTMLAncestorNode(XHTMLNode targetNode)
  {
    XHTMLNode parentXhtmlNode = targetNode.getParent();
    Node htmlAncestor = null;
    // Climbs the XHTML parents until one has an HTML node; if none has one, the loop ends at the
    // root.
    while (htmlAncestor == null && parentXhtmlNode != null)
    {
      htmlAncestor = parentXhtmlNode.getHTMLNode();
      parentXhtmlNode =  parentXhtmlNode.getParent();
    }
    if (htmlAncestor == null)
    {
      htmlAncestor = fGraphicalEditorModel.getDocument().getDocumentElement();
    }
    return htmlAncestor;
  }

  @SuppressWarnings("restriction")
public IndexedRegion getIndexedRegion(int offset)
  {
    // The offset refers to the source editor's structured model, not to the graphical document.
    return fSourceEditorModel.getModel().getIndexedRegion(offset);
  }

  @SuppressWarnings("restriction")
private Node createSourceTextNode(String data)
  {
    Document sourceDocument = fSourceEditorModel.getDocument();
    // The node starts empty, and its markup is then set through the structured-text API.
    Node sourceNode = sourceDocument.createTextNode("");
    // A lone space is stored as the non-breaking space character reference &#160; rather than as
    // plain whitespace.
    if (" ".equals(data)) //$NON-NLS-1$
    {
      try
      {
        ((IDOMText) sourceNode).setSource("&#160;"); //$NON-NLS-1$
      }
      catch (InvalidCharacterException e)
      {
        LOGGER.error("Cannot set source for IDOMText.", e);
      }
    }
    else
    {
      // Any other text is set as the node's source text as given. In both branches, if the text is
      // rejected the error is logged and the empty node is returned.
      try
      {
        ((IDOMText) sourceNode).setSource(data);
      }
      catch (InvalidCharacterException e)
      {
        LOGGER.error("Cannot set source for IDOMText.", e);
      }
    }
    return sourceNode;
  }

  private void setUpGraphicalEditorModel()
  {
    if (fConverter != null)
    {
      // The conversion runs in stages: pre-convert the source tree, run the preview conversion on
      // that result, then install the output as the graphical model.
      Node preConvertedDoc = fConverter.preConvertDocument(getRoot());
      Node convertedNode = fConverter.previewConvert(preConvertedDoc);
      DOMHelper.logHtml("Converted node: {0}", convertedNode); //$NON-NLS-1$
      fGraphicalEditorModel.setModel(convertedNode);
      
      // The theme helper reads both the source document and the pre-converted document, and it
      // checks and changes only the graphical document.
      PrimefacesThemeHelper themeHelper = new PrimefacesThemeHelper(fSourceEditorModel.getDocument(), preConvertedDoc);
      themeHelper.verifyDocument(fGraphicalEditorModel.getDocument());
      themeHelper.insertPrimefacesResources(fGraphicalEditorModel.getDocument());
      
      DOMHelper.logHtml("Graphical Editor model: {0}", fGraphicalEditorModel.getDocument()); //$NON-NLS-1$
    }
  }

  private DocumentConverter getConverter()
  {
    Document sourceDocument = fSourceEditorModel.getDocument();
    // A new converter is built on every call, bound to the source document as it is at that
    // moment.
    return new DocumentConverter(sourceDocument);
  }

  private Node getCurrentHTMLNode(XHTMLNode targetNode, Node parentHtmlNode)
  {
    Node currentHtmlNode = null;
    Node jsfNode = targetNode.getJSFNode();
    // For a tab inside a tab view, the lookup returns a header and a content element. The content
    // (index 1) becomes the node's HTML node, and its attributes are copied onto the header (index
    // 0). With fewer than two results the node gets null.
    if (PrimefacesHelper.isTab(jsfNode) && TabViewHelper.isTabView((Element) parentHtmlNode))
    {
      List<Element> tabHeaderAndContent = TabViewHelper
          .getTabHeaderAndTabContentByTagId((Element) parentHtmlNode, targetNode.getTagId());
      if (tabHeaderAndContent.size() > 1) 
      { 
        currentHtmlNode = tabHeaderAndContent.get(1);
        TabViewHelper.copyAttributesFromTabContentToTabHeader((Element) currentHtmlNode, tabHeaderAndContent.get(0));
      }
    }
    else
    {
      // For a facet whose parent is a tab, the search is scoped to the tab view's HTML node, two
      // levels up, rather than to the tab's.
      if (PrimefacesHelper.isTab(jsfNode.getParentNode()) && PrimefacesTagConverterHelper.isJSFFacet(jsfNode))
      {
        XHTMLNode tab = targetNode.getParent();
        XHTMLNode tabview = tab.getParent();
        currentHtmlNode = fGraphicalEditorModel.getNodeByTagId(tabview.getHTMLNode(), targetNode.getTagId());
      }
      else
      {
        // For the root, parentHtmlNode is null, so the lookup gets a null scope.
        currentHtmlNode = fGraphicalEditorModel.getNodeByTagId(parentHtmlNode, targetNode.getTagId());
      }
    }
    return currentHtmlNode;
  }
}
