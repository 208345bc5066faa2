/*
 * Supplies the aspect keys and in variables for the response action of a rich dialog element. The
 * in variables depend on the dialog named in the wrapper's rich dialog info. That dialog is looked
 * up in the project; then come a dialog variable for ULC dialogs, the start method's result
 * variables, and finally the variables the base class adds. If the dialog cannot be found, only
 * the base class variables are used.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperRichDialog;
import ch.veltavan.ivy.datawrapper.DataWrapperUtils;
import ch.veltavan.ivy.datawrapper.IRDOutActionInfo;
import ch.veltavan.ivy.datawrapper.IRichDialogInfo;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.ulc.UlcDialogUtil;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.richdialog.config.IRichDialog;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.config.iface.RdMethodDescUtil;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.ArrayList;
import java.util.List;

/**
 * Interface to rich dialog out Action specific information of a data wrapper.
 */
public class RDOutActionInfo extends ActionInfo implements IRDOutActionInfo {
  /**
   * Taken from the wrapper at construction; addInVariables reads the dialog id and start method
   * name from it on each call.
   */
  private IRichDialogInfo richDialogInfo;

  public RDOutActionInfo(DataWrapperRichDialog dw) {
    super(dw);
    richDialogInfo = dw.getRichDialogInfo();
  }

  @Override
  public Variable[] getOutputInVariables(IUserDialog dialog, IRdMethodDesc startMethod) {
    List<Variable> variables = getInVariables(dialog, startMethod);
    return variables.toArray(new Variable[variables.size()]);
  }

  private List<Variable> getInVariables(IUserDialog dialog, IRdMethodDesc startMethod) {
    List<Variable> variables = new ArrayList<Variable>();
    // Order of the list: the dialog variable first (ULC dialogs only), then the start method's
    // result variables, then the base class variables.
    if (UlcDialogUtil.isUlcDialog(dialog)) {
      DataWrapperUtils.addRichDialogVariable(variables, (IRichDialog) dialog);
    }
    if (startMethod != null) {
      RdMethodDescUtil.addResultVariables(variables, getIvyScriptClassRepository(), startMethod);
    }
    // This must call the base class method directly. The override in this class calls
    // getInVariables, so calling it here would recurse without end.
    super.addInVariables(variables);
    return variables;
  }

  @Override
  public String getAspectActionTable() {
    return Aspects.RESPONSE_MAPPING_ACTION;
  }

  @Override
  protected String getCodeAspect() {
    return Aspects.RESPONSE_ACTION_CODE;
  }

  @Override
  public String getAspectOutDecl() {
    return Aspects.RESPONSE_ACTION_DECL;
  }

  @Override
  protected void addInVariables(List<Variable> variables) {
    IUserDialog userDialog = findUserDialog(richDialogInfo.getRichDialogId());
    if (userDialog != null) {
      // A null start method is accepted, because getInVariables then skips the result variables.
      IRdMethodDesc startMethod = userDialog.getStartMethod(richDialogInfo.getStartMethod());
      variables.addAll(getInVariables(userDialog, startMethod));
    }
    else {
      super.addInVariables(variables);
    }
  }

  private IUserDialog findUserDialog(String userDialogId) {
    try {
      return getIvyProject().getProjectUserDialogManager().findUserDialog(userDialogId);
    }
    catch (ResourceDataModelException ex) {
      return null;
    }
  }
}
