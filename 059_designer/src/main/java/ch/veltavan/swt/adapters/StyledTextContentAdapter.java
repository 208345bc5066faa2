/*
 * Adapts JFace field assist to a StyledText by casting the given control and mapping each
 * content-adapter call onto StyledText text, selection and caret calls. Every method expects a
 * StyledText and fails with a ClassCastException otherwise.
 */
package ch.veltavan.swt.adapters;

import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

/**
 * Lets content proposals work on a {@link StyledText} (JFace brings adapters for Text and Combo
 * only).
 */
public class StyledTextContentAdapter implements IControlContentAdapter
{
  @Override
  public void setControlContents(Control control, String contents, int cursorPosition)
  {
    // Replaces the whole text, then puts an empty selection at the requested offset so the caret
    // lands there.
    StyledText text = (StyledText) control;
    text.setText(contents);
    text.setSelection(cursorPosition, cursorPosition);
  }

  @Override
  public void insertControlContents(Control control, String contents, int cursorPosition)
  {
    StyledText text = (StyledText) control;
    // The selection is read before the insert because insert replaces the selected range. Example:
    // selection starting at 4 and cursorPosition 3 puts the caret at 7.
    Point selection = text.getSelection();
    text.insert(contents);
    int position = selection.x + cursorPosition;
    text.setSelection(position, position);
  }

  @Override
  public String getControlContents(Control control)
  {
    return ((StyledText) control).getText();
  }

  @Override
  public int getCursorPosition(Control control)
  {
    return ((StyledText) control).getCaretOffset();
  }

  @Override
  public Rectangle getInsertionBounds(Control control)
  {
    StyledText text = (StyledText) control;
    // A one-pixel-wide rectangle at the caret, one line tall, tells the proposal popup where to
    // open.
    Point caret = text.getLocationAtOffset(text.getCaretOffset());
    return new Rectangle(caret.x, caret.y, 1, text.getLineHeight());
  }

  @Override
  public void setCursorPosition(Control control, int index)
  {
    ((StyledText) control).setSelection(index, index);
  }
}
