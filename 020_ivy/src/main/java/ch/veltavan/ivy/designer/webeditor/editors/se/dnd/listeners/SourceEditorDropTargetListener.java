/*
 * Handles SWT drops onto the source editor text for template, plain-text and resource transfers.
 * While dragging, template and resource transfers move the caret through the base class's snapping
 * logic. Plain-text drags use the superclass's default caret tracking and record the resulting
 * offset without snapping. On drop, the widget caret is set to the recorded offset and, for a
 * supported type, an insert command is built from the dropped data and executed immediately.
 */
package ch.veltavan.ivy.designer.webeditor.editors.se.dnd.listeners;

import ch.veltavan.ivy.designer.webeditor.editors.se.SourceEditor;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.dnd.TemplateTransfer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.ui.part.ResourceTransfer;
import org.eclipse.ui.texteditor.ITextEditorDropTargetListener;

/**
 * Drop listener for source editor, also handle Palette dragging
 * 
 *  @see SourceEditorMouseTracker
 *  @see AbstractDropTargetAdapter
 */
public class SourceEditorDropTargetListener extends AbstractDropTargetAdapter implements ITextEditorDropTargetListener
{
  /**
   * The transfer types accepted by this listener; isSupported checks a drop's type against every
   * entry.
   */
  private final Transfer[] transfers = { TemplateTransfer.getInstance(), TextTransfer.getInstance(), ResourceTransfer.getInstance() };

  public SourceEditorDropTargetListener(SourceEditor sourceEditor)
  {
    super(false, sourceEditor);
    setTextViewer(sourceEditor.getTextViewer());
  }
  
  @Override
  public Transfer[] getTransfers()
  {
    return this.transfers;
  }
  
  @Override
  public void drop(DropTargetEvent event)
  {
    StyledText text = null;
    if (getSourceEditor().getTextViewer() != null)
    {
      text = getSourceEditor().getTextViewer().getTextWidget();
      // The caret is placed at the stored offset before the command runs, and the command receives
      // the same offset through getLocation.
      text.setCaretOffset(this.getLocation());
    }
    
    final Command command = this.getCommand(event);
    
    // Unsupported data types and unrecognised data produce no command, so the drop does nothing.
    if (command != null)
    {
      command.execute();
    }
  }

  private Command getCommand(DropTargetEvent event)
  {
    if (isSupported(event.currentDataType))
    {
      return createCommand(event.data);
    }
    else
    {
      return null;
    }
  }

  @Override
  public void dragOver(DropTargetEvent event)
  {
    if (getSourceEditor().getTextViewer() != null)
    {
      StyledText text = getSourceEditor().getTextViewer().getTextWidget();
      // Template and resource drags take the snapped route. Text drags copy the superclass's caret
      // offset as it is, so that offset can fall inside a tag.
      if (isPaletteDragging(event))
      {
        this.updateCaretLocation(event.x, event.y, text);
      }
      else if (TextTransfer.getInstance().isSupportedType(event.currentDataType))
      {
        super.dragOver(event);
        this.setLocation(text.getCaretOffset());
      }
    }
  }
  
  private boolean isPaletteDragging(DropTargetEvent event)
  {
    if (TemplateTransfer.getInstance().isSupportedType(event.currentDataType)
        || ResourceTransfer.getInstance().isSupportedType(event.currentDataType))
    {
      return true;
    }
    return false;
  }

  private boolean isSupported(TransferData currentDataType)
  {
    for (Transfer tranfer : transfers)
    {
      if (tranfer.isSupportedType(currentDataType))
      {
        return true;
      }
    }
    return false;
  }

}
