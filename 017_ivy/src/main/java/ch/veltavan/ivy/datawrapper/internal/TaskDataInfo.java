/*
 * Task data of a node under the fixed identifier "TaskTriggered". The constructor parses the task
 * data aspect into a Properties object, wraps it together with the identifier, and builds custom
 * field info. That info uses the prefix "<task id>." and a provider that supplies the "param"
 * variable. getProperties hands out the live Properties, and edits reach the aspect only when
 * saveProperties serializes them back.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.datawrapper.ICustomFieldsInfo;
import ch.veltavan.ivy.datawrapper.IParameterVariablesProvider;
import ch.veltavan.ivy.datawrapper.ITaskDataInfo;
import ch.veltavan.ivy.datawrapper.ITaskInfo;
import ch.veltavan.ivy.datawrapper.TaskInfoWrapper;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.util.PropertiesUtil;

import java.text.MessageFormat;
import java.util.List;
import java.util.Properties;

/**
 * Doubles as its own task info: getTaskInfo returns this.
 */
@SuppressWarnings("deprecation")
public class TaskDataInfo extends ActionBaseInfo implements ITaskDataInfo
{

  private static final String PARAM = IvyScriptProcessVariables.PARAM.getVariableName();
  private String fTaskIdentifier;
  private ICustomFieldsInfo fCustomFieldsInfo;
  private TaskInfoWrapper fTaskInfoWrapper;
  private Properties fTaskData;


  /**
   * Creates an instance of a TaskDataInfo
   * @param dataWrapper the wrapped node
   */
  public TaskDataInfo(DataWrapperNode<?> dataWrapper)
  {
    super(dataWrapper);
    fTaskIdentifier = "TaskTriggered";
    // Must run before the wrapper is built, because fTaskData is null until the aspect has been
    // parsed.
    readTaskProperties();
    fTaskInfoWrapper = new TaskInfoWrapper(fTaskIdentifier, fTaskData);
    fCustomFieldsInfo = new LegacyCustomFieldsInfo(dataWrapper, this, fTaskInfoWrapper.getTaskId() + ".",
            new IParameterVariablesProvider()
    {
      @Override
      public void addInVariables(List<Variable> variables)
      {
        // When no input parameter declaration is stored, a default declaration is built around the
        // "param" variable name. It is parsed into an IvyScript class that becomes the type of
        // "param", using callee help context.
        String defaultParamDecl = MessageFormat.format("<> {0};", PARAM);
        String paramDecl = getText(Aspects.INPUT_PARAMETER_DECL, defaultParamDecl);
        IIvyClass<?> paramType = DatawrapperHelper.tupleDeclarationToIvyClass(paramDecl, getIvyScriptClassRepository());
        variables.add(IvyScriptProcessVariables.PARAM.getVariable(paramType, IvyScriptProcessVariableHelp.HelpContext.CALLEE));
      }
    });
  }

  private void readTaskProperties()
  {
    fTaskData = PropertiesUtil.createProperties(getText(Aspects.TASK_DATA, ""));
  }

  @Override
  public ICustomFieldsInfo getCustomFieldsInfo()
  {
    return fCustomFieldsInfo;
  }

  public void updateElement(IProcessConfigurator configurator)
  {
  }

  @Override
  public boolean updateOutDecl()
  {
    // Reports that no output declaration was changed.
    return false;
  }

  public String getTaskIdentifier()
  {
    return fTaskIdentifier;
  }

  @Override
  public String toString()
  {
    // "TaskTriggered" has no dot and is returned whole; an identifier such as "A.b" would give
    // "A".
    int dotPos = fTaskIdentifier.indexOf('.');
    return dotPos < 0 ? fTaskIdentifier : fTaskIdentifier.substring(0, dotPos);
  }

  public Properties getProperties()
  {
    return fTaskData;
  }

  public void saveProperties()
  {
    // Writes the in-memory Properties back to the task data aspect, replacing its text; edits made
    // through getProperties persist only after this call.
    this.setText(Aspects.TASK_DATA, PropertiesUtil.toString(fTaskData, true));
  }

  public TaskInfoWrapper getTaskInfoWrapper()
  {
    return fTaskInfoWrapper;
  }

  @Override
  protected void addInVariables(List<Variable> variables)
  {
    String defaultParamDecl = MessageFormat.format("<> {0};", PARAM);
    String paramDecl = getText(Aspects.INPUT_PARAMETER_DECL, defaultParamDecl);
    IIvyClass<?> paramType = DatawrapperHelper.tupleDeclarationToIvyClass(paramDecl, getIvyScriptClassRepository());
    variables.add(IvyScriptProcessVariables.PARAM.getVariable(paramType, IvyScriptProcessVariableHelp.HelpContext.CALLEE));
  }

  @Override
  public ITaskInfo getTaskInfo()
  {
    return this;
  }

  @Override
  public boolean representsAspect(String aspect)
  {
    // Claims the task data aspect and nothing else.
    return Aspects.TASK_DATA.equals(aspect);
  }

}
