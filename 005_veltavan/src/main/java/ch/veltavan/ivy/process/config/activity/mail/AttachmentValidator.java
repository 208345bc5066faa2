/*
 * Checks each attachment expression of a mail element and adds any problems to the shared
 * validation context. validate() walks the attachment list and builds a fresh
 * IvyScriptInscriptionValidator for each entry. Each validator uses the configurator's script
 * model and is tagged with a JSON path made of "attachments" plus the entry's index.
 */
package ch.veltavan.ivy.process.config.activity.mail;

import ch.veltavan.ivy.datawrapper.validation.IvyScriptInscriptionValidator;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

import java.util.List;

public class AttachmentValidator
{
  /**
   * Root of every attachment path; validate() appends the entry index to it.
   */
  private static final ProjectValidatorResult.Path PATH = ProjectValidatorResult.Path.of("attachments");
  private final EmailConfigurator configurator;
  private final ProcessValidationContext ctx;

  public AttachmentValidator(EmailConfigurator configurator, ProcessValidationContext ctx)
  {
    this.configurator = configurator;
    this.ctx = ctx;
  }

  public void validate()
  {
    List<IvyScriptExpression> attachments = configurator.processElement.getAttachments().asList();
    for (int i = 0; i < attachments.size(); i++)
    {
      // The label is 1-based while the path index is 0-based: the third entry reads "attachment 3"
      // in the message but gets PATH.add(2).
      validate("attachment " + (i+1), i, attachments.get(i));
    }
  }

  private void validate(String what, int where, IvyScriptExpression attach)
  {
    new IvyScriptInscriptionValidator(ctx, configurator.scriptModel)
      .withValidationText("Mail "+ what + ": {0}")
      .withJson(PATH.add(where))
      .validateExpression(attach);
  }

}
