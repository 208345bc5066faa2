/*
 * Provides an editable cell editor whose button opens a data bean browser built for the stored
 * element. The browser preselects the content of the current value, and the editor turns the
 * dialog's return code and selection into the new cell value.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.data;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.data.DataBeanBrowser;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.util.DataClassBrowserBuilder;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.CellEditorButton;
import ch.veltavan.ivy.pagedesigner.extensions.utils.BindingUtil;
import ch.veltavan.swt.icons.IconFactory;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.window.Window;
import org.eclipse.jst.pagedesigner.properties.celleditors.EditableDialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Element;

public class DataDialogCellEditor extends EditableDialogCellEditor
{
  /**
   * Resolved once for the whole class from Display.getCurrent(), which SWT returns as null outside
   * a UI thread.
   */
  private static final Image ICON = IconFactory.get(Display.getCurrent()).getAttribute16();
  private final Element element;

  public DataDialogCellEditor(Composite parent, Element element)
  {
    super(parent);
    this.element = element;
  }

  @Override
  protected Object openDialogBox(Control control)
  {
    // The current value, reduced by BindingUtil.getExpressionContent, is used both as the
    // browser's preselection and as the fallback on an empty OK below.
    String oldValue = proceedValueForSelectionOnDialog();
    DataBeanBrowser beanBrowser = createAttributeBrowserDialog(control, oldValue);
    // No browser could be built for this element, so the cell is cleared without opening any
    // dialog.
    if (beanBrowser == null)
    {
      return StringUtils.EMPTY;
    }
    switch (beanBrowser.open())
    {
      case Window.OK:
        Object selection = beanBrowser.getSelection();
        if (StringUtils.isNotEmpty(selection.toString()))
        {
          return selection;
        }
        // OK with an empty selection keeps the previous value. An empty old value yields an empty
        // string; otherwise BindingUtil.getExpression is applied to the content taken at the
        // start.
        return StringUtils.isEmpty(oldValue) ? StringUtils.EMPTY : BindingUtil.getExpression(oldValue);
    
      // Return code 3 clears the cell. Any other code falls through to default and leaves the
      // value unchanged.
      case 3:
        return StringUtils.EMPTY;
    
      default:
        return getValue(); // value was not changed
    }
  }

  protected DataBeanBrowser createAttributeBrowserDialog(Control control, String oldValue)
  {
    DataBeanBrowser browser = DataClassBrowserBuilder.buildDialog(element, control.getShell());
    if (browser != null)
    {
      browser.setSelectedBean(oldValue);
    }
    return browser;
  }

  @Override
  protected Button createButton(Composite cellControl)
  {
    Button button = CellEditorButton.createCellButton(cellControl, SWT.PUSH | SWT.FLAT, ICON);
    button.setToolTipText("Insert data attribute...");
    return button;
  }

  protected String proceedValueForSelectionOnDialog()
  {
    return BindingUtil.getExpressionContent(String.valueOf(getValue()));
  }

  public Element getElement()
  {
    return element;
  }

}
