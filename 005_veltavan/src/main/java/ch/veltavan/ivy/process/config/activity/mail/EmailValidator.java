/*
 * Validates a mail element by running the header, body, attachment and exception-handler checks in
 * that order. Each check is a fresh sub-validator that shares the same configurator and validation
 * context.
 */
package ch.veltavan.ivy.process.config.activity.mail;

import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public class EmailValidator implements ElementValidator
{
  private final EmailConfigurator configurator;

  public EmailValidator(EmailConfigurator configurator)
  {
    this.configurator = configurator;
  }

  @Override
  public void validate(ProcessValidationContext ctx)
  {
    new HeaderValidator(configurator, ctx).validate();
    new BodyValidator(configurator, ctx).validate();
    new AttachmentValidator(configurator, ctx).validate();
    new MailExceptionValidator(configurator.toExceptionConfigurator(), ctx).validate();
  }

}
