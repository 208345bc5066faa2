package ch.veltavan.ivy.designer.webeditor.editors.ge.handlers.helper;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLModelManager;
import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.editors.WebEditorStateManager;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.commands.CommandFactory;
import ch.veltavan.ivy.designer.webeditor.editors.se.event.IDOMEvent;

import java.util.Iterator;
import java.util.Queue;

import org.eclipse.gef.commands.Command;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * <p>
 * In a special case of Undo/Redo, we are going to remove a <code>Text</code> node and adds another <code>Text</code>
 * node instead. These two actions will be carried in the same action.
 * </p>
 * <br/>
 * <p>
 * This helper class allows to handle undo/redo texts changes.
 * </p>
 * 
 */
public class UndoRedoTextChangesHelper
{
  private GEController _gc;

  /**
   * 
   * @param gc The Graphical Editing Controller
   */
  public UndoRedoTextChangesHelper(GEController gc)
  {
    _gc = gc;
  }

  /**
   * <p>
   * This method will handle the undo/redo related to text changes. If the queue contains 2 events - Remove a Text
   * Node, after that a Text Node is inserted by Undo stack, this should be converted to a request to update the
   * corresponding text value.
   * </p>
   * <br/>
   * 
   * @param queue A DOM event queue, containing events from SE.
   * @return True if the event is handled.
   */
  public boolean handle(Queue<IDOMEvent> queue)
  {
    // Both events are consumed here only when canHandle matched; otherwise the queue is left as it
    // is for the caller and false is returned.
    if (canHandle(queue))
    {
      // Array order follows the queue's iteration order, so index 0 is the Removed event and index
      // 1 the Inserted one, as checked in canHandle.
      IDOMEvent[] array = queue.toArray(new IDOMEvent[] {});
      simulateTextUpdatedEvent(array[0], array[1]);
      return true;
    }
    return false;
  }

  /**
   * <p>
   * Simulates the effect of 2 actions Remove/Insert Text.
   * </p>
   * <br/>
   * 
   * @param actionRemoveText The first action: Remove Text.
   * @param actionInsertText The second action: Insert Text.
   */
  private void simulateTextUpdatedEvent(IDOMEvent actionRemoveText, IDOMEvent actionInsertText)
  {
    XHTMLModelManager mm = _gc.getModelManager();
    // The notifier of the remove event is the parent of the removed text, so its XHTML counterpart
    // is where the matching child is searched.
    Node parentJSFTextNode = actionRemoveText.getNotifier();
    XHTMLNode parentXhtmlTextNode = mm.getXHTMLNodeByJSFNode(parentJSFTextNode);
    if (parentXhtmlTextNode != null)
    {
      Iterator<XHTMLNode> iterator = parentXhtmlTextNode.getChildren().iterator();
      while (iterator.hasNext())
      {
        XHTMLNode child = iterator.next();
        // Identity comparison: the XHTML child must still point at the exact text node that was
        // removed.
        if (child.getJSFNode() == actionRemoveText.getNode())
        {
          // The child is rebound to the inserted text node before the command is built, so the
          // update acts on the new node and not the detached one.
          child.setJSFNode(actionInsertText.getNode());
          Command command = CommandFactory.createUpdateValueCommand(child, null, _gc);
          if (command.canExecute())
            command.execute();
          // Only the first matching child is updated.
          break;
        }
      }
    }
  }

  /**
   * <p>
   * Checks if this kind of event can be handled by this helper or not, simply checks on the state, type and number of
   * elements in the queue.
   * </p>
   * <br/>
   * 
   * @param queue A DOM event queue, containing events from SE.
   * @return Return true if it is necessary to call handle().
   */
  private boolean canHandle(Queue<IDOMEvent> queue)
  {
    int qSize = queue.size();

    // The state is read from the head event only; the queue is expected to hold at least one
    // event.
    WebEditorStateManager.EditorState state = queue.peek().getEditorState();
    boolean isUndoRedo = state == WebEditorStateManager.EditorState.Undo
            || state == WebEditorStateManager.EditorState.Redo;

    // Only exactly two events during undo or redo qualify: one Removed Text followed by one
    // Inserted Text. Any other size or state returns false.
    if (qSize == 2 && isUndoRedo)
    {
      IDOMEvent[] array = queue.toArray(new IDOMEvent[qSize]);
      IDOMEvent removeTextEvent = array[0];
      IDOMEvent addTextEvent = array[1];

      if (removeTextEvent.getType() == IDOMEvent.EventType.Removed && removeTextEvent.getNode() instanceof Text
              && addTextEvent.getType() == IDOMEvent.EventType.Inserted && addTextEvent.getNode() instanceof Text)
      {
        return true;
      }
    }
    return false;
  }
}
