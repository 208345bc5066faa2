/*
 * Checks a process-call element's configuration and reports findings into the validation context's
 * result. validate runs three checks in order. The first confirms that the target process is set
 * and exists. The second confirms that the chosen start exists on that process and is not
 * deprecated. The third checks the parameter mapping and code scripts against the call script
 * model. Process and start findings are attached to the processCall path, and script findings go
 * under call/map and call/code.
 */
package ch.veltavan.ivy.process.config.activity.call;

import ch.veltavan.ivy.datawrapper.validation.IvyScriptInscriptionValidator;
import ch.veltavan.ivy.process.model.element.activity.value.CallSignatureRef;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.type.TypeInfo;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

public class ProcessCallValidator
{
  private final ProcessCallConfigurator configurator;
  private final ProcessValidationContext ctx;

  /**
   * Paths attached to the messages, so each finding points at its part of the configuration.
   */
  private final Path jsonProcess = Path.of("processCall");
  private final Path jsonCall = Path.of("call");

  public ProcessCallValidator(ProcessCallConfigurator configurator, ProcessValidationContext ctx)
  {
    this.configurator = configurator;
    this.ctx = ctx;
  }

  public String getElementName()
  {
    return TypeInfo.ofElement(configurator.getElement()).elementClass().getSimpleName();    
  }

  public void validate()
  {
    validateProcess();
    validateStartMethod();
    validateParamScripts();
  }

  public void validateProcess()
  {
    ProcessCallSignature callTarget = configurator.getElement().getCallTarget();
    // An unset target is only a warning, and it stops further process checks here.
    if (callTarget.isEmpty())
    {
      Message msg = Message.warn(jsonProcess)
              .text(getElementName() + " target is not defined.");
      ctx.result().add(msg);
      return;
    }
    if (findProcess(callTarget)== null)
    {
      Message msg = Message.error(jsonProcess)
              .text(getElementName() + " target process '" + callTarget.getProcessName()+ "' not found");
      ctx.result().add(msg);
    }
  }

  public void validateStartMethod()
  {
    ProcessCallSignature callTarget = configurator.getElement().getCallTarget();
    IProcess findProcess = findProcess(callTarget);
    // Without a process there is nothing to check. validateProcess already reports the missing
    // process, so returning here avoids a second message.
    if (findProcess == null)
    {
      return;
    }
    // An empty list means no start in the process passes the configurator's filter.
    if (configurator.getCallSignatures().isEmpty())
    {
      Message msg = Message.error(jsonProcess)
              .text(getElementName() + " target is invalid. No start found on process '"+ callTarget.getProcessName()+".");
      ctx.result().add(msg);
      return;
    }
    
    // getCallSignature falls back to a signature built from the stored reference, so a start that
    // is no longer present still yields a reference to compare.
    CallSignatureRef startMethod = configurator.getCallSignature().toReference();
    if (configurator.getCallSignatures().stream().noneMatch(startMethod::equals))
    {
      Message msg = Message.error(jsonProcess)
              .text(getElementName() + " target is invalid. Start '"+startMethod+"' not found on process '"+ callTarget.getProcessName()+".");
      ctx.result().add(msg);
    }
    
    // The deprecation check still runs after a not-found error; in that case getStartMethod
    // describes the synthesised signature.
    if (configurator.getStartMethod().isDeprecated())
    {
      Message msg = Message.warn(jsonProcess)
              .text(getElementName() + " target is deprecated. Start '"+startMethod+"'  on process '"+ callTarget.getProcessName()+" is deprecated and should no longer be used.");
      ctx.result().add(msg);
    }
  }

  public void validateParamScripts()
  {
    // Both validators share the call script model, so the mappings and the code are checked
    // against the variables it exposes.
    new IvyScriptInscriptionValidator(ctx, configurator.callModel)
            .withJson(jsonCall.add("map"))
            .withValidationText("Parameter ''{1}'': {0}")
            .validateMappings(configurator.getElement().getParameters().getMappings());

    new IvyScriptInscriptionValidator(ctx, configurator.callModel)
            .withJson(jsonCall.add("code"))
            .withValidationText("Parameter code: {0}")
            .validateCode(configurator.getElement().getParameters().getCode());
  }

  private IProcess findProcess(ProcessCallSignature callTarget)
  {
    try
    {
      return IProjectProcessManager.of(configurator.project)
              .findProcessByPath(callTarget.getProcessName().getName());
    }
    catch (ResourceDataModelException ex)
    {
      // Lookup failures are treated like a missing process.
      return null;
    }
  }
}
