/*
 * Builds a table cell editor from a single-line text field and a type button laid out side by side
 * in one composite. Typing updates the editor value directly through a modify listener, and Enter
 * or Esc applies or cancels. Pressing the button opens a type selection dialog for the supplied
 * project; a non-null result is validated, stored, shown as text and applied. The CellEditor super
 * constructor builds the controls before this class's own fields are set.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.cellEditor;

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
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
 * A cell editor with an editable text field and a button that opens a
 * dialog to select a data type.
 */
public class DataTypeCellEditor extends CellEditor
{
  public static final String CELL_EDITOR_IMG_DOTS_BUTTON = "cell_editor_dots_button_image"; //$NON-NLS-1$
  private Composite editor;
  
  private Control contents;
  private Text defaultLabel;
  protected Button typeButton;
  /**
   * Read only when the type button is pressed, never during control creation.
   */
  private Supplier<IIvyProject> fIvyProject;
 
  /**
   * This initializer runs after the super constructor has created the controls, so the value is
   * null when construction ends, whatever the text field reported meanwhile.
   */
  private Object value = null;  
  
  private static final int defaultStyle = SWT.NONE;

  /**
   * Registers the dots image in the shared JFace image registry under the public key when the
   * class is loaded.
   */
  static
  {
    ImageRegistry reg = JFaceResources.getImageRegistry();
    reg.put(CELL_EDITOR_IMG_DOTS_BUTTON, ImageDescriptor.createFromFile(DialogCellEditor.class, "images/dots_button.gif")); //$NON-NLS-1$
  }
  
  /**
   * Places the text field and button in one row; the button keeps its preferred width at the right
   * edge.
   */
  private class DialogCellLayout extends Layout
  {
    @Override
    public void layout(Composite _editor, boolean force)
    {
      Rectangle bounds = _editor.getClientArea();
      // For a 200x20 client area and a 24 pixel wide button, the text gets x 0 to 176 and the
      // button x 176 with width 24, both at full height.
      Point sizeTypeButton = typeButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, force);
      if (contents != null)
        contents.setBounds(0, 0, bounds.width - sizeTypeButton.x, bounds.height);
      
      typeButton.setBounds(bounds.width - sizeTypeButton.x, 0, sizeTypeButton.x, bounds.height);
    }

    @Override
    public Point computeSize(Composite _editor, int wHint, int hHint, boolean force)
    {
      // Only when both hints are set are they returned as is; a single given hint is ignored.
      if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT)
      {
        return new Point(wHint, hHint);
      }

