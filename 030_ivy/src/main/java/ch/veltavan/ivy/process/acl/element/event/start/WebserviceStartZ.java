/*
 * Adapts a legacy ZObject, wrapped by ProcessElementZ, to the WebserviceStart model. Each getter
 * reads string aspects with findAspect and converts them into a model value. Each setter converts
 * that value back and writes it with setAspect. The call signature is spread over five aspects,
 * each mapping set over a table aspect and a code aspect, and the user-defined exception over
 * three literal keys, so each getter/setter pair must name the same keys.
 */
package ch.veltavan.ivy.process.acl.element.event.start;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.value.TaskConverter;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.acl.element.event.start.value.AccessPermissionsConverter;
import ch.veltavan.ivy.process.acl.element.event.start.value.CallSignatureConverter;
import ch.veltavan.ivy.process.acl.element.value.MappingsConverter;
import ch.veltavan.ivy.process.acl.value.CaseConfigConverter;
import ch.veltavan.ivy.process.acl.value.TaskConfigConverter;
import ch.veltavan.ivy.process.model.element.event.start.WebserviceStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.element.event.start.value.StartAccessPermissions;
import ch.veltavan.ivy.process.model.element.event.start.value.WebserviceProcessException;
import ch.veltavan.ivy.process.model.element.value.CaseConfig;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;
import ch.veltavan.ivy.process.model.value.MappingCode;
import ch.veltavan.ivy.process.model.value.Tags;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;

public class WebserviceStartZ extends ProcessElementZ implements WebserviceStart
{
  /**
   * Passed to TaskConverter as the identifier of the single task that getTaskConfig builds from
   * the TASK_DATA aspect.
   */
  private static final TaskIdentifier TASK_TRIGGERED = new TaskIdentifier("TaskTriggered");
  
  public WebserviceStartZ(ZObject legacyStart)
  {
    super(legacyStart);
  }

  @Override
  public CallSignature getSignature()
  {
    // The signature is rebuilt from five aspects: the name, the input declaration and info, and
    // the output declaration and info. setSignature writes exactly these five, so a key added on
    // one side must be added on the other.
    return CallSignatureConverter.createFromLegacyAspects(
      findAspect(Aspects.CALL_SIGNATURE),
      findAspect(Aspects.INPUT_PARAMETER_DECL),
      findAspect(Aspects.INPUT_PARAMETER_INFO),
      findAspect(Aspects.OUTPUT_PARAMETER_DECL),
      findAspect(Aspects.OUTPUT_PARAMETER_INFO));
  }

  @Override
  public void setSignature(CallSignature signature)
  {
    setAspect(Aspects.CALL_SIGNATURE, CallSignatureConverter.toLegacySignatureAspectStrict(signature));
    // The input tuple is built around the PARAM process variable name and the output tuple around
    // the RESULT name, so generated declarations refer to those variables.
    setAspect(Aspects.INPUT_PARAMETER_DECL, CallSignatureConverter.toInputTupleAspect(signature, IvyScriptProcessVariables.PARAM.getVariableName()));
    setAspect(Aspects.INPUT_PARAMETER_INFO, CallSignatureConverter.toInputInfoAspect(signature));
    setAspect(Aspects.OUTPUT_PARAMETER_DECL, CallSignatureConverter.toOutputTupleAspect(signature, IvyScriptProcessVariables.RESULT.getVariableName()));
    setAspect(Aspects.OUTPUT_PARAMETER_INFO, CallSignatureConverter.toOutputInfoAspect(signature));
  }

  @Override
  public MappingCode getParameterMappings()
  {
    // Pairs the mappings parsed from the input table aspect with the free-form code aspect;
    // setParameterMappings writes the same two keys.
    return new MappingCode(
      MappingsConverter.fromActionTableScript(
        findAspect(Aspects.INPUT_PARAMETER_TABLE)),
        findAspect(Aspects.INPUT_PARAMETER_CODE));
  }

  @Override
  public void setParameterMappings(MappingCode inMappings)
  {
    // The argument is checked before either aspect is written, so the table and code aspects are
    // updated together or not at all.
    API.checkParameterNotNull(inMappings, "inMappings");
    setAspect(Aspects.INPUT_PARAMETER_TABLE, MappingsConverter.toAspect(inMappings.getMappings()));
    setAspect(Aspects.INPUT_PARAMETER_CODE,inMappings.getCode());
  }

