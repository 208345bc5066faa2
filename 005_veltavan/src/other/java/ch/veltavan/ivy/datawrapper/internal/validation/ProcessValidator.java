/*
 * Project validator for processes, with three entry points: all processes of a project, one
 * process, or one element of a process. Each entry point creates a private Validator in
 * try-with-resources. The Validator owns a script engine provider that is closed afterwards, and a
 * ProcessValidationContext that collects every message. A full run per process sets the result
 * file first and then runs the id, format version, override and error code checks. Next comes the
 * process configuration check, and per element validation runs only if that check added nothing.
 * Lombok's SneakyThrows lets checked exceptions such as ResourceDataModelException pass through
 * methods that do not declare them.
 */
package ch.veltavan.ivy.datawrapper.internal.validation;

import ch.veltavan.ivy.java.IvyScriptEngineProvider;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.config.element.process.ProcessDataTypeValidator;
import ch.veltavan.ivy.process.config.element.process.RootProcessElementConfigurator;
import ch.veltavan.ivy.process.config.element.process.soap.WebServiceProcessElementConfigurator;
import ch.veltavan.ivy.process.config.element.process.soap.WebserviceProcessValidator;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.process.model.WebserviceProcess;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.process.rdm.impl.ProcessRdm;
import ch.veltavan.ivy.process.schema.ProcessVersion;
import ch.veltavan.ivy.process.validate.ElementValidatorFactory;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.process.validate.UiElementValidator;
import ch.veltavan.ivy.project.validation.ProjectValidator;
import ch.veltavan.ivy.project.validation.ProjectValidatorContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message;

import java.util.List;

import lombok.SneakyThrows;

public class ProcessValidator implements ProjectValidator<IProcess>
{
  public static final String VERSION_ATTRIBUTE = "version";

  @Override
  public String id()
  {
    return "process";
  }

  @Override
  @SneakyThrows
  public ProjectValidatorResult validate(ProjectValidatorContext ctx)
  {
    // The engine provider is closed even when validation throws.
    try (Validator validator = new Validator(ctx))
    {
      return validator.validate();
    }
  }
  
  @Override
  @SneakyThrows
  public ProjectValidatorResult validate(ProjectValidatorContext ctx, IProcess data)
  {
    try(var validator = new Validator(ctx))
    {
      return validator.validate(data);
    }
  }
  
  @SneakyThrows
  public ProjectValidatorResult validate(ProjectValidatorContext ctx, IProcess data, BaseElement element)
  {
    try(var validator = new Validator(ctx))
    {
      return validator.validate(data, element);
    }
  }
  
  private static class Validator implements AutoCloseable {
    private final ProcessValidationContext ctx;
    private final IvyScriptEngineProvider scriptEngineProvider;

    private Validator(ProjectValidatorContext ctx) {
      // Maven builds build the engine from the context's Java index; other builds use the project
      // alone.
      if (ctx.isMaven()) {
        scriptEngineProvider = IvyScriptEngineProvider.forMaven(ctx.javaIndex(), ctx.project());
      } else {
        scriptEngineProvider = IvyScriptEngineProvider.forStandard(ctx.project());
      }
      // Every message from the helper validators lands in this one fresh result.
      this.ctx = new ProcessValidationContext(ctx, ProjectValidatorResult.create(), scriptEngineProvider.get());
    }
    
    @Override
    public void close() {
      scriptEngineProvider.close();
    }
    
    private ProjectValidatorResult validate() {
      // Validates every process data model of the project into the same result and returns it
      // once.
      IProjectProcessManager.of(ctx.context().project()).getDataModels().forEach(this::validateRdm);
      return ctx.result().toResult();
    }

    private ProjectValidatorResult validate(IProcess processConfig) {
      validateRdm(processConfig);
      return ctx.result().toResult();
    }
    
    private ProjectValidatorResult validate(IProcess processConfig, BaseElement element) {
      validateRdm(processConfig, element);
      return ctx.result().toResult();
    }

