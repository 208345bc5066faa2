/*
 * Mirrors a node inserted in the source view into the rendered page, and does nothing if the node
 * already has an HTML counterpart. The whole parent is reconverted when it is a flexible
 * container, renders as a message element, or is a facet that just got its first content.
 * Otherwise the node is placed before the nearest rendered next sibling, or after the nearest
 * rendered previous sibling, or appended to its rendered parent. The command runs only if it
 * exists and can execute, and the element selection is restored afterwards.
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
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesTagConverterHelper;

import java.util.Arrays;
import java.util.List;

import org.eclipse.gef.commands.Command;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Handle inserted element in source view and re-map back to composite view
 */
public class NodeInsertedHandler implements INodeChangedHandler
{
  private XHTMLModelManager fModelManager;
  private PrimefacesScriptInvoker fPrimefacesScriptInvoker;
  private GEController fGEController;

  public NodeInsertedHandler(GEController geController)
  {
    fGEController = geController;
    fModelManager = geController.getModelManager();
    fPrimefacesScriptInvoker = new PrimefacesScriptInvoker(fModelManager, geController.getWebEngine());
  }

  @Override
  public void handle(IDOMEvent event)
  {
    Node addedNode = event.getNode();

    XHTMLNode xhtmlNode = fModelManager.getXHTMLNodeByJSFNode(addedNode);
    // An existing HTML node means the insertion is already shown, so no command is built.
    if (xhtmlNode != null && xhtmlNode.isHTMLNodeExisted())
    {
      return;
    }

    Command command = null;
    if (needReconvertParent(event))
    {
      command = CommandFactory.createReconvertCommand(event.getNotifier(), fPrimefacesScriptInvoker);
      // Selection is saved only in the reconvert branch, though it is restored on every path
      // below.
      fGEController.getStateManager().saveElementSelection();
    }
    else
    {
      command = createInsertCommand(Arrays.asList(addedNode));
    }
    if (command != null && command.canExecute())
    {
      command.execute();
    }
    fGEController.getStateManager().restoreElementSelection();
  }

  private boolean needReconvertParent(IDOMEvent event)
  {
    Node parent = event.getNotifier();
    Node htmlParent = fModelManager.getHtmlNodeByJSFNode(parent);
    // Any one of the three conditions forces a parent reconvert; the node is inserted on its own
    // only when all three fail.
    if (!SEModelQuery.isFlexibleContainer(parent) && !GEModelQuery.isMessageElement((Element) htmlParent)
            && !insertIntoEmptyFacet(event))
    {
      return false;
    }
    return true;
  }

  private boolean insertIntoEmptyFacet(IDOMEvent event)
  {
    Node parent = event.getNotifier();
    // insert content into empty facet
    if (SEModelQuery.isJSFFacet(parent) && DOMHelper.countTextAndElementChildren(parent) == 1)
    {
      return true;
    }
    return false;
  }

  private Command createInsertCommand(List<Node> addedNodes)
  {
    // If no sibling qualifies on either side and the parent has no HTML node, null is returned and
    // nothing executes.
    Command insertCommand = createInsertBeforeCommand(addedNodes); // Has higher priority than insert after
    if (insertCommand == null)
    {
      insertCommand = createInsertAfterCommand(addedNodes);
    }
    if (insertCommand == null)
    {
      insertCommand = createAppendCommand(addedNodes);
    }
    return insertCommand;
  }

  private Command createAppendCommand(List<Node> addedNodes)
  {
    Node refNode = SEModelQuery.getParentNode(addedNodes);
    XHTMLNode refXNode = fModelManager.getXHTMLNodeByJSFNode(refNode);
    if (refXNode != null && refXNode.isHTMLNodeExisted())
    {
      return CommandFactory.createAppendCommand(refXNode, addedNodes, fPrimefacesScriptInvoker);
    }
    return null;
  }

  private Command createInsertAfterCommand(List<Node> addedNodes)
  {
    Node refNode = SEModelQuery.getPreviousSibling(addedNodes);
    // Walks backwards past unrendered siblings and stops at a facet. Example: with siblings X, A,
    // new B, where A has no HTML node and X does, A is skipped and B goes after X; had X been a
    // facet, the result would be null.
    while (refNode != null && !PrimefacesTagConverterHelper.isJSFFacet(refNode))
    {
      XHTMLNode refXNode = fModelManager.getXHTMLNodeByJSFNode(refNode);
      if (refXNode != null && refXNode.isHTMLNodeExisted())
      {
        return CommandFactory.createInsertAfterCommand(refXNode, addedNodes, fPrimefacesScriptInvoker);
      }
      refNode = refNode.getPreviousSibling();
    }
    return null;
  }

  private Command createInsertBeforeCommand(List<Node> addedNodes)
  {
    Node refNode = SEModelQuery.getNextSibling(addedNodes);
    // Same walk forwards: the first rendered sibling after the insertion wins, and a facet acts as
    // a barrier.
    while (refNode != null && !PrimefacesTagConverterHelper.isJSFFacet(refNode))
    {
      XHTMLNode refXNode = fModelManager.getXHTMLNodeByJSFNode(refNode);
      if (refXNode != null && refXNode.isHTMLNodeExisted())
      {
        return CommandFactory.createInsertBeforeCommand(refXNode, addedNodes, fPrimefacesScriptInvoker);
      }
      refNode = refNode.getNextSibling();
    }
    return null;
  }
}
