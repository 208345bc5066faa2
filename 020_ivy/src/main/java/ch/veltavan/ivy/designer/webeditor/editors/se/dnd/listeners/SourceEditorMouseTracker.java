/*
 * Lets palette items be placed into the source editor by clicking instead of dragging. While a
 * palette tool is active, each mouse move puts the caret at the snapped offset under the pointer.
 * A left-button release inserts the tool's drop data at that offset and resets the palette; any
 * other button deselects the active tool instead. The stored offset is reset to 0 after every
 * left-button release.
 */
package ch.veltavan.ivy.designer.webeditor.editors.se.dnd.listeners;

import ch.veltavan.ivy.designer.webeditor.editors.se.SourceEditor;
import ch.veltavan.ivy.designer.webeditor.editors.se.dnd.helpers.DropTargetHelper;
import ch.veltavan.ivy.designer.webeditor.helpers.PaletteHelper;

import org.eclipse.gef.EditDomain;
import org.eclipse.gef.commands.Command;
import org.eclipse.jst.pagedesigner.editors.palette.IDropSourceDataProvider;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.wst.sse.ui.internal.StructuredTextViewer;

/**
 * Tracking DND dragging from the Palette and updating location on source editor.
 * 
 * @see SourceEditorDropTargetListener
 * @see AbstractDropTargetAdapter
 */
public class SourceEditorMouseTracker extends AbstractDropTargetAdapter implements MouseListener, MouseMoveListener
{
  /**
   * SWT numbers the first mouse button 1.
   */
  private static final int MOUSE_LEFT = 1;

  private final EditDomain fEditDomain;

  public SourceEditorMouseTracker(final SourceEditor sourceEditor, final EditDomain editDomain)
  {
    super(false, sourceEditor);
    this.fEditDomain = editDomain;
  }

  @Override
  public void mouseDoubleClick(MouseEvent e)
  {
    
  }

  @Override
  public void mouseDown(MouseEvent e)
  {
    
  }

  @Override
  public void mouseUp(MouseEvent event)
  {
    // Releasing any button other than the left one deselects the palette tool and inserts nothing.
    if (event.button != MOUSE_LEFT)
    {
      if (this.fEditDomain.getPaletteViewer() != null)
      {
        this.fEditDomain.getPaletteViewer().setActiveTool(null);
      }
      return;
    }
    
    // The stored offset is snapped once more before the command is built. With no active palette
    // item, no command is created and the palette is not reset, but the offset is still reset to 0
    // below.
    int location = DropTargetHelper.getInstance().getValidLocation(getSourceEditor(), this.getLocation());
    this.setLocation(location);
    Command cmd = getCommand();
    if (cmd != null)
    {
      cmd.execute();
      PaletteHelper.resetPalette(fEditDomain);
    }
    this.setLocation(0);
  }

  @Override
  public void mouseMove(MouseEvent event)
  {
    IDropSourceDataProvider paletteItem = PaletteHelper.getPaletteObject(fEditDomain);
    StructuredTextViewer textViewer = getSourceEditor().getTextViewer();
    if (textViewer == null)
    {
      return;
    }
    StyledText text = textViewer.getTextWidget();

    // Without an active palette item, the cursor returns to the default and the caret is not
    // moved.
    if (paletteItem == null)
    {
      text.setCursor(null);
      return;
    }
    this.updateCaretLocation(event.x, event.y, text);
  }

  private Command getCommand()
  {
    IDropSourceDataProvider data = PaletteHelper.getPaletteObject(fEditDomain);
    
    if (data == null)
    {
      return null;
    }
    
    return this.createCommand(data.getDropSourceData());
  }

}
