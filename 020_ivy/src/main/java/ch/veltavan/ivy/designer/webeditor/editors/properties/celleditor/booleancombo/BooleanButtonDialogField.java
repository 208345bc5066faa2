/*
 * Provides a property-page combo field for a boolean attribute: the combo lists "true" and
 * "false", and a tool-bar button beside it opens a data browser whose choice is written into the
 * combo and applied. doFillIntoGrid lets the superclass build its controls, takes the combo at a
 * fixed index, adds the two entries and appends the tool bar, so getNumberOfControls reports one
 * extra control to match. setElementContext stores the element that the browser is built from and
 * enables the button only when a browser can be built for it. A button click depends on
 * doFillIntoGrid having already stored the combo.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.booleancombo;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.data.DataBeanBrowser;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.util.DataClassBrowserBuilder;
import ch.veltavan.ivy.pagedesigner.extensions.utils.BindingUtil;
import ch.veltavan.swt.icons.IconFactory;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.window.Window;
import org.eclipse.jst.jsf.common.ui.internal.utils.StyleCombo;
import org.eclipse.jst.pagedesigner.editors.properties.IPropertyPageDescriptor;
import org.eclipse.jst.pagedesigner.properties.dialogfields.MDEnabledComboDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Element;

/**
 * Dialog that is able to show a button with an icon.
 * This button if pressed proceeds the following action:
 * <li>Shows an data browser and sets the selected expression into combo box.</li>
 */
@SuppressWarnings("restriction")
public class BooleanButtonDialogField extends MDEnabledComboDialogField
{
  /**
   * Position of the combo within the controls array returned by the superclass; modifyCombobox
   * casts the entry at this index to StyleCombo.
   */
  private static final int COMBOBOX_INDEX = 2;
  private static final Image ICON = (Image) IconFactory.get(Display.getCurrent()).getAttribute16();
  private ToolItem fDataClassSmartButton;
  /**
   * Set by setElementContext and read whenever the browser dialog is built, so it reflects the
   * most recent context.
   */
  private Element fElement;
  private StyleCombo fCombobox;

  public BooleanButtonDialogField(IPropertyPageDescriptor attribute)
  {
    super(SWT.NONE);
    setLabelText(attribute.getLabel());
    setToolTip(attribute.getDescription());
    setRequired(attribute.isRequired());
  }

  @Override
  public Control[] doFillIntoGrid(FormToolkit toolkit, Composite parent, int ncolumns)
  {
    // The tool bar is created after the superclass controls, so it lands in the next grid cell and
    // is appended as the last control.
    Control[] controls = super.doFillIntoGrid(toolkit, parent, ncolumns);
    modifyCombobox(controls);
    ToolBar toolBar= createSmartButtonGroup(parent);
    Control[] controlsIncludingSmartButton = new Control[controls.length+1];
    System.arraycopy(controls, 0, controlsIncludingSmartButton, 0, controls.length);
    controlsIncludingSmartButton[controls.length] = toolBar;
    return controlsIncludingSmartButton;
  }

  public void setElementContext(IDOMNode ancester, IDOMElement element)
  {
    fElement = element;
    // The button exists only after doFillIntoGrid, so a context set before that call stores the
    // element without enabling or disabling anything.
    if (fDataClassSmartButton != null)
    {
      fDataClassSmartButton.setEnabled(DataClassBrowserBuilder.canBuild(element));
    }
  }

  @Override
  public int getNumberOfControls()
  {
    return super.getNumberOfControls() + 1;
  }

  private ToolBar createSmartButtonGroup(Composite parent)
  {
    // Child widgets inherit the parent's background, so the tool bar does not show its own
    // background colour.
    parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
    ToolBar toolBar = new ToolBar(parent, SWT.NONE);
    fDataClassSmartButton= new ToolItem(toolBar, SWT.NONE);
    fDataClassSmartButton.setImage(ICON);
    fDataClassSmartButton.setToolTipText("Insert data attribute...");
    fDataClassSmartButton.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        String oldValue = fCombobox.getText();
        DataBeanBrowser dataClassBrowser = createAttributeBrowserDialog(fCombobox, oldValue);
        // No browser can be built for the current element, so the combo is left unchanged.
        if (dataClassBrowser == null)
        {
          return;
        }
        String value = StringUtils.EMPTY;
        switch(dataClassBrowser.open())
        {
          case Window.OK:
            Object selection = dataClassBrowser.getSelection();
            // An empty selection keeps the previous combo text instead of clearing it.
            value = StringUtils.isNotEmpty(selection.toString()) ? (String) selection : oldValue;
            break;
          case Window.CANCEL:
            return;
          // Any return code other than OK or CANCEL leaves value empty, so the combo is cleared
          // and that empty text is applied.
          default:
            break;
        }
        fCombobox.setText(value);
        // Applies the new text as the field value before focus and selection are restored.
        dialogFieldApplied();
        fCombobox.setFocus();
        // Selects every character of the new text (for a value of length 5, range 0 to 5), so
        // typing replaces it.
        fCombobox.setSelection(new Point(0, value.length()));
      }
    });
    return toolBar;
  }

  private void modifyCombobox(Control[] controls)
  {
    fCombobox = (StyleCombo) controls[COMBOBOX_INDEX];
    // Explicit indices put "true" first and "false" second, ahead of any entries the superclass
    // added.
    fCombobox.add(Boolean.TRUE.toString(), 0);
    fCombobox.add(Boolean.FALSE.toString(), 1);
    fCombobox.setLayoutData(gridDataForCombo(-1));
  }

  private DataBeanBrowser createAttributeBrowserDialog(Control control, String oldValue)
  {
    DataBeanBrowser browser = DataClassBrowserBuilder.buildDialog(fElement, control.getShell());
    if (browser != null)
    {
      // The combo text is passed through BindingUtil.getExpressionContent so the browser can
      // preselect the matching bean.
      browser.setSelectedBean(BindingUtil.getExpressionContent(oldValue));
    }
    return browser;
  }
}
