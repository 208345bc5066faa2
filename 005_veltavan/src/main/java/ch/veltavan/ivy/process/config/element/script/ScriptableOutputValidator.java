/*
 * Validates the output section of a scriptable element, its mappings and its code. Each part gets
 * its own IvyScriptInscriptionValidator, bound to the configurator's script model and reporting
 * into the given context.
 */
package ch.veltavan.ivy.process.config.element.script;

import ch.veltavan.ivy.datawrapper.validation.IvyScriptInscriptionValidator;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.model.value.MappingCode;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

public class ScriptableOutputValidator {

  private final ProcessValidationContext ctx;
  private final ScriptableOutputConfigurator configurator;
  /**
   * Base path "output", which each check extends with "map" or "code" to locate its messages.
   */
  private final ProjectValidatorResult.Path out = ProjectValidatorResult.Path.of("output");

  public ScriptableOutputValidator(ScriptableOutputConfigurator configurator,
          ProcessValidationContext ctx) {
    this.configurator = configurator;
    this.ctx = ctx;
  }
  
  public void validate() {
    MappingCode output = configurator.getElement().getOutput();
    validateMappings(output.getMappings());
    // Mappings are validated before the code, and the code check runs whatever the mappings check
    // reports.
    validateCode(output.getCode());
  }

  public void validateMappings(Mappings mappings) {
    new IvyScriptInscriptionValidator(ctx, configurator.scriptModel)
            .withJson(out.add("map"))
            .withValidationText("Output ''{1}'': {0}")
            .validateMappings(mappings);
  }

  public void validateCode(String code) {
    new IvyScriptInscriptionValidator(ctx, configurator.scriptModel)
            .withJson(out.add("code"))
            .withValidationText("Output code: {0}")
            .validateCode(code);
  }
}