  @Override
  public MappingCode getResultMappings()
  {
    // Result mappings are kept in the output table and code aspects, separate from the parameter
    // mapping aspects.
    return new MappingCode(
      MappingsConverter.fromActionTableScript(findAspect(Aspects.OUTPUT_PARAMETER_TABLE)),
      findAspect(Aspects.OUTPUT_PARAMETER_CODE));
  }

  @Override
  public void setResultMappings(MappingCode mappings)
  {
    API.checkParameterNotNull(mappings, "mappings");
    setAspect(Aspects.OUTPUT_PARAMETER_TABLE, MappingsConverter.toAspect(mappings.getMappings()));
    setAspect(Aspects.OUTPUT_PARAMETER_CODE, mappings.getCode());
  }

  @Override
  public StartAccessPermissions getRequiredPermissions()
  {
    // The workflow-users flag is not read from any aspect, so every returned permission object
    // carries "true". setRequiredPermissions stores only responsibility and role exception.
    String onlyWfUsers = Boolean.TRUE.toString();
    return AccessPermissionsConverter.createFromStartAspects(
      findAspect(Aspects.RESPONSIBILITY),
      onlyWfUsers,
      findAspect(Aspects.ROLE_EXCEPTION));
  }

  @Override
  public void setRequiredPermissions(StartAccessPermissions permissions)
  {
    API.checkParameterNotNull(permissions, "permissions");
    setAspect(Aspects.RESPONSIBILITY, AccessPermissionsConverter.toRoleAspect(permissions)); 
    setAspect(Aspects.ROLE_EXCEPTION, AccessPermissionsConverter.toRoleException(permissions));
  }

  @Override
  public WebserviceProcessException getUserDefinedException()
  {
    // Boolean.parseBoolean yields false for null and for any text other than "true", ignoring
    // case, so an element without this aspect reads as not activated.
    boolean isActivated = Boolean.parseBoolean(findAspect("useUserDefinedException"));
    IvyScriptExpression condition = new IvyScriptExpression(findAspect("userDefinedExceptionCondition"));
    IvyScriptExpression message = new IvyScriptExpression(findAspect("userDefinedExceptionMessage"));
    return new WebserviceProcessException(isActivated, condition, message);
  }

  @Override
  public void setUserDefinedException(WebserviceProcessException exception)
  {
    API.checkParameterNotNull(exception, "exception");
    // String.valueOf writes "true" or "false", which parseBoolean in the getter reads back
    // unchanged.
    setAspect("useUserDefinedException", String.valueOf(exception.isActivated()));
    // Condition and message are stored as raw expression text, not evaluated here.
    setAspect("userDefinedExceptionCondition", exception.getCondition().getRawExpression());
    setAspect("userDefinedExceptionMessage", exception.getMessage().getRawExpression());
  }

  @Override
  public TaskConfig getTaskConfig()
  {
    String rawTaskProperties = findAspect(Aspects.TASK_DATA);
    // TASK_DATA is parsed as the configuration of one task identified by TASK_TRIGGERED, using a
    // fresh converter on each call.
    return new TaskConverter().createForSingleTask(rawTaskProperties, TASK_TRIGGERED);
  }

  @Override
  public void setTaskConfig(TaskConfig taskConfig)
  {
    setAspect(Aspects.TASK_DATA, TaskConfigConverter.toAspect(taskConfig));
  }

  @Override
  public CaseConfig getCaseConfig()
  {
    // CaseConfigConverter converts in both directions over the single CASE_DATA aspect.
    return CaseConfigConverter.toConfig(findAspect(Aspects.CASE_DATA));
  }

  @Override
  public void setCaseConfig(CaseConfig newConfig)
  {
    setAspect(Aspects.CASE_DATA, CaseConfigConverter.toAspect(newConfig));
  }

  @Override
  public Tags getPredefinedTags()
  {
    // The tags are fixed and do not depend on any aspect: "deprecated" and then "demo" are added
    // to the empty tag set.
    return Tags.EMPTY.add("deprecated").add("demo");
  }
}
