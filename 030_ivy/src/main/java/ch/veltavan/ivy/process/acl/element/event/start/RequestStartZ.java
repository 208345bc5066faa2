/*
 * Adapts a request start element held in a legacy ZObject to the RequestStart model, translating
 * each property to and from one or more aspects. Simple flags are stored as boolean strings.
 * Structured values go through the signature, task, case, mapping, custom-field and permission
 * converters. Only input parameters exist, so the signature reads and writes just the input
 * declaration and info. Task persistence depends on the stored permissions, which ties
 * setTaskOnCreationPersistent to setRequiredPermissions.
 */
package ch.veltavan.ivy.process.acl.element.event.start;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.value.TaskConverter;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.acl.element.event.start.value.AccessPermissionsConverter;
import ch.veltavan.ivy.process.acl.element.event.start.value.CallSignatureConverter;
import ch.veltavan.ivy.process.acl.element.event.start.value.StartCustomFieldConverter;
import ch.veltavan.ivy.process.acl.element.value.MappingsConverter;
import ch.veltavan.ivy.process.acl.value.CaseConfigConverter;
import ch.veltavan.ivy.process.acl.value.TaskConfigConverter;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.element.event.start.value.Request;
import ch.veltavan.ivy.process.model.element.event.start.value.StartAccessPermissions;
import ch.veltavan.ivy.process.model.element.value.CaseConfig;
import ch.veltavan.ivy.process.model.element.value.task.CategoryPath;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;
import ch.veltavan.ivy.process.model.value.MappingCode;
import ch.veltavan.ivy.process.model.value.Tags;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;

public class RequestStartZ extends ProcessElementZ implements RequestStart
{
  /**
   * This identifier is handed to the task converter, because the task aspect is read as a single
   * task.
   */
  private static final TaskIdentifier TASK_IDENTIFIER = new TaskIdentifier("TaskTriggered");

  public RequestStartZ(ZObject object)
  {
    super(object);
  }

  @Override
  public boolean isTriggerable()
  {
    // Boolean.valueOf gives true only for "true" in any letter case; an absent or other value
    // means not triggerable.
    return Boolean.valueOf(findAspect(Aspects.TRIGGER_ENABLED));
  }

  @Override
  public void setTriggerable(boolean triggerable)
  {
    setAspect(Aspects.TRIGGER_ENABLED, Boolean.toString(triggerable));
  }

  @Override
  public CallSignature getSignature()
  {
    // There is no output side: a null declaration and an empty info are passed for the result
    // parameters.
    return CallSignatureConverter.createFromLegacyAspects(
            findAspect(Aspects.CALL_SIGNATURE),
            findAspect(Aspects.INPUT_PARAMETER_DECL),
            findAspect(Aspects.INPUT_PARAMETER_INFO),
            null, "");
  }

  @Override
  public void setSignature(CallSignature signature)
  {
    // Only the signature and input aspects are written; output aspects are not touched.
    setAspect(Aspects.CALL_SIGNATURE, CallSignatureConverter.toLegacySignatureAspectStrict(signature));

    String tupleName = IvyScriptProcessVariables.PARAM.getVariableName();
    setAspect(Aspects.INPUT_PARAMETER_DECL, CallSignatureConverter.toInputTupleAspect(signature, tupleName));
    setAspect(Aspects.INPUT_PARAMETER_INFO, CallSignatureConverter.toInputInfoAspect(signature));
  }

  @Override
  public TaskConfig getTaskConfig()
  {
    String rawTaskProperties = findAspect(Aspects.TASK_DATA);
    // Reading uses a new TaskConverter with the fixed identifier, while setTaskConfig writes
    // through TaskConfigConverter.
    return new TaskConverter().createForSingleTask(rawTaskProperties, TASK_IDENTIFIER);
  }
  
  @Override
  public void setTaskConfig(TaskConfig taskConfig)
  {
    setAspect(Aspects.TASK_DATA, TaskConfigConverter.toAspect(taskConfig));
  }

  @Override
  public CaseConfig getCaseConfig()
  {
    return CaseConfigConverter.toConfig(findAspect(Aspects.CASE_DATA));
  }

  @Override
  public void setCaseConfig(CaseConfig newConfig)
  {
    setAspect(Aspects.CASE_DATA, CaseConfigConverter.toAspect(newConfig));
  }

