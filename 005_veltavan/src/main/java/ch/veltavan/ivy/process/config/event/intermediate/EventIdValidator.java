/*
 * Checks that an intermediate event has an event ID and that the ID is a valid script expression.
 * Errors go to the context's result under the "eventId" path.
 */
package ch.veltavan.ivy.process.config.event.intermediate;

import ch.veltavan.ivy.datawrapper.validation.IvyScriptInscriptionValidator;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

public class EventIdValidator
{

  private final EventIdConfigurator configurator;
  private final ProcessValidationContext ctx;

  public EventIdValidator(EventIdConfigurator configurator, ProcessValidationContext ctx)
  {
    this.configurator = configurator;
    this.ctx = ctx;
  }

  public void validate()
  {
    this.validateId();
  }

  public void validateId()
  {
    IvyScriptExpression eventId = this.configurator.getElement().getEventId();
    // An empty ID is reported once and the method returns at once, so the script validator never
    // runs on an empty expression.
    if (eventId.isEmpty())
    {
      ProjectValidatorResult.Message msg = ProjectValidatorResult.Message.error("eventId")
              .text("The intermediate event has no Event ID.");
      this.ctx.result().add(msg);
      return;
    }

    // The raw expression is checked against the configurator's script model with no required
    // return type, unlike the expiry duration.
    new IvyScriptInscriptionValidator(this.ctx, this.configurator.scriptModel)
            .withJson(ProjectValidatorResult.Path.of("eventId"))
            .withValidationText("Event id: {0}")
            .validateExpression(eventId.getRawExpression());
  }
}
