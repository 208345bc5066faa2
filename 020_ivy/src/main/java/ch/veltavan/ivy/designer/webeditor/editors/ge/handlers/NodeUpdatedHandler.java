/*
 * Turns a source-view update into one refresh of the rendered page. The event's notifier is looked
 * up in the model manager, and if mapped, createCommand checks its cases in a fixed order. The
 * choices run from reloading the whole web editor, through reconverting the parent, the nearest
 * flexible container or the node itself, down to updating a text value or reloading the node's
 * content. The element selection is saved just before and restored just after an executable
 * command runs.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.handlers;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLModelManager;
import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.commands.CommandFactory;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.GEModelQuery;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.PrimefacesScriptInvoker;
import ch.veltavan.ivy.designer.webeditor.editors.se.event.IDOMEvent;
import ch.veltavan.ivy.designer.webeditor.editors.se.helpers.SEModelQuery;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesHelper;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesTagConverterHelper;

import javafx.scene.web.WebEngine;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.gef.commands.Command;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Handle updated elements which have been in source view
 */
public class NodeUpdatedHandler implements INodeChangedHandler
{
  private GEController fGEController;
  private PrimefacesScriptInvoker fPrimefacesScriptInvoker;

  public NodeUpdatedHandler(GEController geController)
  {
    fGEController = geController;
    fPrimefacesScriptInvoker = new PrimefacesScriptInvoker(getModelManager(), getWebEngine());
  }

  private WebEngine getWebEngine()
  {
    return fGEController.getWebEngine();
  }

  private XHTMLModelManager getModelManager()
  {
    return fGEController.getModelManager();
  }

  @Override
  public void handle(IDOMEvent event)
  {
    // Notifiers without a mapped XHTML node are ignored.
    XHTMLNode targetNode = getNodeFromMap(event);
    if (targetNode != null)
    {
      Command updateCommand = createCommand(targetNode);
      if (updateCommand.canExecute())
      {
        fGEController.getStateManager().saveElementSelection();
        updateCommand.execute();
        fGEController.getStateManager().restoreElementSelection();
      }
    }
  }

  private Command createCommand(XHTMLNode targetNode)
  {
    Node jsfNode = targetNode.getJSFNode();
    Node parent = jsfNode.getParentNode();

    // These checks come first, so a composition container or a layout unit in a full-page layout
    // always reloads the editor, even when a later rule would also match.
    if (needReloadWebEditor(jsfNode))
    {
      return CommandFactory.createReloadWebEditorCommand(targetNode, fGEController);
    }
    else if (needReconvertParent(targetNode))
    {
      return CommandFactory.createReconvertCommand(parent, fPrimefacesScriptInvoker);
    }

    // Reached only when the parent needs no reconvert; it reconverts the closest
    // flexible-container ancestor of the JSF parent rather than the parent itself.
    if (needReconvertFacetInFlexibleContainer(targetNode))
    {
      Node flexibleContainer = getFlexibleContainer(parent);
      return CommandFactory.createReconvertCommand(flexibleContainer, fPrimefacesScriptInvoker);
    }

    // Text changes only update the rendered value.
    if (jsfNode instanceof Text)
    {
      return CommandFactory.createUpdateValueCommand(targetNode, fPrimefacesScriptInvoker, fGEController);
    }
    else if (targetNode.getHTMLNode() != null && !SEModelQuery.isCompositionContainer(targetNode.getJSFNode())
            && !SEModelQuery.containingFacelets(jsfNode))
    {
      return CommandFactory.createReconvertCommand(jsfNode, fPrimefacesScriptInvoker);
    }

    // Fallback for nodes without an HTML node, composition containers and nodes for which
    // containingFacelets holds.
    return CommandFactory.createReloadContentCommand(targetNode, fPrimefacesScriptInvoker);
  }

  private Node getFlexibleContainer(Node node)
  {
    // Checks the starting node itself first; returns null when no ancestor up to the root is a
    // flexible container.
    if (node == null)
    {
      return null;
    }

    if (SEModelQuery.isFlexibleContainer(node))
    {
      return node;
    }
    return getFlexibleContainer(node.getParentNode());
  }

  private boolean needReconvertFacetInFlexibleContainer(XHTMLNode targetNode)
  {
    if (targetNode.getParent() == null)
    {
      return false;
    }
    Node parentJSF = targetNode.getParent().getJSFNode();

    Node currentJSF = targetNode.getJSFNode();

    boolean isCurrentNodeInsideFlexibleContainer = isNodeInsideFlexibleContainer(currentJSF);
    // Example inside a flexible container: a facet node returns true; a non-blank, rendered child
    // of a facet returns false and is handled further down; a blank or unrendered child of a facet
    // returns true.
    if (isCurrentNodeInsideFlexibleContainer)
    {
      if (PrimefacesTagConverterHelper.isJSFFacet(currentJSF))
      {
        return true;
      }
      else if (PrimefacesTagConverterHelper.isJSFFacet(parentJSF))
      {
        if (!DOMHelper.isBlankText(currentJSF) && targetNode.getHTMLNode() != null)
        {
          return false;
        }
        return true;
      }
    }
    return false;
  }

  private boolean isNodeInsideFlexibleContainer(Node targetNode)
  {
    if (targetNode == null)
    {
      return false;
    }
    if (SEModelQuery.isFlexibleContainer(targetNode))
    {
      return true;
    }
    return isNodeInsideFlexibleContainer(targetNode.getParentNode());
  }

  private boolean needReloadWebEditor(Node jsfNode)
  {
    // Either condition alone triggers a full editor reload.
    if (SEModelQuery.isCompositionContainer(jsfNode) || SEModelQuery.isLayoutUnitInsideFullPageLayout(jsfNode))
    {
      return true;
    }
    return false;
  }

  private boolean needReconvertParent(XHTMLNode targetNode)
  {
    if (targetNode.getParent() == null)
    {
      return false;
    }
    
    Node parentHTMLNode = targetNode.getParent().getHTMLNode();

    // A parent rendered as a message element is always reconverted, before the flexible-container
    // check.
    if (GEModelQuery.isMessageElement((Element) parentHTMLNode))
    {
      return true;
    }
    Node parent = targetNode.getJSFNode().getParentNode();
    if (SEModelQuery.isFlexibleContainer(parent))
    {
      // Under a flexible container, only a rendered, non-blank, non-tab, non-facet child is
      // refreshed by itself; any other child reconverts the whole parent.
      if (targetNode.getHTMLNode() != null && !isEmptyText(targetNode) && !PrimefacesHelper.isTab(targetNode.getJSFNode())
              && !SEModelQuery.isJSFFacet(targetNode.getJSFNode()))
      {
        return false;
      }
      return true;
    }
    return false;

  }

  private boolean isEmptyText(XHTMLNode targetNode)
  {
    // Null nodes and non-text nodes count as not empty; only Text nodes with a blank value return
    // true.
    if (targetNode != null)
    {
      Node jsfNode = targetNode.getJSFNode();
      if (jsfNode instanceof Text)
      {
        return StringUtils.isBlank(jsfNode.getNodeValue());
      }
    }
    return false;
  }

  private XHTMLNode getNodeFromMap(IDOMEvent event)
  {
    // The notifier, not the event's node, is the one whose mapping is refreshed.
    Node seNode = event.getNotifier();
    return getModelManager().getXHTMLNodeByJSFNode(seNode);
  }
}
