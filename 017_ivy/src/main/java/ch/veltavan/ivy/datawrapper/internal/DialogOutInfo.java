/*
 * Handles the response side of a user dialog call element: the response mapping, code and
 * declaration aspects. The script variables are extended with the result variables of the called
 * dialog's start method. The dialog and start method are found through the IDialogInitInfo passed
 * in, which must describe the same element. When the dialog cannot be found, only the inherited
 * variables remain.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.datawrapper.IDialogInitInfo;
import ch.veltavan.ivy.datawrapper.IRDOutActionInfo;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.config.iface.RdMethodDescUtil;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the response mapping, code and declaration aspects of a dialog call element.
 */
public class DialogOutInfo extends ActionInfo implements IRDOutActionInfo
{
  private IDialogInitInfo dialogInfo;

  public DialogOutInfo(DataWrapperNode<?> dw, IDialogInitInfo dialogInfo)
  {
    super(dw);
    this.dialogInfo = dialogInfo;
  }

  @Override
  public Variable[] getOutputInVariables(IUserDialog dialog, IRdMethodDesc startMethod)
  {
    // The dialog argument is not used; only the start method decides which result variables are
    // added.
    List<Variable> variables = getInVariables(startMethod);
    return variables.toArray(new Variable[variables.size()]);
  }

  private List<Variable> getInVariables(IRdMethodDesc startMethod)
  {
    List<Variable> variables = new ArrayList<Variable>();
    if (startMethod != null)
    {
      // Result variables come first in the list, followed by the inherited in variables.
      RdMethodDescUtil.addResultVariables(variables, getIvyScriptClassRepository(), startMethod);
    }
    // Calling the super method directly keeps this from re-entering the override below, which
    // calls this helper.
    super.addInVariables(variables);
    return variables;
  }

  @Override
  public String getAspectActionTable()
  {
    return Aspects.RESPONSE_MAPPING_ACTION;
  }

  @Override
  protected String getCodeAspect()
  {
    return Aspects.RESPONSE_ACTION_CODE;
  }

  @Override
  public String getAspectOutDecl()
  {
    return Aspects.RESPONSE_ACTION_DECL;
  }

  @Override
  protected void addInVariables(List<Variable> variables)
  {
    IRdMethodDesc startMethod = null;
    // A failed lookup gives a null dialog, so startMethod stays null and no result variables are
    // added.
    IUserDialog userDialog = findUserDialog(dialogInfo.getRichDialogId());
    if (userDialog != null)
    {
      startMethod = userDialog.getStartMethod(dialogInfo.getStartMethod());
    }
    variables.addAll(getInVariables(startMethod));
  }
  
  private IUserDialog findUserDialog(String userDialogId)
  {
    try
    {
      return getIvyProject().getProjectUserDialogManager().findUserDialog(userDialogId);
    }
    catch (ResourceDataModelException ex)
    {
      // A data-model failure is treated like an unknown dialog and returns null.
      return null;
    }
  }
}
