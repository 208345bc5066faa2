/*
 * Mirrors a node removal from the source view into the rendered page. A flexible-container parent
 * is reconverted as a whole, and any other parent gets a command that removes just the removed
 * node. The command runs only if it exists and can execute.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.handlers;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLModelManager;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.commands.CommandFactory;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.PrimefacesScriptInvoker;
import ch.veltavan.ivy.designer.webeditor.editors.se.event.IDOMEvent;
import ch.veltavan.ivy.designer.webeditor.editors.se.helpers.SEModelQuery;

import java.util.Arrays;

import org.eclipse.gef.commands.Command;
import org.w3c.dom.Node;

/**
 * Handle event of remove element in source view
 */
public class NodeRemovedHandler implements INodeChangedHandler
{
  private PrimefacesScriptInvoker fPrimefacesScriptInvoker;

  public NodeRemovedHandler(GEController geController)
  {
    XHTMLModelManager modelManager = geController.getModelManager();
    fPrimefacesScriptInvoker = new PrimefacesScriptInvoker(modelManager, geController.getWebEngine());
  }

  @Override
  public void handle(IDOMEvent event)
  {
    Node removedNode = event.getNode();
    Node parentNode = event.getNotifier();

    Command command;
    // The notifier is the parent the node was removed from; the removed node itself is only passed
    // on, not inspected.
    if (SEModelQuery.isFlexibleContainer(parentNode))
    {
      command = CommandFactory.createReconvertCommand(parentNode, fPrimefacesScriptInvoker);
    }
    else
    {
      command = CommandFactory.createRemoveCommand(parentNode, Arrays.asList(removedNode), fPrimefacesScriptInvoker);
    }
    if (command != null && command.canExecute())
    {
      command.execute();
    }
  }
}
