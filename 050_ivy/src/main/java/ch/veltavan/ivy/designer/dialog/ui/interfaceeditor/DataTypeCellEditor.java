package ch.veltavan.ivy.designer.dialog.ui.interfaceeditor;

import ch.veltavan.ivy.guiComponents.swt.dialogs.typeselection.TypeSelectionDialog;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.swt.icons.IconFactory;

import java.text.MessageFormat;
import java.util.function.Supplier;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * This is a really simple DialogCellEditor implementation with some cutbacks.
 * 
 */
class DataTypeCellEditor extends CellEditor {
  /**
   * Id to identify the button image as a resource <code>String</code>.
   */
  public static final String CELL_EDITOR_IMG_DOTS_BUTTON = "cell_editor_dots_button_image"; //$NON-NLS-1$

  static {
    // The image path is resolved relative to DialogCellEditor's package, not this class. The image
    // is registered once, when the class is first loaded.
    ImageRegistry reg = JFaceResources.getImageRegistry();
    reg.put(CELL_EDITOR_IMG_DOTS_BUTTON, ImageDescriptor.createFromFile(DialogCellEditor.class,
            "images/dots_button.gif")); //$NON-NLS-1$
  }
  private Composite editor;

  private Control contents;

  private Text defaultLabel;

  protected Button typeButton;

  private Object value = null;

  private static final int defaultStyle = SWT.NONE;

  private final Supplier<IIvyProject> fIvyProject;
  
  /**
   * Text control on the left, button at the right edge, both at full height. Example: client width
   * 150 and button width 24 put the text at 0..126 and the button at 126..150.
   */
  private class DialogCellLayout extends Layout {
    public void layout(Composite _editor, boolean force) {
      Rectangle bounds = _editor.getClientArea();
      Point sizeTypeButton = typeButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, force);
      // contents is null until createContents has run, so layout can run before it exists.
      if (contents != null) {
        contents.setBounds(0, 0, bounds.width - sizeTypeButton.x, bounds.height);
      }

      typeButton.setBounds(bounds.width - sizeTypeButton.x, 0, sizeTypeButton.x, bounds.height);
    }

    /**
     * When both hints are given they are returned unchanged. Otherwise the width is only the
     * button width and the table column supplies the rest. The height is the larger of the two
     * controls.
     */
    public Point computeSize(Composite _editor, int wHint, int hHint, boolean force) {
      if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT) {
        return new Point(wHint, hHint);
      }
      Point contentsSize = contents.computeSize(SWT.DEFAULT, SWT.DEFAULT, force);
      Point buttonSize = typeButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, force);
      return new Point(buttonSize.x, Math.max(contentsSize.y, buttonSize.y));
    }
  }

  /**
   * The project is read from the supplier only when the dialog opens, not when the editor is
   * built.
   */
  public DataTypeCellEditor(Table table, Supplier<IIvyProject> ivyProject) {
    super(table, defaultStyle);
    fIvyProject = ivyProject;
  }

  /**
   * Override this method if you want a differently-configured button.
   */
  protected Button createTypeButton(Composite parent) {
    Button result = new Button(parent, SWT.PUSH);
    Image i = (Image) IconFactory.get(parent.getDisplay()).getIvyDataClass12();
    result.setImage(i);
    result.setToolTipText("Opens a dialog to select a standard type or\nDataClass type.");
    return result;
  }
  
  /**
   * Override this method if you want a differently-configured button.
   */
  protected Button createJavaButton(Composite parent) {
    Button result = new Button(parent, SWT.DOWN);
    result.setText("J");
    result.setToolTipText("Opens a dialog to select a java type.");
    result.setEnabled(false);
    return result;
  }

  /**
   * Creates the text control for this cell editor in the given cell. The cell
   * editor is responsible for determining the correct size for the control.
   * 
   * @param cell Parent for this cell editor's control.
   * @return the control
   */
  protected Control createContents(Composite cell) {
    defaultLabel = new Text(cell, SWT.SINGLE);
    defaultLabel.setFont(cell.getFont());
    defaultLabel.setBackground(cell.getBackground());
    // Every keystroke replaces value with the plain text, so value can be a String or whatever the
    // type dialog returned.
    defaultLabel.addModifyListener(e -> value = defaultLabel.getText());
    defaultLabel.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        // Return applies the edit and Escape cancels it; other keys only change the text.
        if (e.character == '\r') { // Return key
          fireApplyEditorValue();
        }
        if (e.character == 0x1B) { // Escape
          fireCancelEditor();
        }
      }
    });
    return defaultLabel;
  }

  /**
   * Creates the text control, creates the button to pop up the type selection
   * dialog, and registers a listener on the button.
   * 
   * @param parent the parent control
   * @return the control
   */
  protected Control createControl(Composite parent) {
    Font font = parent.getFont();
    Color bg = parent.getBackground();
    // The layout is set before the children are created. The contents are created before the
    // button so the layout can place both; updateContents shows any value set earlier.
    editor = new Composite(parent, getStyle());
    editor.setFont(font);
    editor.setBackground(bg);
    editor.setLayout(new DialogCellLayout());
    contents = createContents(editor);
    updateContents(value);
    typeButton = createTypeButton(editor);
    typeButton.setFont(font);
    // Escape on the button is handled on release, so the editor can be cancelled while the button
    // has focus.
    typeButton.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        if (e.character == 0x1B) { // Escape
          fireCancelEditor();
        }
      }
    });

    typeButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        // A null result, meaning the dialog was cancelled, leaves the value alone and fires
        // nothing. A rejected value is not stored and only fills the error message, but apply is
        // still fired for it.
        Object newValue = openDialogBox(editor);
        if (newValue != null) {
          boolean newValidState = isCorrect(newValue);
          if (newValidState) {
            markDirty();
            doSetValue(newValue);
          } else {
            // try to insert the current value into the error message.
            setErrorMessage(MessageFormat.format(getErrorMessage(), newValue
                    .toString()));
          }
          fireApplyEditorValue();
        }
      }
    });
    // The editor starts out valid, so an apply without any dialog is accepted.
    setValueValid(true);
    return editor;
  }

  /**
   * Returns the current value of this cell editor.
   * 
   * @return the current value
   */
  protected Object doGetValue() {
    return value;
  }

  /**
   * Selects the text of the text control and sets focus to it.
   */
  protected void doSetFocus() {
    // All text is selected so that typing replaces the current type.
    defaultLabel.selectAll();
    defaultLabel.setFocus();
  }

  /**
   * Sets the value of this cell editor and updates the text control.
   * 
   * @param _value the new value of this cell editor
   */
  protected void doSetValue(Object _value) {
    this.value = _value;
    updateContents(_value);
  }

  /**
   * Gets the default label of this cell editor
   * 
   * @return the default label widget
   */
  protected Text getDefaultLabel() {
    return defaultLabel;
  }
  
  /**
   * Opens a dialog box.
   * 
   * @param cellEditorWindow the cell editor's window
   * @return the selected value, or <code>null</code> if there is no selection
   */
  protected Object openDialogBox(Control cellEditorWindow) {
    return TypeSelectionDialog.create(cellEditorWindow.getShell(), fIvyProject.get()).open();
  }

  /**
   * Updates the text control's contents with the given value.
   */
  protected void updateContents(Object _value) {
    // Values can arrive before createControl has built the text control; they are kept in value
    // and shown later.
    if (defaultLabel == null) {
      return;
    }
    // A null value shows as an empty text.
    String text = "";
    if (_value != null) {
      text = _value.toString();
    }
    defaultLabel.setText(text);
  }
}
