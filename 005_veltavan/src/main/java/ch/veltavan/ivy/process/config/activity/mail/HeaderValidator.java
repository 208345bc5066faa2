/*
 * Validates the scripts inside each mail header field, requires each to evaluate to a String, and
 * records any findings in the validation context.
 */
package ch.veltavan.ivy.process.config.activity.mail;

import ch.veltavan.ivy.datawrapper.validation.IvyScriptInscriptionValidator;
import ch.veltavan.ivy.process.model.element.activity.value.email.Headers;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

public class HeaderValidator
{
  /**
   * Root of every header path; each field name is appended to it.
   */
  private static final ProjectValidatorResult.Path PATH = ProjectValidatorResult.Path.of("headers");
  private final EmailConfigurator configurator;
  private final ProcessValidationContext ctx;

  public HeaderValidator(EmailConfigurator configurator, ProcessValidationContext ctx)
  {
    this.configurator = configurator;
    this.ctx = ctx;
  }

  public void validate()
  {
    Headers headers = configurator.processElement.getHeaders();
    // Six fields are checked in a fixed order. Each gets its own validator so that its message
    // label and JSON path name that field, for example "Mail cc: {0}" at PATH plus "cc".
    validate("subject", headers.getSubject());
    validate("from", headers.getFrom());
    validate("replyTo", headers.getReplyTo());
    validate("to", headers.getTo());
    validate("cc", headers.getCC());
    validate("bcc", headers.getBCC());
  }

  private void validate(String what, MacroExpression macro)
  {
    // The validator is rebuilt per field because the label and path differ, while the context and
    // script model stay shared.
    new IvyScriptInscriptionValidator(ctx, configurator.scriptModel)
            .withRequiredReturnType(IIvyScriptClassRepository::getStringClass)
            .withValidationText("Mail "+ what + ": {0}")
            .withJson(PATH.add(what))
            .validateScriptsInMacro(macro);
  }

}
