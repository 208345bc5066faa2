// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.properties.celleditors;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * A cell editor with a text field that can be typed into and a button that opens a dialog; the
 * typed text is applied on Enter or when the field loses focus.
 */
public abstract class EditableDialogCellEditor extends DialogCellEditor
{
  private Text text;

  /** an editor whose control is made later with {@link #create(Composite)} */
  public EditableDialogCellEditor()
  {
    super();
  }

  public EditableDialogCellEditor(Composite parent)
  {
    super(parent);
  }

  public EditableDialogCellEditor(Composite parent, int style)
  {
    super(parent, style);
  }

  @Override
  protected Control createContents(Composite cell)
  {
    text = new Text(cell, SWT.LEFT);
    text.setFont(cell.getFont());
    text.addKeyListener(new KeyAdapter()
    {
      @Override
      public void keyReleased(KeyEvent event)
      {
        if (event.character == '\r')
        {
          applyText();
        }
        else if (event.character == SWT.ESC)
        {
          fireCancelEditor();
        }
      }
    });
    text.addFocusListener(new FocusAdapter()
    {
      @Override
      public void focusLost(FocusEvent event)
      {
        applyText();
      }
    });
    return text;
  }

  private void applyText()
  {
    if (text != null && !text.isDisposed())
    {
      markDirty();
      doSetValue(text.getText());
      fireApplyEditorValue();
    }
  }

  @Override
  protected void updateContents(Object value)
  {
    if (text != null && !text.isDisposed())
    {
      text.setText(value == null ? "" : value.toString());
    }
  }

  @Override
  protected void doSetFocus()
  {
    if (text != null && !text.isDisposed())
    {
      text.setFocus();
      text.selectAll();
    }
    else
    {
      super.doSetFocus();
    }
  }

  /** the text field, or null before the control is made */
  protected Text getText()
  {
    return text;
  }
}
