/*
 * Carries a database activity's technical-exception handler link over to its new copy: the old
 * handler target is read when the updater is built, and the returned updater later points the new
 * activity's handler at the pid the context maps that target to.
 */
package ch.veltavan.ivy.process.model.service.update.rule;

import ch.veltavan.ivy.process.model.element.activity.Database;
import ch.veltavan.ivy.process.model.service.update.ElementUpdater;
import ch.veltavan.ivy.process.model.service.update.ElementUpdaterRule;

public final class DatabaseActivityUpdater extends ElementUpdaterRule<Database> {

  public DatabaseActivityUpdater() {
    super(Database.class);
  }

  @Override
  public ElementUpdater<Database> getElementUpdater(Database oldDb) {
    var oldErrorHandler = oldDb.getTechnicalException().getTarget();
    // Without an old handler there is nothing to remap, so a no-op updater is returned.
    if (oldErrorHandler == null) {
      return (activity, context) -> {};
    }
    return (newEvent, context) -> {
      var newHandlerPid = context.getNewPid(oldErrorHandler);
      // The result of setPID only takes effect once it is stored back through
      // setTechnicalException.
      var handler = newEvent.getTechnicalException().setPID(newHandlerPid);
      newEvent.setTechnicalException(handler);
    };
  }

}
