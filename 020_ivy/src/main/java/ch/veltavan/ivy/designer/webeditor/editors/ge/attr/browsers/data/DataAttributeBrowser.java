/*
 * Lets the user bind a source DOM element's "value" attribute to a data bean picked from a
 * `DataBeanBrowser` dialog. The constructor and `setValue` keep the expression content of the
 * binding in `fValue`, which seeds the dialog's selection and is what `getValue` reports. `show`
 * resolves the element's user dialog and queues the dialog to open on the UI thread. The dialog's
 * return code then decides between committing the chosen bean, committing an empty value to
 * unbind, or cancelling. While the dialog is up, the modal-dialog flag is held true.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.data;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.IAttributeEditor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.AbstractAttributeBrowser;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon.IconBrowser;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.DataBindingUtil;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.pagedesigner.extensions.utils.BindingUtil;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Element;

public class DataAttributeBrowser extends AbstractAttributeBrowser
{
  /**
   * Heading shown in every error dialog opened by `openError`, while the specific cause goes into
   * the status details.
   */
  private static final String ERROR_INFO = "Data Class can not be resolved";
  private DataBeanBrowser fDataBeanBrowserDialog;
  /**
   * Binding content as returned by `BindingUtil.getExpressionContent`, not the raw attribute text;
   * shared by `getValue`, `setValue` and the dialog's initial selection.
   */
  private String fValue;

  public DataAttributeBrowser(Composite parent, Element sourceElement)
  {
    super(parent.getShell(), sourceElement);
    fValue = BindingUtil.getExpressionContent(sourceElement.getAttribute("value"));
  }

  @Override
  public void show()
  {
    IUserDialog userDialog = DataBindingUtil.getUserDialog(getSourceElement());
    // When no user dialog resolves for the element, nothing opens and the editor is not closed.
    if (userDialog != null)
    {
      // `asyncExec` runs the dialog later on the display's UI thread, so `show` returns before the
      // modal dialog blocks.
      getShell().getDisplay().asyncExec(() -> openAttributeBrowserDialog(userDialog));
    }
  }

  @Override
  public void setValue(String value)
  {
    fValue = BindingUtil.getExpressionContent(value);
    // The dialog field is only set once a dialog has been created, so before that only the stored
    // value changes.
    if (fDataBeanBrowserDialog != null)
    {
      fDataBeanBrowserDialog.setSelectedBean(fValue);
    }
  }

  @Override
  public Map<String, String> getValue()
  {
    Map<String, String> valueMap = new HashMap<>();
    // Single entry under the key "value", the same key `selectData` and `unbindData` commit.
    valueMap.put("value", fValue);
    return valueMap;
  }

  @SuppressWarnings("rawtypes")
  protected DataBeanBrowser createAttributeBrowserDialog(IUserDialog userDialog)
  {
    // A null variable list means no dialog can be built; the caller then reports a build-path
    // error.
    List<IVariable> variables = DataBindingUtil.getVariables(userDialog);
    if (variables != null)
    {
      DataBeanBrowser selectAttrDialog = new DataBeanBrowser(
          getShell(),
          userDialog.getProcessModelVersion().project());
      selectAttrDialog.setHelpAvailable(false);
      // The shell and controls are created here so input and selection can be applied before the
      // caller opens the dialog.
      selectAttrDialog.create();
      selectAttrDialog.setInput(variables);
      selectAttrDialog.setSelectedBean(fValue);
      return selectAttrDialog;
    }
    return null;
  }

  private void openAttributeBrowserDialog(IUserDialog userDialog)
  {
    try
    {
      // The flag is cleared in the finally block, so it is reset even when the class lookup error
      // below is thrown.
      setOpenModalDialog(true);
      fDataBeanBrowserDialog = createAttributeBrowserDialog(userDialog);
      if (fDataBeanBrowserDialog != null)
      {
        // Any code other than OK or `IconBrowser.UNBIND`, such as cancel or closing the window,
        // ends as CANCEL. After OK the result is SUBMIT even when `selectData` commits nothing
        // because the selection text is empty.
        switch (fDataBeanBrowserDialog.open())
        {
          case Dialog.OK:
            selectData();
            closeEditor(IAttributeEditor.ReturnCode.SUBMIT);
            break;
          case IconBrowser.UNBIND:
            unbindData();
            closeEditor(IAttributeEditor.ReturnCode.SUBMIT);
            break;
          default:
            closeEditor(IAttributeEditor.ReturnCode.CANCEL);
            break;
        }
      }
      else
      {
        openError("Data Class cannot be built until build path errors are resolved");
      }
    }
    catch (NoClassDefFoundError error)
    {
      // The error's message is inserted into the text shown under the `ERROR_INFO` heading.
      openError(String.format("The class '%s' can not be found.", error.getMessage()));
    }
    finally
    {
      // Runs on every path, including when `createAttributeBrowserDialog` returns null.
      setOpenModalDialog(false);
    }
  }

  private void openError(String errorMessage)
  {
    // Status carries the plug-in id string and the specific message, which `ErrorDialog` shows as
    // the details beneath the title and `ERROR_INFO`.
    Status errorInfomation = new Status(
        IStatus.ERROR,
        "ch.veltavan.ivy.designer.webeditor",
        errorMessage);
    ErrorDialog.openError(getShell(),
      "Set data binding",
      ERROR_INFO,
      errorInfomation);
  }

  private void unbindData()
  {
    Map<String, String> valueMap = new HashMap<>();
    // Unbinding commits an empty string under "value" instead of removing the key.
    valueMap.put("value", "");
    commit(valueMap);
  }

  private void selectData()
  {
    String selectedBean = fDataBeanBrowserDialog.getSelection().toString();
    // An empty selection commits nothing, leaving the attribute as it was.
    if (StringUtils.isNotEmpty(selectedBean))
    {
      Map<String, String> valueMap = new HashMap<>();
      valueMap.put("value", selectedBean);
      commit(valueMap);
    }
  }

}
