/*
 * Exposes a user task element: task and case configuration, the target user dialog with its start
 * method, request and response mappings, and exception settings derived from the task
 * configuration. Each part lives in ZObject aspects and is converted on every get and set.
 * getExceptionConfigs builds on getTaskConfig, so it reflects the TASK_DATA aspect at the time of
 * the call.
 */
package ch.veltavan.ivy.process.acl.element.activity;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.value.TaskConverter;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.acl.element.event.start.value.CallSignatureRefConverter;
import ch.veltavan.ivy.process.acl.element.value.MappingsConverter;
import ch.veltavan.ivy.process.acl.value.CaseConfigConverter;
import ch.veltavan.ivy.process.acl.value.TaskConfigConverter;
import ch.veltavan.ivy.process.model.element.activity.UserTask;
import ch.veltavan.ivy.process.model.element.activity.value.CallSignatureRef;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogId;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;
import ch.veltavan.ivy.process.model.element.value.CaseConfig;
import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;
import ch.veltavan.ivy.process.model.value.MappingCode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UserTaskZ extends ProcessElementZ implements UserTask
{
  /**
   * Passed with the TASK_DATA string to createForSingleTask on each read; writing takes no
   * identifier.
   */
  private static final TaskIdentifier TASK_IDENTIFIER = TaskIdentifier.TASK_A;

  public UserTaskZ(ZObject legacyZObject)
  {
    super(legacyZObject);
  }

  @Override
  public TaskConfig getTaskConfig()
  { 
    // Reading parses the raw TASK_DATA string through TaskConverter, while writing goes through
    // TaskConfigConverter.
    return new TaskConverter().createForSingleTask(findAspect(Aspects.TASK_DATA), TASK_IDENTIFIER); 
  }

  @Override
  public void setTaskConfig(TaskConfig taskConfig)
  {
    // The whole task configuration goes into the single TASK_DATA aspect.
    setAspect(Aspects.TASK_DATA, TaskConfigConverter.toAspect(taskConfig));
  }

  @Override
  public CaseConfig getCaseConfig()
  { 
    // Reading parses the raw CASE_DATA string, and writing writes it, through
    // CaseConfigConverter.
    return CaseConfigConverter.toConfig(findAspect(Aspects.CASE_DATA)); 
  }

  @Override
  public void setCaseConfig(CaseConfig newConfig)
  {
    // Replaces the whole CASE_DATA aspect with the converted configuration.
    setAspect(Aspects.CASE_DATA, CaseConfigConverter.toAspect(newConfig));
  }

  @Override
  public UserDialogStart getTargetDialog()
  {
    // Builds the dialog id from its raw string and parses the start method separately from
    // USER_DIALOG_START; both then go into one UserDialogStart.
    UserDialogId id = UserDialogId.create(findAspect(Aspects.USER_DIALOG_ID));
    CallSignatureRef startMethod = CallSignatureRefConverter.fromString(
            findAspect(Aspects.USER_DIALOG_START));
    return new UserDialogStart(id, startMethod);
  }

  @Override
  public void setTargetDialog(UserDialogStart target)
  {
    // Writes the raw id string, the form getTargetDialog hands to UserDialogId.create, and the
    // start method in the string form CallSignatureRefConverter parses back.
    setAspect(Aspects.USER_DIALOG_ID, target.getId().getRawId());
    setAspect(Aspects.USER_DIALOG_START, CallSignatureRefConverter.toString(target.getStartMethod()));
  }

  @Override
  public MappingCode getParameters()
  { 
    // Parameters are the request mapping table, parsed as an action-table script, plus the request
    // code.
    return new MappingCode(
            MappingsConverter.fromActionTableScript(findAspect(Aspects.REQUEST_MAPPING_ACTION)),
            findAspect(Aspects.REQUEST_ACTION_CODE)); 
  }

  @Override
  public void setParameters(MappingCode mappingCode)
  {
    // Writes the request table and code under the keys getParameters reads.
    setAspect(Aspects.REQUEST_MAPPING_ACTION, MappingsConverter.toAspect(mappingCode.getMappings()));
    setAspect(Aspects.REQUEST_ACTION_CODE, mappingCode.getCode());
  }

  @Override
  public MappingCode getOutput()
  { 
    // Output is built from the response pair of aspects, separate from the request pair.
    return new MappingCode(
            MappingsConverter.fromActionTableScript(findAspect(Aspects.RESPONSE_MAPPING_ACTION)),
            findAspect(Aspects.RESPONSE_ACTION_CODE)); 
  }

  @Override
  public void setOutput(MappingCode actionScript)
  {
    // Writes the response table and code under the keys getOutput reads.
    setAspect(Aspects.RESPONSE_MAPPING_ACTION, MappingsConverter.toAspect(actionScript.getMappings()));
    setAspect(Aspects.RESPONSE_ACTION_CODE, actionScript.getCode());
  }

  @Override
  public List<ExceptionConfig> getExceptionConfigs()
  {
    TaskConfig taskConfig = getTaskConfig();
    // A null task config yields an empty list rather than a list holding null.
    if (taskConfig == null)
    {
      return Collections.emptyList();
    }
    // Otherwise the list has exactly one entry, the task's expiry exception. Arrays.asList gives a
    // fixed-size list and emptyList cannot be modified, so callers cannot add entries to either
    // result.
    return Arrays.asList(getTaskConfig().expiryException());
  }
  
}
