/*
 * Moves an element that is already on the page to a new drop point. It makes a copy of the node at
 * the target in the JSF source DOM and removes the original, and CommandFactory commands mirror
 * each change to the graphical view. execute skips drops that would leave the node where it is and
 * wraps all edits in one compound change. It collects the inserting commands and then the removing
 * commands, runs them with reconvert commands moved to the end, puts line breaks around the copy
 * and selects it in both editors. fMovedNode is set while the inserting commands are built, and
 * the formatting and reselection steps read it afterwards.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.dnd.commands;

import ch.veltavan.ivy.designer.webeditor.converter.DOMGenerator;
import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.editors.events.EventObject;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.commands.CommandFactory;
import ch.veltavan.ivy.designer.webeditor.editors.ge.commands.node.ReconvertCommand;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.PrimefacesScriptInvoker;
import ch.veltavan.ivy.designer.webeditor.editors.ge.position.GraphicalPosition;
import ch.veltavan.ivy.designer.webeditor.editors.ge.position.GraphicalPosition.RelativePosition;
import ch.veltavan.ivy.designer.webeditor.editors.ge.providers.selection.SingleTextSelection;
import ch.veltavan.ivy.designer.webeditor.editors.processors.helper.TextProcessorHelper;
import ch.veltavan.ivy.designer.webeditor.editors.se.SourceEditor;
import ch.veltavan.ivy.designer.webeditor.editors.se.helpers.SEModelQuery;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.gef.commands.Command;
import org.eclipse.jst.pagedesigner.dom.EditModelQuery;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class MoveElementInGECommand extends Command
{
  private SourceEditor fSourceEditor;
  private GEController fGEController;
  private EventObject<DropTargetEvent> fEvent;
  private Node fMovedNode;
  /**
   * One invoker, built from the controller's model manager and web engine, is passed to every
   * command this class creates.
   */
  private PrimefacesScriptInvoker fPrimefacesScriptInvoker;

  public MoveElementInGECommand(SourceEditor sourceEditor, GEController gEController, EventObject<DropTargetEvent> event)
  {
    fSourceEditor = sourceEditor;
    fGEController = gEController;
    fEvent = event;
    this.fPrimefacesScriptInvoker = new PrimefacesScriptInvoker(gEController.getModelManager(), gEController.getWebEngine());
  }

  @Override
  public void execute()
  {
    // The cast assumes the drag payload is an XHTMLNode.
    XHTMLNode dropData = (XHTMLNode) fEvent.getRawEvent().data;
    GraphicalPosition dropPosition = fEvent.getPosition();

    if (!shouldHandle(dropData, dropPosition))
    {
      return;
    }

    // Every edit up to endCompoundChange is grouped into one compound change of the source editor.
    fSourceEditor.beginCompoundChange();

    List<Command> moveCommands = new ArrayList<Command>();

    // Inserting commands are created first because building them sets fMovedNode and changes the
    // DOM before the original is removed.
    moveCommands.addAll(createInsertingCommands(dropData, dropPosition));
    moveCommands.addAll(createRemovingCommands(dropData));

    executeCommands(refineCommands(moveCommands));
    formatSENode();

    reSelectMovedNode();

    fSourceEditor.endCompoundChange();
  }

  /**
   * The source range is selected only when the moved node has a non-negative start index. The
   * graphical selection is always updated.
   */
  private void reSelectMovedNode()
  {
    int startOffset = EditModelQuery.getNodeStartIndex(fMovedNode);
    if (startOffset >= 0)
    {
      int length = EditModelQuery.getNodeLenth(fMovedNode);
      fSourceEditor.selectAndReveal(startOffset, length);
    }
    fGEController.selectAndRevealElements(Arrays.asList(fMovedNode));
  }

  /**
   * Keeps every other command in order and moves reconvert commands to the end, leaving out any
   * that equals one already kept. For example [insert, reconvert P, remove, reconvert P] becomes
   * [insert, remove, reconvert P] when the two reconverts compare equal.
   */
  private List<Command> refineCommands(List<Command> moveCommands)
  {
    List<Command> commands = new ArrayList<Command>();
    List<Command> reconvertCommands = new ArrayList<Command>();
    for (Command command : moveCommands)
    {
      if (command instanceof ReconvertCommand && !reconvertCommands.contains(command))
      {
        reconvertCommands.add(command);
      }
      else
      {
        commands.add(command);
      }
    }
    commands.addAll(reconvertCommands);
    return commands;
  }

  /**
   * A drop is ignored when the target has no JSF node, or when the dragged node is already the
   * target's previous sibling on a Left drop or its next sibling on a Right drop, since the move
   * would change nothing.
   */
  private boolean shouldHandle(XHTMLNode dropData, GraphicalPosition dropPosition)
  {
    Node targetJSFNode = fGEController.getModelManager().getJSFNodeByHtmlNode(dropPosition.getNode());
    if (targetJSFNode == null)
    {
      return false;
    }
    if (dropPosition.getRelativePosition() == RelativePosition.Left
            && dropData.getJSFNode() == targetJSFNode.getPreviousSibling())
    {
      return false;
    }
    if (dropPosition.getRelativePosition() == RelativePosition.Right
            && dropData.getJSFNode() == targetJSFNode.getNextSibling())
    {
      return false;
    }
    return true;
  }

  private void executeCommands(List<Command> commands)
  {
    for (Command command : commands)
    {
      // Null entries are skipped: createInsertingCommandBaseOnElement returns null for a target
      // without a parent or for an unhandled relative position.
      if (command != null && command.canExecute())
      {
        command.execute();
      }
    }
  }

  /**
   * Returns an empty list when the drop node has no XHTML mapping. Otherwise it generates the copy
   * of the dragged node in the same document and branches on whether the target is an Element or a
   * text.
   */
  private List<Command> createInsertingCommands(XHTMLNode dropData, GraphicalPosition dropPosition)
  {

    XHTMLNode target = fGEController.getModelManager().getXHTMLNodeByHtmlNode(dropPosition.getNode());
    if (target == null)
    {
      return Collections.emptyList();
    }

    DOMGenerator generator = DOMGenerator.newInstance(dropData.getJSFNode().getOwnerDocument());
    fMovedNode = generator.generate(dropData.getJSFNode());

    if (target.getJSFNode() instanceof Element)
    {
      return Arrays.asList(createInsertingCommandBaseOnElement(dropPosition, target));
    }
    return createInsertingCommandsBaseOnText(dropPosition, target);
  }

  private List<Command> createInsertingCommandsBaseOnText(GraphicalPosition dropPosition, XHTMLNode target)
  {
    Node parent = target.getJSFNode().getParentNode();
    if (parent == null)
    {
      return Collections.emptyList();
    }
    List<Command> commands = new ArrayList<Command>();
    // Offset 0 inserts before the text. Otherwise the text is split when the offset lies inside
    // it, and the copy goes after the first part. For "Hello" at offset 2 the result is "He", the
    // copy, then "llo". At offset 5 the copy goes after the whole text.
    if (dropPosition.getOffset() == 0)
    {
      commands.addAll(insertMovedElementBefore(target));
    }
    else
    {
      if (dropPosition.getOffset() < dropPosition.getNode().getNodeValue().length())
      {
        commands.addAll(splitTargetText(dropPosition, target));
      }
      commands.addAll(insertMovedElementAfter(target));
    }

    // When the parent is a flexible container, the collected commands are dropped and one
    // reconvert of the parent is returned. The DOM insertions already made remain.
    if (SEModelQuery.isFlexibleContainer(target.getJSFNode().getParentNode()))
    {
      return Arrays.asList(CommandFactory.createReconvertCommand(target.getJSFNode().getParentNode(),
              fPrimefacesScriptInvoker));
    }
    return commands;
  }

  private List<Command> insertMovedElementBefore(XHTMLNode target)
  {
    Node parent = target.getJSFNode().getParentNode();
    // The DOM is changed directly here. The returned command only mirrors the insertion to the
    // graphical view.
    parent.insertBefore(fMovedNode, target.getJSFNode());

    Command insertMovedElement = CommandFactory.createInsertBeforeCommand(target, Arrays.asList(fMovedNode),
            fPrimefacesScriptInvoker);
    return Arrays.asList(insertMovedElement);
  }

  private List<Command> insertMovedElementAfter(XHTMLNode target)
  {
    Node parent = target.getJSFNode().getParentNode();
    // After a split, the next sibling is the new text holding the rest, so the copy lands between
    // the two halves.
    parent.insertBefore(fMovedNode, target.getJSFNode().getNextSibling());

    Command insertMovedElement = CommandFactory.createInsertAfterCommand(target, Arrays.asList(fMovedNode),
            fPrimefacesScriptInvoker);
    return Arrays.asList(insertMovedElement);
  }

  /**
   * Converts the graphical offset to a position inside the source text by taking the selection
   * offset and subtracting the node's start index. For example a selection offset of 103 in a node
   * starting at 100 gives 3. The text is cut to the part before that position, and a new text node
   * holding the rest is inserted right after it.
   */
  private List<Command> splitTargetText(GraphicalPosition dropPosition, XHTMLNode target)
  {
    int geOffset = dropPosition.getOffset();

    Text sourceText = (Text) target.getJSFNode();

    SingleTextSelection selection = new SingleTextSelection(sourceText, geOffset, geOffset);

    int seOffset = selection.getOffset() - EditModelQuery.getNodeStartIndex(sourceText);
    String sourceValue = TextProcessorHelper.getTextValue(sourceText);
    TextProcessorHelper.setTextValue(sourceText, sourceValue.substring(0, seOffset));

    Command updateSourceText = CommandFactory.createUpdateValueCommand(target, fPrimefacesScriptInvoker,
            fGEController);

    Document ownerDocument = sourceText.getOwnerDocument();

    String textAfterCaret = sourceValue.substring(seOffset, sourceValue.length());
    Node newText = ownerDocument.createTextNode(textAfterCaret);
    TextProcessorHelper.setTextValue((Text) newText, textAfterCaret);

    Node parent = sourceText.getParentNode();
    if (parent != null)
    {
      parent.insertBefore(newText, sourceText.getNextSibling());

      Command insertTheRest = CommandFactory.createInsertAfterCommand(target, Arrays.asList(newText),
              fPrimefacesScriptInvoker);

      return Arrays.asList(updateSourceText, insertTheRest);
    }
    return Collections.emptyList();
  }

  /**
   * Left inserts before the target, Inside appends the copy as the target's last child, and Right
   * inserts before the target's next sibling. Any other position appends to the parent and returns
   * no command.
   */
  private Command createInsertingCommandBaseOnElement(GraphicalPosition dropPosition, XHTMLNode target)
  {
    Node parent = target.getJSFNode().getParentNode();
    if (parent == null)
    {
      return null;
    }

    Command insertCommand = null;
    Node relatedNode = null;
    switch (dropPosition.getRelativePosition())
    {
    case Left:
      relatedNode = target.getJSFNode();
      insertCommand = CommandFactory.createInsertBeforeCommand(target, Arrays.asList(fMovedNode),
              fPrimefacesScriptInvoker);
      break;
    case Inside:
      parent = target.getJSFNode();
      insertCommand = CommandFactory
              .createAppendCommand(target, Arrays.asList(fMovedNode), fPrimefacesScriptInvoker);
      break;
    case Right:
      relatedNode = target.getJSFNode().getNextSibling();
      insertCommand = CommandFactory.createInsertAfterCommand(target, Arrays.asList(fMovedNode),
              fPrimefacesScriptInvoker);
      break;
    default:
      break;
    }
    // A null relatedNode makes insertBefore append at the end of parent, which covers Inside and a
    // Right drop on a last child.
    parent.insertBefore(fMovedNode, relatedNode);
    if (SEModelQuery.isFlexibleContainer(parent))
    {
      return CommandFactory.createReconvertCommand(parent, fPrimefacesScriptInvoker);
    }
    return insertCommand;
  }

  /**
   * RemoveDraggedElementCommand takes the original out of the source DOM. The second command
   * either reconverts a flexible-container parent or mirrors the removal to the graphical view.
   */
  private List<Command> createRemovingCommands(XHTMLNode data)
  {
    Node target = data.getJSFNode();
    Node parent = target.getParentNode();

    List<Command> removingCommands = new ArrayList<Command>();
    removingCommands.add(new RemoveDraggedElementCommand(fGEController, target));

    Command command = null;
    if (parent instanceof Element && SEModelQuery.isFlexibleContainer(parent))
    {
      command = CommandFactory.createReconvertCommand(parent, fPrimefacesScriptInvoker);
    }
    else
    {
      command = CommandFactory.createRemoveCommand(parent, Arrays.asList(target), fPrimefacesScriptInvoker);
    }
    removingCommands.add(command);

    return removingCommands;
  }

  /**
   * Focus moves to the source editor while the neighbours are adjusted and returns to the
   * graphical viewer in the finally block, even if formatting throws.
   */
  private void formatSENode()
  {
    if (fMovedNode == null)
    {
      return;
    }
    try
    {
      fSourceEditor.setFocus();
      updateAroundMovedNode();
      DOMHelper.formatNode(fMovedNode.getPreviousSibling());
      DOMHelper.formatNode(fMovedNode.getNextSibling());
    }
    finally
    {
      fGEController.getViewer().setFocus();
    }
  }

  /**
   * Puts a line break on each side of the moved node that does not face a text. When only the
   * previous sibling is a text, a break goes after the node. When only the next is a text, a break
   * goes before it. When neither is a text, breaks go on both sides. When both are texts, nothing
   * is added.
   */
  private void updateAroundMovedNode()
  {
    Text newLineLeft = fMovedNode.getOwnerDocument().createTextNode("\r\n");
    Text newLineRight = fMovedNode.getOwnerDocument().createTextNode("\r\n");

    Node parentNode = fMovedNode.getParentNode();
    Node prevNode = fMovedNode.getPreviousSibling();
    Node nextNode = fMovedNode.getNextSibling();
    if (onlyHeadText(prevNode, nextNode))
    {
      if (nextNode != null)
      {
        parentNode.insertBefore(newLineRight, nextNode);
      }
      else
      {
        parentNode.appendChild(newLineRight);
      }
    }
    else if (onlyTailText(prevNode, nextNode))
    {
      parentNode.insertBefore(newLineLeft, fMovedNode);
    }
    else if (areNotTexts(prevNode, nextNode))
    {
      parentNode.insertBefore(newLineLeft, fMovedNode);
      if (nextNode == null)
      {
        parentNode.appendChild(newLineRight);
      }
      else
      {
        parentNode.insertBefore(newLineRight, nextNode);
      }
    }
    // The siblings are read again because the line breaks just added may now be the neighbours.
    prevNode = fMovedNode.getPreviousSibling();
    nextNode = fMovedNode.getNextSibling();

    // Replace an empty source value of a neighbouring node by a line break
    if (prevNode != null && "".equals(((IDOMNode) prevNode).getValueSource()))
    {
      ((IDOMNode) prevNode).setValueSource("\r\n");
    }

    // The next sibling is cast to IDOMNode the same way, and an empty source value becomes a line
    // break.
    if (nextNode != null && "".equals(((IDOMNode) nextNode).getValueSource()))
    {
      ((IDOMNode) nextNode).setValueSource("\r\n");
    }
  }

  private boolean onlyHeadText(Node prevNode, Node nextNode)
  {
    if (prevNode instanceof Text && !(nextNode instanceof Text))
    {
      return true;
    }
    return false;
  }

  private boolean onlyTailText(Node prevNode, Node nextNode)
  {
    if (nextNode instanceof Text && !(prevNode instanceof Text))
    {
      return true;
    }
    return false;
  }

  /**
   * Within updateAroundMovedNode this is true exactly when at least one neighbour is not a text.
   */
  private boolean areNotTexts(Node prevNode, Node nextNode)
  {
    return !(nextNode instanceof Text) || !(prevNode instanceof Text);
  }
}
