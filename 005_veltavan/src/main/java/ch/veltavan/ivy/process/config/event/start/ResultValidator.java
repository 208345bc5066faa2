/*
 * Checks the result side of a callable start and records each problem as an error in the
 * validation context's result. validate checks the result mappings and then the result code
 * through script inscription validators. It then checks each output parameter's name and type.
 * Unlike the input side, the signature name, length and uniqueness are not checked here.
 */
package ch.veltavan.ivy.process.config.event.start;

import ch.veltavan.ivy.datawrapper.validation.IvyScriptInscriptionValidator;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.scripting.types.IIvyClass;

public class ResultValidator
{
    protected final ResultConfigurator configurator;
    protected final ProcessValidationContext ctx;
    /**
     * Errors are placed below this path, e.g. result, params, then the output parameter name.
     */
    private static final ProjectValidatorResult.Path LOCATION = ProjectValidatorResult.Path.of("result");


    public ResultValidator(ResultConfigurator configurator, ProcessValidationContext ctx)
    {
      this.configurator = configurator;
      this.ctx = ctx;
    }

    public void validate()
    {
      var mappings = configurator.getElement().getResultMappings();
      validateMappings(mappings.getMappings());
      validateCode(mappings.getCode());
      validateSignature(configurator.signature.get());
    }

    private void validateMappings(Mappings mappings)
    {
      new IvyScriptInscriptionValidator(ctx, configurator.scriptModel)
        .withJson(LOCATION.add("map"))
        .withValidationText("Result ''{1}'': {0}")
        .validateMappings(mappings);
    }

    private void validateCode(String code)
    {
      new IvyScriptInscriptionValidator(ctx, configurator.scriptModel)
        .withJson(LOCATION.add("code"))
        .withValidationText("Result code: {0}")
        .validateCode(code);
    }

    public void validateSignature(CallSignature signature)
    {
      // An empty output list produces no errors.
      var outputParameters = signature.getOutputParameters();
      for (VariableDesc variable : outputParameters)
      {
        validateVariable(variable);
      }
    }

    protected void validateVariable(VariableDesc variable)
    {
      validateName(variable.getName());
      validateType(variable.getName(), variable.getType());
    }

    protected final void validateName(String varName)
    {
      var message = VariableResolver.validateName(varName);
      // A null message from the resolver counts as valid, as does any message that is not an
      // error.
      if (message != null && message.isError())
      {
        var msg = ProjectValidatorResult.Message.error(LOCATION.add("params", varName))
          .text("Result output parameters error: Name '" + varName + "' not valid");
        ctx.result().add(msg);
      }
    }

    protected final IIvyClass<?> validateType(String varName, QualifiedType type)
    {
      // Null from the resolver marks an unknown type; it is reported and the null is passed back
      // to the caller.
      var ivyType = VariableResolver.validateType(type, configurator.getIvyScriptClassRepository());
      if (ivyType == null)
      {
        var msg = ProjectValidatorResult.Message.error(LOCATION.add("params", varName))
          .text("Result code error: Type "+type.getRawType()+" unknown");
        ctx.result().add(msg);
      }
      return ivyType;
    }
  }