  @Override
  public MappingCode getParameterMappings()
  {
    // The mapping code shares the ACTION_CODE aspect, while the table has its own input-parameter
    // aspect.
    return new MappingCode(MappingsConverter.fromActionTableScript(findAspect(Aspects.INPUT_PARAMETER_TABLE)), findAspect(Aspects.ACTION_CODE));
  }

  @Override
  public void setParameterMappings(MappingCode inMappings)
  {
    setAspect(Aspects.INPUT_PARAMETER_TABLE, MappingsConverter.toAspect(inMappings.getMappings()));
    setAspect(Aspects.ACTION_CODE, inMappings.getCode());
  }

  @Override
  public boolean isTaskOnCreationPersistent()
  {
    return Boolean.valueOf(findAspect(Aspects.PERSIST));
  }

  @Override
  public void setTaskOnCreationPersistent(boolean persist)
  {
    // Persisting a task on creation needs non-anonymous permissions, which are read from the
    // stored aspects. Permissions must therefore be set before persist is set to true, or
    // IllegalStateException is thrown. Passing false is always accepted.
    if (persist && getRequiredPermissions().anonymous())
    {
      throw new IllegalStateException("Task can only be made persistent on creation if '"
              + StartAccessPermissions.class.getSimpleName()+"' allows onlyWorkflowUsers.");
    }
    setAspect(Aspects.PERSIST, Boolean.toString(persist));
  }

  @Override
  public Request getRequest()
  {
    // An empty aspect means visible: "" gives true, "false" gives false, and "TRUE" gives true
    // because parseBoolean ignores case.
    String showInStartList = findAspect(Aspects.SHOW_IN_START_LIST);
    return new Request(
            Boolean.valueOf(findAspect(Aspects.REQUEST_ENABLED)),
            findAspect(Aspects.RequestStart.START_NAME), 
            findAspect(Aspects.RequestStart.DESCRIPTION),
            new CategoryPath(findAspect(Aspects.RequestStart.CATEGORY_PATH)),
            new StartCustomFieldConverter(findAspect(Aspects.RequestStart.CUSTOM_FIELDS)).toList(),
            showInStartList.isEmpty() || Boolean.parseBoolean(showInStartList));
  }  
  
  @Override
  public void setRequest(Request request)
  {
    // A null request fails here, before any aspect is changed.
    API.checkParameterNotNull(request, "request");    
    setAspect(Aspects.REQUEST_ENABLED, Boolean.toString(request.isHttpRequestable()));
    setAspect(Aspects.RequestStart.START_NAME, request.name());
    setAspect(Aspects.RequestStart.DESCRIPTION, request.description());
    setAspect(Aspects.RequestStart.CATEGORY_PATH, request.category().getRawPath());
    // Custom fields are serialised into one raw aspect value by the same converter type that
    // parses them in getRequest.
    StartCustomFieldConverter fields = new StartCustomFieldConverter(request.customFields());
    setAspect(Aspects.RequestStart.CUSTOM_FIELDS, fields.toRawValue());
    setAspect(Aspects.SHOW_IN_START_LIST, Boolean.toString(request.isVisibleOnStartList()));
  }

  @Override
  public StartAccessPermissions getRequiredPermissions()
  {
    // These are the same three aspects used by the other start elements;
    // setTaskOnCreationPersistent reads them to check for anonymous access.
    return AccessPermissionsConverter.createFromStartAspects(
            findAspect(Aspects.RESPONSIBILITY),
            findAspect(Aspects.WF_USER),
            findAspect(Aspects.ROLE_EXCEPTION)
    );
  }

  @Override
  public void setRequiredPermissions(StartAccessPermissions permissions)
  {
    setAspect(Aspects.RESPONSIBILITY, AccessPermissionsConverter.toRoleAspect(permissions));
    setAspect(Aspects.WF_USER, AccessPermissionsConverter.toWfUserAspect(permissions));
    setAspect(Aspects.ROLE_EXCEPTION, AccessPermissionsConverter.toRoleException(permissions));
  }
  
  @Override
  public Tags getPredefinedTags()
  {
    // These tags are fixed and do not depend on the stored aspects.
    return Tags.EMPTY
            .add("deprecated")
            .add("demo");
  }
}
