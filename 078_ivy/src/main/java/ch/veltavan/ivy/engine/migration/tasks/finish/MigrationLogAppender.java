/*
 * Log4j 1 appender that forwards each event's rendered message to the migration context's log.
 * INFO and lower levels go to info, anything up to WARN goes to warn, and everything higher goes
 * to error. It needs no layout and holds nothing to close.
 */
package ch.veltavan.ivy.engine.migration.tasks.finish;

import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationLog;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

public class MigrationLogAppender extends AppenderSkeleton {
  private final MigrationContext ctx;

  public MigrationLogAppender(MigrationContext ctx) {
    this.ctx = ctx;
  }

  @Override
  protected void append(LoggingEvent event) {
    var log = ctx.log();
    int level = event.getLevel().toInt();
    var message = event.getRenderedMessage();
    // Log4j level ints grow with severity, so DEBUG and TRACE also end up as info here.
    if (level <= org.apache.log4j.Level.INFO_INT) {
      log.info(message);
    } else if (level <= org.apache.log4j.Level.WARN_INT) {
      log.warn(message);
    } else {
      // The event's throwable is not passed on; error gets only the message.
      log.error(message, null);
    }
  }

  @Override
  public void close() {}

  @Override
  public boolean requiresLayout() {
    return false;
  }
}
