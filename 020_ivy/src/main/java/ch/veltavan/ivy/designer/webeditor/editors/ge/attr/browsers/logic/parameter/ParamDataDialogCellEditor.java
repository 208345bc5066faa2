package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.parameter;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.data.DataBeanBrowser;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.data.DataDialogCellEditor;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;

/**
 * Handles the values from {@link DataBeanBrowser} for ParameterEditingSupport
 */
public class ParamDataDialogCellEditor extends DataDialogCellEditor
{
  private Text fText;
  private Point fTextSelection;
  private DataBeanBrowser fBrowser;
  private ModifyListener fModifyListener;

  /**
   * Default constructor
   * @param parent
   * @param element
   */
  public ParamDataDialogCellEditor(Composite parent, Element element)
  {
    super(parent, element);
  }

  @Override
  protected DataBeanBrowser createAttributeBrowserDialog(Control cellEditorControl, String propertyName)
  {
    // Kept so openDialogBox can tell how the browser was closed.
    fBrowser = super.createAttributeBrowserDialog(cellEditorControl, propertyName);
    return fBrowser;
  }

  @Override
  protected Object openDialogBox(Control cellEditorControl)
  {
    // Captured before the dialog opens, so the splice below uses the text as it was at launch.
    StringBuilder currentValue = new StringBuilder(fText.getText());
    Object result = super.openDialogBox(cellEditorControl);
    // Only OK with a non-empty result changes the text. Otherwise the dialog result is returned
    // unchanged.
    if(fBrowser.getReturnCode() == Window.OK && StringUtils.isNotEmpty(result.toString()))
    {
      String submitValue = getResultString(result);
      // Replaces the remembered range, e.g. "a + b" with selection (4,5) and value "c" gives "a +
      // c". An empty range (x == y) inserts at the caret.
      currentValue.replace(fTextSelection.x, fTextSelection.y, submitValue);
      return currentValue.toString();
    }
    return result;
  }

  protected String getResultString(Object result)
  {
    return result.toString();
  }

  /**
   * Creates the control needed for the cell editor
   * @param cell
   * @return {@link Control} Creates the cell editor. Adds listener of text field.
   * @see org.eclipse.jface.viewers.ColumnViewerEditor
   */
  @Override
  protected Control createContents(Composite cell)
  {
    Control contentControl = super.createContents(cell);
    if (contentControl instanceof Text)
    {
      fText = (Text) contentControl;
      fText.addMouseListener(new MouseAdapter()
      {

        @Override
        public void mouseUp(MouseEvent e)
        {
          // Mouse and key releases record where a dialog pick will be inserted.
          fTextSelection = fText.getSelection();
        }

      });
      fText.addKeyListener(new KeyAdapter()
      {

        @Override
        public void keyReleased(KeyEvent e)
        {
          fTextSelection = fText.getSelection();
        }

      });
      // Every text change re-runs validation through editOccured.
      fText.addModifyListener(getModifyListener());
    }
    return contentControl;
  }

  /**
   * Assigns the focus to the cell editor's control
   */
  @Override
  protected void doSetFocus()
  {
    super.doSetFocus();
    if (fText != null)
    {
      // On focus the whole text counts as selected. A pick made before any click or key replaces
      // the full value.
      fTextSelection = new Point(0, fText.getText().length());
    }
  }

  /**
   * Converts the cell editor's control value to an object.
   */
  @Override
  protected Object doGetValue()
  {
    if (fText != null)
    {
      return fText.getText();
    }
    return super.doGetValue();
  }

  /**
   * Sets the cell editor's control value from an object. If the the cell editor is already active the control must be updated.
   */
  @Override
  protected void doSetValue(Object value)
  {
    // The listener is off while the value is set from code, so that set is not treated as a user
    // edit. Removal needs the same instance that getModifyListener returns.
    fText.removeModifyListener(getModifyListener());
    super.doSetValue(value);
    fText.addModifyListener(getModifyListener());
  }

  /**
   * Handles a key release event by firing a change event if the value of this cell editor has changed.
   */
  @Override
  protected void keyReleaseOccured(KeyEvent keyEvent)
  {
    // A carriage return skips the base key handling, so it does not apply the value from here.
    if(fText != null && keyEvent.character == '\r')
    {
      return;
    }
    super.keyReleaseOccured(keyEvent);
  }

  /**
   * Applies the current value and deactivates the editor.
   */
  public void commitEditing()
  {
    fireApplyEditorValue();
    deactivate();                
  }

  public Text getTextControl()
  {
    return fText;
  }

  private ModifyListener getModifyListener()
  {
    if (fModifyListener == null)
    {
      // Created once so adding and removing use the same instance.
      fModifyListener = this::editOccured;
    }
    return fModifyListener;
  }

  /**
   * Invoked when a cell editor's control change
   * @param e {@link ModifyEvent}
   * @see org.eclipse.jface.viewers.CellEditor#createControl
   */
  protected void editOccured(ModifyEvent e)
  {
    String value = fText.getText();
    if (value == null)
    {
      value = "";
    }
    Object typedValue = value;
    boolean oldValidState = isValueValid();
    // The error message is set before valueChanged so listeners see it together with the new
    // state.
    boolean newValidState = isCorrect(typedValue);
    if (!newValidState)
    {
      // try to insert the current value into the error message.
      setErrorMessage(MessageFormat.format(getErrorMessage(), value));
    }
    valueChanged(oldValidState, newValidState);
  }

  /**
   * Returns the number of milliseconds inside which two mouse clicks must occur to be considered a double-click, 
   */
  protected int getDoubleClickTimeout()
  {
    return 0;
  }
}
