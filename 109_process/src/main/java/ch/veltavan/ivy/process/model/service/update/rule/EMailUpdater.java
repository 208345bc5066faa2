/*
 * Re-points the technical-exception target of a copied e-mail activity to the new target, and
 * leaves it unchanged if there was none.
 */
package ch.veltavan.ivy.process.model.service.update.rule;

import ch.veltavan.ivy.process.model.element.activity.EMail;
import ch.veltavan.ivy.process.model.service.update.ElementUpdater;
import ch.veltavan.ivy.process.model.service.update.ElementUpdaterRule;
import ch.veltavan.ivy.process.model.value.PID;

/**
 * @navassoc 1 - 1 PID
 */
public final class EMailUpdater extends ElementUpdaterRule<EMail>
{
  public EMailUpdater()
  {
    super(EMail.class);
  }

  @Override
  public ElementUpdater<EMail> getElementUpdater(EMail oldMail)
  {
    PID oldError = oldMail.getTechnicalException().getTarget();
    return (newStart, context) -> {
      if (oldError != null)
      {
        // null when the target was neither copied nor found in the root process.
        PID newErrorPid = context.getNewPid(oldError);
        newStart.setTechnicalException(newStart.getTechnicalException()
                .setPID(newErrorPid));
      }
    };
  }
}
