/*
 * Handles the final drop in the graphical editor. It picks a GEF command from the type of the
 * dragged data, runs it only if canExecute allows, and then hides the drop caret.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.dnd.handlers;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.editors.events.EventObject;
import ch.veltavan.ivy.designer.webeditor.editors.events.IDragEventHandler;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.dnd.commands.InsertElementIntoSECommand;
import ch.veltavan.ivy.designer.webeditor.editors.ge.dnd.commands.MoveElementInGECommand;
import ch.veltavan.ivy.designer.webeditor.editors.ge.position.GraphicalPosition;
import ch.veltavan.ivy.designer.webeditor.editors.se.SourceEditor;

import org.eclipse.gef.commands.Command;
import org.eclipse.jst.pagedesigner.editors.palette.TagToolCreationAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;

public class DragDroppedHandler implements IDragEventHandler
{
  private GEController fGEController;
  private SourceEditor fSourceEditor;

  public DragDroppedHandler(GEController gEController, SourceEditor sourceEditor)
  {
    this.fGEController = gEController;
    this.fSourceEditor = sourceEditor;
  }

  @Override
  public void handle(EventObject<DropTargetEvent> event)
  {
    DropTargetEvent dragEvent = event.getRawEvent();
    Command command = null;

    // Palette tool data creates a new element through the source editor, while an XHTMLNode is
    // moved within the page. Any other data type leaves command null, so nothing is changed.
    if (dragEvent.data instanceof TagToolCreationAdapter)
    {
      command = new InsertElementIntoSECommand(fSourceEditor, fGEController, event);
    }
    else if (dragEvent.data instanceof XHTMLNode)
    {
      command = new MoveElementInGECommand(fSourceEditor, fGEController, event);
    }

    if (command != null && command.canExecute())
    {
      command.execute();
    }
    
    // Runs whether or not a command ran, so the caret never stays visible after a drop.
    fGEController.setCaretPosition(GraphicalPosition.UNDETECTED);
  }


}
