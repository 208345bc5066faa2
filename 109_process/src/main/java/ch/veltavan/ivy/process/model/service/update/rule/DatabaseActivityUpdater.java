/*
 * Re-points the technical-exception handler of a copied database activity to the new handler.
 */
package ch.veltavan.ivy.process.model.service.update.rule;

import ch.veltavan.ivy.process.model.element.activity.Database;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.service.update.ElementUpdater;
import ch.veltavan.ivy.process.model.service.update.ElementUpdaterRule;
import ch.veltavan.ivy.process.model.value.PID;

/**
 * @navassoc 1 - 1 PID
 */
public final class DatabaseActivityUpdater extends ElementUpdaterRule<Database>
{
  public DatabaseActivityUpdater()
  {
    super(Database.class);
  }

  @Override
  public ElementUpdater<Database> getElementUpdater(Database oldDb)
  {
    PID oldErrorHandler = oldDb.getTechnicalException().getTarget();
    // Without a handler, the updater does nothing.
    if (oldErrorHandler == null)
    {
      return (newElement, context) -> {
        // no update needed
      };
    }
    return (newEvent, context) -> {
      // getNewPid returns null if the handler was not copied and is not found in the root process;
      // the config then gets a null pid.
      PID newHandlerPid = context.getNewPid(oldErrorHandler);
      IgnoreableExceptionConfig handler = newEvent.getTechnicalException().setPID(newHandlerPid);
      newEvent.setTechnicalException(handler);
    };
  }
}
