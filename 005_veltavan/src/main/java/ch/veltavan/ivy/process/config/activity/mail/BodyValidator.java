/*
 * Validates the scripts embedded in a mail element's message body and requires each of them to
 * return a String. The body macro goes to an IvyScriptInscriptionValidator built on the
 * configurator's shared script model, and its findings are added to the given context.
 */
package ch.veltavan.ivy.process.config.activity.mail;

import ch.veltavan.ivy.datawrapper.validation.IvyScriptInscriptionValidator;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

public class BodyValidator
{
  private final EmailConfigurator configurator;
  private final ProcessValidationContext ctx;

  public BodyValidator(EmailConfigurator configurator, ProcessValidationContext ctx)
  {
    this.configurator = configurator;
    this.ctx = ctx;
  }

  public void validate()
  {
    validate("message", configurator.processElement.getMessage().body());
  }

  private void validate(String what, MacroExpression macro)
  {
    // The label "message" also serves as the JSON path root, matching the key the configurator
    // registers its script model under.
    new IvyScriptInscriptionValidator(ctx, configurator.scriptModel)
            .withRequiredReturnType(IIvyScriptClassRepository::getStringClass)
            .withValidationText("Mail "+ what + ": {0}")
            .withJson(ProjectValidatorResult.Path.of(what))
            .validateScriptsInMacro(macro);
  }

}
