/*
 * Shared base for the source editor's drop listener and its palette mouse tracker. Both keep a
 * current insertion offset that is updated while the pointer moves, and both build an insert
 * command from the dropped data at that offset. The offset comes from three steps: moving the
 * caret under the pointer, snapping the offset with DropTargetHelper, and letting the caret
 * display adjust it once more.
 */
package ch.veltavan.ivy.designer.webeditor.editors.se.dnd.listeners;

import ch.veltavan.ivy.designer.webeditor.editors.se.SourceEditor;
import ch.veltavan.ivy.designer.webeditor.editors.se.dnd.commands.PaletteItemInsertCommand;
import ch.veltavan.ivy.designer.webeditor.editors.se.dnd.helpers.DropTargetHelper;

import org.eclipse.gef.commands.Command;
import org.eclipse.jst.pagedesigner.dnd.internal.SourceViewLocalDropCommand;
import org.eclipse.jst.pagedesigner.dnd.internal.SourceViewerDragDropHelper;
import org.eclipse.jst.pagedesigner.editors.palette.IDropSourceData;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.wst.sse.ui.internal.ExtendedEditorDropTargetAdapter;

/**
 * Abstract class to handle drag and drop things
 *
 */
public abstract class AbstractDropTargetAdapter extends ExtendedEditorDropTargetAdapter
{
  /**
   * Last computed insertion offset; subclasses read and reset it through getLocation and
   * setLocation.
   */
  private int location;
  
  private final SourceEditor sourceEditor;

  public AbstractDropTargetAdapter(boolean useProxy, SourceEditor sourceEditor)
  {
    super(useProxy);
    this.sourceEditor = sourceEditor;
  }

  /**
   * Updates text caret with current location of Mouse pointer by translating from relative coordinate into absolute one
   * on Source editor's text viewer.
   * 
   * @param x
   * @param y
   * @param text
   */
  protected void updateCaretLocation(int x, int y, StyledText text)
  {
    Point cursorPosition = new Point(x, y);
    // Mouse events give coordinates relative to the text widget, so the tracker's coordinates are
    // converted to display coordinates. SWT drop events already use display coordinates and are
    // passed on unchanged.
    if (isMouseTracker())
    {
      cursorPosition = this.sourceEditor.getTextViewer().getTextWidget().toDisplay(cursorPosition);
    }

    // The caret must be placed under the pointer first, so that the widget's caret offset is the
    // raw drop offset that is then snapped and shown.
    SourceViewerDragDropHelper.getInstance().updateCaret(sourceEditor, cursorPosition);
    this.location = text.getCaretOffset();
    this.location = DropTargetHelper.getInstance().getValidLocation(sourceEditor, location);
    this.location = SourceViewerDragDropHelper.getInstance().showCaret(sourceEditor, location);    
    
  }
  
  /**
   * @return true if SourceEditorMouseTracker, false otherwise.
   */
  private boolean isMouseTracker()
  {
    return this instanceof SourceEditorMouseTracker;
  }

  protected Command createCommand(Object data)
  {
    // String data becomes a local text drop and palette drop source data becomes a palette insert.
    // Any other data yields null, and callers then execute nothing.
    if (data instanceof String)
    {
      return new SourceViewLocalDropCommand(getSourceEditor(), data, getLocation());
    }
    else if (data instanceof IDropSourceData)
    {
      return new PaletteItemInsertCommand(this.getSourceEditor(), (IDropSourceData) data, getLocation());
    }
    return null;
  }
  
  protected SourceEditor getSourceEditor()
  {
    return sourceEditor;
  }
  
  protected int getLocation()
  {
    return location;
  }
  
  protected void setLocation(int location)
  {
    this.location = location;
  }
  
}
