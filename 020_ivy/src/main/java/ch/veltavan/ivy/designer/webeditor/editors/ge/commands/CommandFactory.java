/*
 * Static factory for the GEF commands that keep the web view in step with the JSF source. Most
 * methods wrap the target XHTMLNode, and any DOM nodes involved, in a CommandInput and hand it to
 * a command that works through the PrimefacesScriptInvoker. The reload methods instead pass the
 * node directly, together with a GEController or the invoker. JSF nodes are turned into their
 * XHTMLNode through the invoker's model manager before a command is built.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.commands;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.commands.node.CommandInput;
import ch.veltavan.ivy.designer.webeditor.editors.ge.commands.node.ReconvertCommand;
import ch.veltavan.ivy.designer.webeditor.editors.ge.commands.node.RemoveCommand;
import ch.veltavan.ivy.designer.webeditor.editors.ge.commands.node.UpdateValueCommand;
import ch.veltavan.ivy.designer.webeditor.editors.ge.commands.node.insert.AppendCommand;
import ch.veltavan.ivy.designer.webeditor.editors.ge.commands.node.insert.InsertAfterCommand;
import ch.veltavan.ivy.designer.webeditor.editors.ge.commands.node.insert.InsertBeforeCommand;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.PrimefacesScriptInvoker;
import ch.veltavan.ivy.designer.webeditor.editors.se.helpers.SEModelQuery;

import java.util.List;

import org.eclipse.gef.commands.Command;
import org.w3c.dom.Node;

public final class CommandFactory
{
  /**
   * The private constructor keeps the factory from being instantiated, since it holds only static
   * methods.
   */
  private CommandFactory()
  {
  }

  public static Command createReconvertCommand(Node jsfNode, PrimefacesScriptInvoker pfScriptInvoker)
  {
    // The command does not reconvert at the changed node itself. It works at the lowest ancestor
    // that SEModelQuery reports as affected, so the surrounding markup that depends on the change
    // is converted again.
    Node lowestAffectedAncestor = SEModelQuery.getLowestAffectedAncestor(jsfNode);
    XHTMLNode xParent = pfScriptInvoker.getModelManager().getXHTMLNodeByJSFNode(lowestAffectedAncestor);
    CommandInput commandInput = new CommandInput(xParent);
    return new ReconvertCommand(pfScriptInvoker, commandInput);
  }

  public static Command createRemoveCommand(Node jsfNode, List<Node> removedNodes, PrimefacesScriptInvoker pfScriptInvoker)
  {
    // The removed DOM nodes travel in the CommandInput next to the XHTMLNode of the given JSF
    // node, which serves as the reference point.
    XHTMLNode referNode = pfScriptInvoker.getModelManager().getXHTMLNodeByJSFNode(jsfNode);
    CommandInput commandInput = new CommandInput(referNode, removedNodes);
    return new RemoveCommand(pfScriptInvoker, commandInput);
  }

  public static Command createUpdateValueCommand(XHTMLNode xhtmlNode, PrimefacesScriptInvoker pfScriptInvoker, GEController gecontroller)
  {
    return new UpdateValueCommand(pfScriptInvoker, new CommandInput(xhtmlNode), gecontroller);
  }

  /**
   * Append, insert-before and insert-after share one shape: a target XHTMLNode plus the nodes to
   * place. Only the command class decides where they go.
   */
  public static Command createAppendCommand(XHTMLNode xhtmlNode, List<Node> appendNodes, PrimefacesScriptInvoker pfScriptInvoker)
  {
    CommandInput commandInput = new CommandInput(xhtmlNode, appendNodes);
    return new AppendCommand(pfScriptInvoker, commandInput);
  }
  
  public static Command createInsertBeforeCommand(XHTMLNode xhtmlNode, List<Node> insertNodes, PrimefacesScriptInvoker pfScriptInvoker)
  {
    CommandInput commandInput = new CommandInput(xhtmlNode, insertNodes);
    return new InsertBeforeCommand(pfScriptInvoker, commandInput);
  }
  
  public static Command createInsertAfterCommand(XHTMLNode xhtmlNode, List<Node> insertNodes, PrimefacesScriptInvoker pfScriptInvoker)
  {
    CommandInput commandInput = new CommandInput(xhtmlNode, insertNodes);
    return new InsertAfterCommand(pfScriptInvoker, commandInput);
  }

  public static Command createReloadWebEditorCommand(XHTMLNode xhtmlNode, GEController geController)
  {
    return new ReloadWebEditorCommand(xhtmlNode, geController);
  }

  public static Command createReloadContentCommand(XHTMLNode targetNode, PrimefacesScriptInvoker pfScriptInvoker)
  {
    // Walks parent links up to the top XHTMLNode, so the whole tree is reloaded. For a chain
    // td→tr→table→body→html, the root passed on is html.
    XHTMLNode root = targetNode;
    while (root.getParent() != null)
    {
      root = root.getParent();
    }
    return new ReloadContentCommand(root, pfScriptInvoker);
  }
}