      Point contentsSize = contents.computeSize(SWT.DEFAULT, SWT.DEFAULT, force);
      Point buttonSize = typeButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, force);

      // The width is the button's alone and the height the taller of the two, so an 80x18 text
      // field and a 22x24 button give 22x24.
      Point result = new Point(buttonSize.x, Math.max(contentsSize.y, buttonSize.y));

      return result;
    }
  }

  /**
   * Creates a new data type cell editor parented under the given table. The cell
   * editor value is <code>null</code> initially, and has no validator.
   * 
   * @param table
   *          the parent table
   * @param ivyProject
   *          supplies the project used by the type selection dialog
   */
  public DataTypeCellEditor(Table table, Supplier<IIvyProject> ivyProject)
  {
    // The super constructor already calls createControl, so fIvyProject is still null while the
    // controls are built.
    super(table, defaultStyle);
    assert ivyProject != null : "Parameter ivyProject must not be null";
    fIvyProject = ivyProject;
  }    
  
  protected Button createTypeButton(Composite parent)
  {
    Button result = new Button(parent, SWT.PUSH);
    Image image = (Image) IconFactory.get(parent.getDisplay()).getIvyDataClass12();
    result.setImage(image);
    result.setToolTipText("Opens a dialog to select a standard type or\nDataClass type.");
    return result;
  }
  
  protected Button createJavaButton(Composite parent)
  {
    Button result = new Button(parent, SWT.DOWN);
    result.setText("J");
    result.setToolTipText("Opens a dialog to select a java type.");
    result.setEnabled(false);
    return result;
  }

  protected Control createContents(Composite cell)
  {
    defaultLabel = new Text(cell, SWT.SINGLE);
    defaultLabel.setFont(cell.getFont());
    defaultLabel.setBackground(cell.getBackground());
    // Keeps value equal to the typed text, so after typing doGetValue returns a String, not a
    // dialog result.
    defaultLabel.addModifyListener(new ModifyListener(){
        @Override
        public void modifyText(ModifyEvent e)
        {
          value = defaultLabel.getText();
        }
    });
    defaultLabel.addKeyListener(new KeyAdapter()
    {
      @Override
      public void keyPressed(KeyEvent e)
      {
        // Enter applies the typed text as the value and Esc cancels, both directly from the text
        // field.
        if (e.character == SWT.CR)
          fireApplyEditorValue();
        if (e.character == SWT.ESC)
          fireCancelEditor();
      }
    });
    return defaultLabel;
  }

  /* (non-Javadoc) Method declared on CellEditor. */
  @Override
  protected Control createControl(Composite parent)
  {
    Font font = parent.getFont();
    Color bg = parent.getBackground();

    editor = new Composite(parent, getStyle());
    editor.setFont(font);
    editor.setBackground(bg);
    editor.setLayout(new DialogCellLayout());

    // The text field is created before the button, making them children 0 and 1 of the composite,
    // which subclasses rely on.
    contents = createContents(editor);
    updateContents(value);

    typeButton = createTypeButton(editor);
    typeButton.setFont(font);

    typeButton.addKeyListener(new KeyAdapter()
    {
      @Override
      public void keyReleased(KeyEvent e)
      {
        if (e.character == SWT.ESC)
          fireCancelEditor();
      }
    });
    
    typeButton.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent event)
      {       
        // A null dialog result leaves the value untouched and fires nothing.
        Object newValue = openDialogBox(editor);

        if (newValue!=null)        
        {
          // isCorrect runs the validator and records the valid state; apply is fired in both
          // branches, so listeners also see an invalid result.
          boolean newValidState = isCorrect(newValue);
          if (newValidState)
          {
            markDirty();
            doSetValue(newValue);
          } 
          else
          {
            setErrorMessage(MessageFormat.format(getErrorMessage(),
                new Object[] { newValue.toString() }));
          }
          fireApplyEditorValue();
        }
      }
    });

    // Starts in the valid state, independent of the initial null value and any validator.
    setValueValid(true);                                                            
      
    return editor;
  }

  /*
	 * (non-Javadoc) Method declared on CellEditor.
	 */
	@Override
  protected Object doGetValue()
  {
    return value;
  }

  /*
	 * (non-Javadoc) Method declared on CellEditor.
	 */
	@Override
  protected void doSetFocus()
  {
    // Selecting all text first lets typing replace the shown type name.
    defaultLabel.selectAll();
    defaultLabel.setFocus();
  }

  /*
	 * (non-Javadoc) Method declared on CellEditor.
	 */
	@Override
  protected void doSetValue(Object _value)
  {
    value = _value;
    updateContents(_value);
  }

  /**
	 * Returns the default label for this cell editor.
	 * 
	 * @return the label
	 */
  protected Text getDefaultLabel()
  {
    return defaultLabel;
  }

  protected Object openDialogBox(Control cellEditorWindow)
  {       
    // The project is fetched from the supplier on each press, and the dialog's result is returned
    // as is.
    return TypeSelectionDialog.create(cellEditorWindow.getShell(), fIvyProject.get()).open();
  }
  
  /**
	 * Updates the controls showing the value of this cell editor.
	 * <p>
	 * Sets the label control's text to the value's <code>toString</code>,
	 * or empty string if it is <code>null</code>.
	 * Subclasses may re-implement.
	 * </p>
	 * 
	 * @param _value
	 *          the new value of this cell editor
	 */
  protected void updateContents(Object _value)
  {
    // Returns without effect until createContents has made the text field.
    if (defaultLabel == null)
    {
      return;
    }

    String text = ""; //$NON-NLS-1$

    if (_value != null)
    {
      text = _value.toString();
    }
    defaultLabel.setText(text);
  }
  
}
