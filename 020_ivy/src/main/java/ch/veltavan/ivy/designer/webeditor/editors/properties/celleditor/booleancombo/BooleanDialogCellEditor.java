/*
 * Edits a boolean attribute inside a table cell using a combo with "true" and "false" plus a flat
 * icon button that opens a data browser. The field fValue holds the pending text: it starts as the
 * element's attribute and is updated on focus loss, on Enter and when the browser returns OK.
 * doGetValue prefers fValue while it is non-empty and otherwise falls back to the superclass combo
 * value. Choosing a list entry clears fValue so that the list choice wins. The editor's own
 * focusLost does nothing, so the editor is deactivated only by a list choice or a browser OK.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.booleancombo;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.data.DataBeanBrowser;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.util.DataClassBrowserBuilder;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.CellEditorButton;
import ch.veltavan.ivy.pagedesigner.extensions.utils.BindingUtil;
import ch.veltavan.swt.icons.IconFactory;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.window.Window;
import org.eclipse.jst.pagedesigner.editors.properties.IPropertyPageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.wst.xml.ui.internal.properties.StringComboBoxCellEditor;
import org.w3c.dom.Element;

/**
 * Dialog cell editor with a button with an icon. If pressed proceeds the following action:
 * <li>Shows an data browser and sets the selected expression into combo box.</li>
 */
@SuppressWarnings("restriction")
public class BooleanDialogCellEditor extends StringComboBoxCellEditor
{
  private static final Image ICON = (Image) IconFactory.get(Display.getCurrent()).getAttribute16();
  private Button fBrowserButton;
  private CCombo fComboBox;
  /**
   * The element whose attribute is edited; it is read for the initial value, for the focus-loss
   * comparison and when building the browser.
   */
  private final Element fElement;
  private String fValue;
  /**
   * Key used in the SuppressWarnings annotations of this class.
   */
  private static final String UNUSED = "unused";
  private final IPropertyPageDescriptor fAttribute;

  public BooleanDialogCellEditor(final Composite parent, IPropertyPageDescriptor attribute, Element element)
  {
    super(parent, new String[]{Boolean.TRUE.toString(), Boolean.FALSE.toString()});
    fAttribute = attribute;
    fElement = element;
    // By the DOM contract getAttribute yields an empty string for an absent attribute, so fValue
    // starts non-null and the focus handler can safely use its length.
    fValue = fElement.getAttribute(attribute.getAttributeName());
  }

  @Override
  protected Control createControl(Composite parent)
  {
    Composite editor = new Composite(parent, getStyle());
    Font font = parent.getFont();
    Color bg = parent.getBackground();
    editor.setFont(font);
    editor.setBackground(bg);
    editor.setLayout(new DialogCellLayout());
    editor.setBackgroundMode(SWT.INHERIT_DEFAULT);
    // The superclass builds a CCombo inside the composite; the listeners added here keep fValue in
    // step with what the user does.
    fComboBox = (CCombo) super.createControl(editor);
    fComboBox.addSelectionListener(new ComboBoxSelectionAdapter());
    fComboBox.addFocusListener(new ComboBoxFocusAdapter());
    fComboBox.addKeyListener(new ComboBoxKeyAdapter());
    // The button must exist before layout runs, since DialogCellLayout reads its size without a
    // null check.
    fBrowserButton = createBrowserButton(parent, editor);
    return editor;
  }

  @SuppressWarnings(UNUSED)
  @Override
  protected void focusLost()
  {
    // intentionally empty: losing focus neither applies the value nor deactivates the editor
  }

  @Override
  protected Object doGetValue()
  {
    // For example, after Enter with "#{x}" typed, fValue is returned; after a list pick fValue is
    // empty, so the superclass selection is returned.
    if (StringUtils.isNotEmpty(fValue))
    {
      return fValue;
    }
    return super.doGetValue();
  }

