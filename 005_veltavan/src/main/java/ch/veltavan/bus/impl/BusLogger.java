/*
 * Logs, at debug level, every message delivered to it as a subscriber and the cause of every
 * publication error MBassador reports to it as its error handler.
 */
package ch.veltavan.bus.impl;

import ch.veltavan.log.Logger;

import net.engio.mbassy.bus.error.IPublicationErrorHandler;
import net.engio.mbassy.bus.error.PublicationError;
import net.engio.mbassy.listener.Handler;

public class BusLogger implements IPublicationErrorHandler {
  private static final Logger LOGGER = Logger.getPackageLogger(BusLogger.class);

  @Handler
  public void eventOccured(Object event) {
    LOGGER.debug("Event occurred: "+event);
  }

  @Override
  public void handleError(PublicationError error) {
    LOGGER.debug("Error occurred: ", error.getCause());
  }
}
