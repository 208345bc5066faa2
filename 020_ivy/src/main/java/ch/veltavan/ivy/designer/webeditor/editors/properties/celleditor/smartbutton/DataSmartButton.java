/*
 * Adds a toolbar button for picking a data attribute of the element's user dialog. browse resolves
 * the dialog and lists its variables. It then opens a leaf data bean browser, preselected from the
 * expression in the field's current text. The browser's return code and selection go back to the
 * base class, which submits or unbinds them.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.smartbutton;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.BrowserResult;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.data.LeafDataBeanBrowser;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.DataBindingUtil;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.AbstractSmartButtonDialogField;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.pagedesigner.extensions.utils.BindingUtil;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.swt.icons.IconFactory;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.ToolBar;
import org.w3c.dom.Element;

public class DataSmartButton extends SmartButton
{
  public DataSmartButton(AbstractSmartButtonDialogField dialogField, ToolBar toolBar)
  {
    super(dialogField, toolBar);
    Image attributeImage = IconFactory.get(getDisplay()).getAttribute16();
    setImage(attributeImage);
    setToolTipText("Insert data attribute...");
  }

  @Override
  protected BrowserResult browse(Element element)
  {
    IUserDialog userDialog = DataBindingUtil.getUserDialog(element);
    if (userDialog == null)
    {
      // Without a user dialog there are no variables to offer, so a cancel result is returned and
      // the base run leaves the field unchanged.
      return new BrowserResult(Window.CANCEL, null);
    }
    List<IVariable> variables = DataBindingUtil.getVariables(userDialog);
    LeafDataBeanBrowser dialog = createBrowserDialog(variables, userDialog);
    return new BrowserResult(dialog.open(), dialog.getSelection());
  }

  protected LeafDataBeanBrowser createBrowserDialog(List<IVariable> variables, IUserDialog userDialog)
  {
    LeafDataBeanBrowser dialog = new LeafDataBeanBrowser(getShell(),
            variables, userDialog.getProcessModelVersion().project());
    // The bean name is the expression content of the field text; when that is empty or null, no
    // bean is preselected.
    String dataBeanName = BindingUtil.getExpressionContent(getValue());
    if (StringUtils.isNotEmpty(dataBeanName)) {
      dialog.setSelectedBean(dataBeanName);
    }
    return dialog;
  }
}
