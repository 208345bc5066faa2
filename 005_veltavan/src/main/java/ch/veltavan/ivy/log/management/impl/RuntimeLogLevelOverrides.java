/*
 * Applies log level overrides to the running Log4j configuration and remembers, for each logger,
 * what the configuration held before its first override so that reset can restore it. Each
 * remembered entry is stamped with LoggingSetup's last load time. Entries from an earlier load
 * count as absent, and discardStale drops them. The root logger's key is the empty string, while
 * callers may pass "root" in any case. set and reset share one lock, so a snapshot, a change and a
 * restore never interleave.
 */
package ch.veltavan.ivy.log.management.impl;

import ch.veltavan.ivy.logging.LoggingSetup;

import java.time.Instant;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configurator;

final class RuntimeLogLevelOverrides {

  /**
   * configured tells whether a logger config of that exact name existed, and level is the level it
   * had then, or null when none existed.
   */
  private record OriginalLevel(Instant generation, boolean configured, Level level) {}

  private static final Object LOCK = new Object();
  private static final Map<String, OriginalLevel> OVERRIDES = new ConcurrentHashMap<>();

  private RuntimeLogLevelOverrides() {}

  static void set(String loggerName, Level level) {
    synchronized (LOCK) {
      rememberOriginalLevel(loggerName);
      if (isRoot(loggerName)) {
        Configurator.setRootLevel(level);
      } else {
        Configurator.setLevel(loggerName, level);
      }
    }
  }

  static void reset(String loggerName) {
    synchronized (LOCK) {
      // Removing the entry first means a second reset, or a reset after a reload, finds nothing
      // and returns without touching the configuration.
      OriginalLevel original = OVERRIDES.remove(toLog4jName(loggerName));
      if (original == null
          || !Objects.equals(original.generation(), LoggingSetup.INSTANCE.lastLoadedAt())) {
        return;
      }
      var context = (LoggerContext) LogManager.getContext(false);
      var configuration = context.getConfiguration();
      if (original.configured()) {
        var logger =
            isRoot(loggerName)
                ? configuration.getRootLogger()
                : configuration.getLoggers().get(loggerName);
        if (logger != null) {
          logger.setLevel(original.level());
        }
      } else {
        // The override created this logger config, so removing it lets the logger inherit from its
        // parent again.
        configuration.removeLogger(loggerName);
      }
      // Pushes the changed configuration to the live loggers.
      context.updateLoggers();
    }
  }

  static boolean contains(String loggerName) {
    OriginalLevel original = OVERRIDES.get(toLog4jName(loggerName));
    if (original != null
        && Objects.equals(original.generation(), LoggingSetup.INSTANCE.lastLoadedAt())) {
      return true;
    }
    return false;
  }

  static void discardStale() {
    Instant generation = LoggingSetup.INSTANCE.lastLoadedAt();
    OVERRIDES.entrySet().removeIf(entry -> !Objects.equals(entry.getValue().generation(), generation));
  }

  private static void rememberOriginalLevel(String loggerName) {
    var context = (LoggerContext) LogManager.getContext(false);
    var configuration = context.getConfiguration();
    String log4jName = toLog4jName(loggerName);
    Instant generation = LoggingSetup.INSTANCE.lastLoadedAt();
    OVERRIDES.compute(
        log4jName,
        (key, original) -> {
          // Keeps the first snapshot taken during this load, so repeated sets still restore the
          // level from before any override.
          if (original != null && Objects.equals(original.generation(), generation)) {
            return original;
          }
          var logger =
              isRoot(loggerName)
                  ? configuration.getRootLogger()
                  : configuration.getLoggers().get(loggerName);
          return new OriginalLevel(
              generation, logger != null, logger == null ? null : logger.getLevel());
        });
  }

  private static boolean isRoot(String name) {
    return "root".equalsIgnoreCase(name);
  }

  private static String toLog4jName(String name) {
    return isRoot(name) ? "" : name;
  }
}
