/*
 * Wraps a rich dialog event start element: new elements are named with the "UD_Event_Start"
 * prefix, and its action info gives both the in and out variable descriptions the element's own
 * data type. The event info is built by the base class constructor through createProcessStartInfo,
 * so getEventInfo and getProcessStartInfo return the same object. On clean-up the events are
 * unmapped before the base clean-up runs.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.datawrapper.internal.ActionInfo;
import ch.veltavan.ivy.datawrapper.internal.DatawrapperHelper;
import ch.veltavan.ivy.datawrapper.internal.RichDialogEventStartInfo;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.dialog.rich.RichDialogEventStart;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.List;
import java.util.Map;

@SuppressWarnings("restriction")
public class DataWrapperRichDialogEventStart extends DataWrapperRichDialogProcessStart<RichDialogEventStart> {
  /**
   * Assigned while the superclass constructor runs, through createProcessStartInfo; the field has
   * no initializer, so adding one here would overwrite that value once this class's fields are
   * initialized.
   */
  private IRichDialogEventInfo fEventStartInfo;

  public DataWrapperRichDialogEventStart(ZObject _zObject, IIvyProject ivyProject) {
    super(_zObject, ivyProject);
  }

  @Override
  protected ActionInfo createActionInfo() {
    return new RichDialogEventStartActionInfo(this);
  }

  @Override
  protected IProcessStartInfo createProcessStartInfo() {
    fEventStartInfo = new RichDialogEventStartInfo(this, getNameInfoExtended());
    return fEventStartInfo;
  }

  public IRichDialogEventInfo getEventInfo() {
    return fEventStartInfo;
  }

  @Override
  protected String getDefaultNamePraefix() {
    return "UD_Event_Start";
  }

  @Override
  public void cleanUpElement(IProcessConfigurator configurator) {
    getEventInfo().unmapEvents(null);
    super.cleanUpElement(configurator);
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap) {
    // The summary holds only the action code under "Code".
    infoMap.put("Code", getActionInfo().getCode());
  }

  private static class RichDialogEventStartActionInfo extends ActionInfo {

    public RichDialogEventStartActionInfo(DataWrapperRichDialogEventStart dw) {
      super(dw);
    }

    @Override
    protected void addInVariables(List<Variable> variables) {
      super.addInVariables(variables);
      // After the base class adds the variables, the variable named after the in process variable
      // is switched to the CALLEE help context.
      DataWrapperUtils.changeHelpContextOfVariable(variables, IvyScriptProcessVariables.IN.getVariableName(),
          IvyScriptProcessVariableHelp.HelpContext.CALLEE);
    }

    @Override
    protected void addInVariablesDescriptions(List<VariableDesc> inputTypes) {
      // Does not call the base method, so the in description list gets only the in variable, typed
      // with the element's own data type.
      addDataVariableDesc(inputTypes, IvyScriptProcessVariables.IN);
    }

    @Override
    protected void addOutVariableDescriptions(List<VariableDesc> outputTypes) {
      addDataVariableDesc(outputTypes, IvyScriptProcessVariables.OUT);
    }

    private void addDataVariableDesc(List<VariableDesc> variableTypes, IvyScriptProcessVariables processVariable) {
      // The type comes from DatawrapperHelper.getType with a null third argument; the contains
      // check, which relies on VariableDesc equality, stops a repeated call from adding a second
      // equal entry.
      VariableDesc variable = new VariableDesc(processVariable.getVariableName(), DatawrapperHelper.getType(
              getZObject(), getZFacade(), null)
              .getName());
      if (!variableTypes.contains(variable)) {
        variableTypes.add(variable);
      }
    }

  }
}