    @SneakyThrows
    private void validateRdm(IProcess rdm) {
      // Sets the result's file before any check, so later messages created without a file are
      // added while this process is the current one.
      ctx.result().file(rdm.resource().uri());
      validateProcessId(rdm);
      validateFormatVersion(rdm);
      new ProcessOverrideValidator(rdm, ctx).validate();
      new ErrorCodeValidator(rdm.getModel(), ctx).validate();
      // A process with configuration problems skips element checks, which would likely just add
      // follow-up errors.
      boolean processHasProblems = validateProcessConfig(rdm.getModel());
      if (!processHasProblems) {
        List<NodeElement> processElements = rdm.getModel().search().type(NodeElement.class).findDeep();
        for (NodeElement processElement : processElements) {
          // The boolean result is not needed here; prefixing the pid is what matters.
          new ProcessElementValidator(processElement).validateElement(ctx);
        }
      }
    }
    
    private void validateFormatVersion(IProcess process)
    {
      // Assumes every IProcess given here is a ProcessRdm; any other implementation fails with
      // ClassCastException.
      JsonVersion format = ((ProcessRdm)process).getJsonVersion();
      if (!ProcessVersion.LATEST.equals(format))
      {
        var msg = Message.warn()
          .file(process.resource().uri())
          .text("Process version does not match designer: expecting "
            + "'" + ProcessVersion.LATEST + "' but is '" + format + "'");
        ctx.result().add(msg);        
      }
    }

    /**
     * Fewer than two hits means the identifier is unique. Otherwise one error is added for each
     * other process sharing it; example: three processes with one id give this process two errors.
     */
    private void validateProcessId(IProcess process)
    {
      var processesWithSameId = IProjectProcessManager.of(ctx.context().project())
        .findAllProcesses(process.getIdentifier());
      if (processesWithSameId.size() < 2)
      {
        return;
      }
      for (IProcess processWithSameId : processesWithSameId)
      {
        if (!processWithSameId.equals(process))
        {
          var msg = Message.error()
            .file(process.resource().uri())
            .text("This process and '" + processWithSameId.resource().path()
              + "' do have the same process identifier '" + process.getIdentifier() + "'.");
          ctx.result().add(msg);
        }
      }
    }

    /**
     * Returns true when the check added messages; the snapshot taken before it is compared with
     * the one taken after.
     */
    private boolean validateProcessConfig(Process process)
    {
      int existing = ctx.result().snapshot();
      if (process instanceof WebserviceProcess)
      {
        // Web service processes get their own configurator and validator; every other process gets
        // its data type checked.
        WebServiceProcessElementConfigurator config = new WebServiceProcessElementConfigurator((WebserviceProcess)process, ctx.toElementConfiguratorContext());
        new WebserviceProcessValidator(config, ctx).validate();        
      }
      else
      {
        RootProcessElementConfigurator config = new RootProcessElementConfigurator(process, ctx.toElementConfiguratorContext());
        new ProcessDataTypeValidator(config.toDataTypeConfigurator(), ctx).validate();
      }
      if (existing < ctx.result().snapshot())
      {
        return true;
      }
      return false;
    }

    /**
     * Checks a single element without the id, version, override or error code checks. Messages are
     * not prefixed with a pid here.
     */
    public void validateRdm(IProcess rdm, BaseElement element)
    {
      ctx.result().file(rdm.resource().uri());
      if (element instanceof Process)
      {
        // The process element itself stands for the process configuration, so its data type or web
        // service settings are checked.
        validateProcessConfig(rdm.getModel());
      }
      else
      {
        validateElement(element);
      }
    }

    private void validateElement(BaseElement element)
    {
      var validator = ElementValidatorFactory.validator(element, ctx);
      if (validator == null)
      {
        return;
      }
      validator.validate(ctx);
      // UI validators also run their UI checks, which the full run in ProcessElementValidator does
      // not call.
      if (validator instanceof UiElementValidator uiValidator)
      {
        uiValidator.validateUi(ctx);
      }
    }
  }
}
