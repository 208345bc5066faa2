/*
 * Cell editor for string attributes that adds a CMS button next to the text field and data button
 * of its base editor. The text field's selection range is tracked from focus, mouse and key
 * events, so a content object picked in the CMS dialog replaces exactly the selected text. One
 * other dialog result clears the value instead. Each accepted result is stored and applied at
 * once, and a custom layout places the text field, data button and CMS button in one row.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.string;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.BrowserResult;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.cms.CMSBrowserDialog;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.CMSBindingUtil;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.CellEditorButton;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.data.DataDialogCellEditor;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jst.pagedesigner.editors.properties.IPropertyPageDescriptor;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;

public class StringDialogCellEditor extends DataDialogCellEditor 
{
  private Button fDataButton;
  private Text fTextEditor;
  private Button fCMSButton;
  private final Element fElement;
  private final IPropertyPageDescriptor fAttribute;
  /**
   * Holds the selection as start (x) and end (y) offsets in the text field. It is set to the whole
   * text on focus and refreshed after each mouse up or key release.
   */
  private Point fCurrentSelection;
  
  public StringDialogCellEditor(Composite parent, IPropertyPageDescriptor attribute, Element element)
  {
    super(parent, element);
    fAttribute = attribute;
    fElement = element;
  }
  
  protected Control createControl(Composite parent)
  {
    Composite editor = (Composite)super.createControl(parent);
    
    fCMSButton = CellEditorButton.createCMSCellButton(editor);
    fCMSButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent event)
      {
        // The dialog starts from the attribute stored on the element; the tracked range applies to
        // the text currently typed in the field.
        String oldValue = getOldValue();
        String newValue = oldValue;
        BrowserResult result = CMSBrowserDialog.browse(fTextEditor.getShell(), oldValue, fElement);
        if (result.code()==IDialogConstants.OK_ID)
        {
          String submitValue = CMSBindingUtil.convertCOToEL((ContentObject)result.object());
          // Example: text "Hello world" with selection (6, 11) and submit value "#{cms}" becomes
          // "Hello #{cms}".
          newValue = new StringBuilder(fTextEditor.getText()).replace(fCurrentSelection.x, fCurrentSelection.y, submitValue).toString();
        }
        else if (result.code()==3)
        {
          newValue = "";  /* clears the value */
        }
        else
        {
          return;
        }
        
        markDirty();
        doSetValue(newValue);
        fireApplyEditorValue();
      }
    });

    editor.setLayout(new DialogCellLayout());
    return editor;
  }
    
  @Override
  protected void doSetFocus() {
    super.doSetFocus();
    fCurrentSelection = new Point(0, fTextEditor.getText().length());
  }
  
  private String getOldValue()
  {
    return fElement.getAttribute(fAttribute.getAttributeName());
  }
  
  protected Button createButton(Composite parent)
  {
    // The button is kept so the layout can size and place it.
    fDataButton = super.createButton(parent);
    return fDataButton;
  }
  
  protected Text createContents(Composite cell)
  {
    fTextEditor = (Text)super.createContents(cell);

    fTextEditor.addMouseListener(new MouseAdapter() {
      public void mouseUp(MouseEvent event) {
        fCurrentSelection = fTextEditor.getSelection();
      }
    });
    
    fTextEditor.addKeyListener(new KeyAdapter() {
        public void keyReleased(KeyEvent event) {
          fCurrentSelection = fTextEditor.getSelection();
        }
      });
    
    return fTextEditor;
  }
  
  /**
   * Lays out one row. The text field gets the width left after the button width plus 16, the data
   * button follows it, and the CMS button sits at the right edge; both buttons are 16 pixels high.
   * Example: client width 200 and button width 16 give a text field 168 wide, the data button at
   * 168 and the CMS button at 184.
   */
  private class DialogCellLayout extends Layout
  {
    public void layout(Composite editor, boolean force)
    {
      Rectangle bounds = editor.getClientArea();

      Point size = fDataButton.computeSize(-1, -1, force);
      if (fTextEditor != null)
      {
        fTextEditor.setBounds(0, 0, bounds.width - size.x - 16, bounds.height);
      }
      fDataButton.setBounds(bounds.width - size.x - 16, 0, size.x, 16);
      fCMSButton.setBounds(bounds.width - size.x, 0, size.x, 16);
    }

    public Point computeSize(Composite composite, int wHint, int hHint, boolean force)
    {
      // When both hints are given they are used unchanged. Otherwise the width is the data
      // button's preferred width and the height is the larger of the text and button heights, so
      // text height 21 and button height 16 give 21.
      if (wHint != -1 && hHint != -1)
      {
        return new Point(wHint, hHint);
      }
      Point contentsSize = fTextEditor.computeSize(-1, -1, force);
      Point buttonSize = fDataButton.computeSize(-1, -1, force);
      return new Point(buttonSize.x, Math.max(contentsSize.y, buttonSize.y));
    }
  }
}