  @SuppressWarnings(UNUSED)
  private Button createBrowserButton(final Composite parent, Composite editor)
  {
    Button browserButton = CellEditorButton.createCellButton(editor, SWT.FLAT | SWT.PUSH, ICON);
    browserButton.setToolTipText("Insert data attribute...");
    browserButton.setText("");
    browserButton.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // String.valueOf turns a null value into the text "null" before
        // BindingUtil.getExpressionContent is applied.
        String oldValue = proceedValueForSelectionOnDialog();
        DataBeanBrowser beanBrowser = createAttributeBrowserDialog(parent, oldValue);
        if (beanBrowser == null)
        {
          return;
        }
        switch(beanBrowser.open())
        {
          case Window.OK:
            Object selection = beanBrowser.getSelection();
            // If the browser selection is empty, the old content is passed back through
            // BindingUtil.getExpression.
            fValue = StringUtils.isNotEmpty(selection.toString()) ? (String) selection : BindingUtil.getExpression(oldValue);
            // The value is stored, applied to listeners and only then is the editor deactivated.
            doSetValue(fValue);
            fireApplyEditorValue();
            deactivate();
            break;
          // Return code 3 clears fValue and calls the superclass focusLost directly, bypassing the
          // empty override in this class.
          case 3:
            fValue = StringUtils.EMPTY;
            BooleanDialogCellEditor.super.focusLost();
            break;
          default:
            break;
        }
      }
    });
    return browserButton;
  }

  private DataBeanBrowser createAttributeBrowserDialog(Control control, String oldValue)
  {
    DataBeanBrowser browser = DataClassBrowserBuilder.buildDialog(fElement, control.getShell());
    if (browser != null)
    {
      browser.setSelectedBean(oldValue);
    }
    return browser;
  }

  private String proceedValueForSelectionOnDialog()
  {
    return BindingUtil.getExpressionContent(String.valueOf(getValue()));
  }

  @SuppressWarnings(UNUSED)
  private class ComboBoxSelectionAdapter extends SelectionAdapter
  {
    @Override
    public void widgetSelected(SelectionEvent event)
    {
      // Clearing fValue makes doGetValue return the superclass's combo selection, which is then
      // applied.
      fValue = StringUtils.EMPTY;
      fireApplyEditorValue();
      deactivate();
    }
  }

  private class ComboBoxFocusAdapter extends FocusAdapter
  {
    @Override
    public void focusGained(FocusEvent e)
    {
      // Refills the combo with the pending text and selects all of it, so typing replaces the
      // whole value.
      fComboBox.setText(fValue);
      fComboBox.setSelection(new Point(0, fValue.length()));
    }

    @Override
    public void focusLost(FocusEvent e)
    {
      CCombo source = (CCombo) e.getSource();
      fValue = source.getText();
      // Only text that differs from the attribute currently stored on the element is set and
      // applied; unchanged text causes no apply.
      if (!StringUtils.equals(fValue, fElement.getAttribute(fAttribute.getAttributeName())))
      {
        setValue(fValue);
        fireApplyEditorValue();
      }
    }
  }

  private class ComboBoxKeyAdapter extends KeyAdapter
  {
    @Override
    public void keyPressed(KeyEvent e)
    {
      // Enter only records the typed text in fValue; applying it is left to the superclass
      // handling of the key.
      if ((e.keyCode == SWT.CR)
          || (e.keyCode == SWT.KEYPAD_CR))
      {
        CCombo source = (CCombo) e.getSource();
        fValue = source.getText();
      }
    }
  }

  private class DialogCellLayout extends Layout
  {
    @Override
    public void layout(Composite editor, boolean force)
    {
      Rectangle bounds = editor.getClientArea();
      Point size = fBrowserButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, force);
      if (fComboBox != null)
      {
        // The combo takes the full width less the button width and a 10-pixel gap; with a client
        // width of 200 and an 18-pixel button, the combo spans 0 to 172.
        fComboBox.setBounds(0, 0, bounds.width - size.x - 10, bounds.height);
      }
      // The button starts where the combo ends and has a fixed size of 18 by 16 pixels.
      fBrowserButton.setBounds(bounds.width - size.x - 10, 0, 18, 16);
    }

    @Override
    public Point computeSize(Composite composite, int wHint, int hHint, boolean force)
    {
      // When both hints are given they are returned unchanged; otherwise the width is the button's
      // preferred width and the height is the taller of the combo and the button.
      if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT)
      {
        return new Point(wHint, hHint);
      }
      Point contentsSize = fComboBox.computeSize(SWT.DEFAULT, SWT.DEFAULT, force);
      Point buttonSize = fBrowserButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, force);
      return new Point(buttonSize.x, Math.max(contentsSize.y, buttonSize.y));
    }
  }
}
