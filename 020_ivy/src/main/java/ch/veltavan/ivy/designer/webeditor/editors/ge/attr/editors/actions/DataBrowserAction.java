/*
 * Lets the user pick a data attribute from the variables of the user dialog behind the edited
 * element. browse looks up that dialog and its variables and cancels if either is missing.
 * Otherwise it returns the dialog's code and selection to SmartAction.run, which writes the
 * selection through the default submit handler on OK. createBrowserDialog is the hook subclasses
 * replace to build a different browser.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.actions;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.BrowserResult;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.data.DataBeanBrowser;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.parts.IAttributeEditorPart;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.DataBindingUtil;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.pagedesigner.extensions.utils.BindingUtil;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.swt.icons.IconFactory;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;

public class DataBrowserAction extends SmartAction {

  public DataBrowserAction(IAttributeEditorPart inputComposite) {
    super(inputComposite);
    Image img16 = IconFactory.get(inputComposite.getDisplay()).getAttribute16();
    setImageDescriptor(ImageDescriptor.createFromImage(img16));
    setToolTipText("Insert data attribute...");
  }

  @Override
  protected BrowserResult browse() {
    IUserDialog userDialog = DataBindingUtil.getUserDialog(getSourceElement());
    // No user dialog or no variable list yields a cancel result, so run leaves the value
    // untouched.
    if (userDialog == null) {
      return new BrowserResult(Window.CANCEL, null);
    }
    List<IVariable> variables = DataBindingUtil.getVariables(userDialog);
    if (variables == null) {
      return new BrowserResult(Window.CANCEL, null);
    }

    DataBeanBrowser dialog = createBrowserDialog(variables, userDialog);
    return new BrowserResult(dialog.open(), dialog.getSelection());
  }

  protected DataBeanBrowser createBrowserDialog(List<IVariable> variables, IUserDialog userDialog) {
    DataBeanBrowser dialog = new DataBeanBrowser(getShell(), userDialog.getProcessModelVersion().project());
    dialog.setHelpAvailable(false);
    dialog.create();

    dialog.setInput(variables);

    // The bean named inside the current value's expression is preselected; an empty or null name
    // leaves nothing preselected.
    String dataBeanName = BindingUtil.getExpressionContent(getParent().getValue());
    if (StringUtils.isNotEmpty(dataBeanName)) {
      dialog.setSelectedBean(dataBeanName);
    }
    return dialog;
  }
}
