/*
 * The node is removed by one of three routes, chosen by whether its start and end lines hold blank
 * texts and whether its graphical neighbours are both text nodes. canExecute only requires a
 * non-null node.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.dnd.commands;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLModelManager;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.processors.helper.TextProcessorHelper;
import ch.veltavan.ivy.designer.webeditor.editors.se.helpers.LinesRemovalRange;
import ch.veltavan.ivy.designer.webeditor.editors.se.helpers.TextRemovalHelper;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import org.eclipse.gef.commands.Command;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Removes the dragged JSF node from its parent, merging the surrounding text
 * nodes on the graphical editor where both siblings are texts.
 */
public class RemoveDraggedElementCommand extends Command
{
  private Node fJSFNode;
  private GEController fGEController;

  public RemoveDraggedElementCommand(GEController gEController, Node jsfNode)
  {
    this.fGEController = gEController;
    this.fJSFNode = jsfNode;
  }

  @Override
  public boolean canExecute()
  {
    if (fJSFNode != null)
    {
      return true;
    }
    return false;
  }

  @Override
  public void execute()
  {
    // If the node's lines are bounded by blank texts and both graphical neighbours are texts, a
    // lines-removal range is built. The range edges are stripped, the graphical texts at its start
    // and end lines are merged, and the node is removed. When removalRange stays null, the whole
    // lines containing the node are removed instead.
    if (TextRemovalHelper.hasTwoBlankTextsFromStartToEndLineOfSENode(fJSFNode))
    {
      LinesRemovalRange removalRange = null;
      if (hasTwoTextSiblingsOnGE(fJSFNode))
      {
        removalRange = TextRemovalHelper.createLinesRemovalRange((IDOMNode) fJSFNode);
      }
      if (removalRange != null)
      {
        TextProcessorHelper.removeAtEdges(removalRange, fGEController);

        XHTMLModelManager modelManager = fGEController.getModelManager();
        Node geStartNode = modelManager.getHtmlNodeByJSFNode(removalRange.getStartLineText());
        Node geEndNode = modelManager.getHtmlNodeByJSFNode(removalRange.getEndLineText());

        TextProcessorHelper.mergeWithoutCaret((Text) geStartNode, (Text) geEndNode, fGEController);
        DOMHelper.removeNodeFromParent(fJSFNode, fJSFNode.getParentNode());
      }
      else
      {
        TextRemovalHelper.removeLinesContainNode(fJSFNode);
      }
    }
    else if (hasTwoTextSiblingsOnGE(fJSFNode))
    {
      XHTMLModelManager modelManager = fGEController.getModelManager();
      Node geStartNode = modelManager.getHtmlNodeByJSFNode(fJSFNode.getPreviousSibling());
      Node geEndNode = modelManager.getHtmlNodeByJSFNode(fJSFNode.getNextSibling());

      TextProcessorHelper.mergeWithoutCaret((Text) geStartNode, (Text) geEndNode, fGEController);
      DOMHelper.removeNodeFromParent(fJSFNode, fJSFNode.getParentNode());
    }
    else
    {
      // In every other case the node is removed from its parent with no text handling.
      DOMHelper.removeNodeFromParent(fJSFNode, fJSFNode.getParentNode());
    }
  }

  /**
   * Maps both source siblings to their graphical nodes and is true only when both are Text. A
   * sibling with no graphical node counts as not a text.
   */
  private boolean hasTwoTextSiblingsOnGE(Node jsfNode)
  {
    Node startNode = jsfNode.getPreviousSibling();
    Node endNode = jsfNode.getNextSibling();
    Node geStartNode = fGEController.getModelManager().getHtmlNodeByJSFNode(startNode);
    Node geEndNode = fGEController.getModelManager().getHtmlNodeByJSFNode(endNode);
    if (geStartNode instanceof Text && geEndNode instanceof Text)
    {
      return true;
    }
    return false;
  }

}
