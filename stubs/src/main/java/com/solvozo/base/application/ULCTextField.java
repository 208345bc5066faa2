// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import com.solvozo.base.application.event.ActionEvent;
import com.solvozo.base.application.event.IActionListener;
import com.solvozo.base.server.ICellComponent;

import java.util.Objects;

/** A text field: one line of text; enter fires an action event. It can edit the cells of tables and trees. */
public class ULCTextField extends ULCTextComponent implements IEditorComponent
{
  /**
   * A one-line text component whose copy, compare and hash methods for cell attributes all cover
   * the same six properties, so fields with equal attributes get equal attribute hashes;
   * handleAction hands an action event to the action listeners.
   */
  private static final long serialVersionUID = 1L;

  private int horizontalAlignment = IDefaults.LEADING;
  private int columns;

  public ULCTextField()
  {
  }

  public ULCTextField(String text)
  {
    super(text);
  }

  public ULCTextField(int columns)
  {
    this.columns = columns;
  }

  public int getHorizontalAlignment() { return horizontalAlignment; }
  public void setHorizontalAlignment(int alignment) { int old = horizontalAlignment; horizontalAlignment = alignment; setStateUI("horizontalAlignment", old, alignment); }
  public int getColumns() { return columns; }
  public void setColumns(int columns) { int old = this.columns; this.columns = columns; setStateUI("columns", old, columns); }

  public void addActionListener(IActionListener listener)
  {
    addListener(IActionListener.class, listener);
  }

  public void removeActionListener(IActionListener listener)
  {
    removeListener(IActionListener.class, listener);
  }

  @Override
  public void copyAttributes(ICellComponent source)
  {
    if (source instanceof ULCTextField field)
    {
      setEditable(field.isEditable());
      setHorizontalAlignment(field.getHorizontalAlignment());
      setBackground(field.getBackground());
      setForeground(field.getForeground());
      setFont(field.getFont());
      setToolTipText(field.getToolTipText());
    }
  }

  @Override
  public boolean areAttributesEqual(ICellComponent component)
  {
    return component instanceof ULCTextField field && isEditable() == field.isEditable()
            && getHorizontalAlignment() == field.getHorizontalAlignment()
            && Objects.equals(getBackground(), field.getBackground()) && Objects.equals(getForeground(), field.getForeground())
            && Objects.equals(getFont(), field.getFont()) && Objects.equals(getToolTipText(), field.getToolTipText());
  }

  @Override
  public int attributesHashCode()
  {
    return Objects.hash(isEditable(), getHorizontalAlignment(), getBackground(), getForeground(), getFont(), getToolTipText());
  }

  /** the user pressed enter */
  protected void handleAction(String command, int modifiers)
  {
    ActionEvent event = new ActionEvent(this, command, modifiers);
    distributeToListeners(IActionListener.class, l -> l.actionPerformed(event));
  }
}
