/*
 * Reads the live Log4j 2 context and its configuration to build a snapshot of loggers and
 * appenders, and hands runtime level changes to RuntimeLogLevelOverrides. snapshot first discards
 * stale overrides. It then merges configured logger names with the loggers already created in the
 * context, listing root first and the rest sorted by name. For each logger it resolves the
 * governing LoggerConfig, the logger's parent, and the appenders its events reach by walking up
 * through additive parents. The user-facing name "root" is translated to and from Log4j's empty
 * root name.
 */
package ch.veltavan.ivy.log.management.impl;

import ch.veltavan.ivy.log.management.LogAppender;
import ch.veltavan.ivy.log.management.LogAppenderRoute;
import ch.veltavan.ivy.log.management.LogConfiguration;
import ch.veltavan.ivy.log.management.LogConfigurationService;
import ch.veltavan.ivy.log.management.LogConstants;
import ch.veltavan.ivy.log.management.LogLogger;
import ch.veltavan.ivy.logging.LoggingSetup;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractOutputStreamAppender;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.appender.OutputStreamManager;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;

public final class LogConfigurationServiceImpl implements LogConfigurationService
{
  public static final LogConfigurationService INSTANCE = new LogConfigurationServiceImpl();
  /**
   * Used as the target when an appender's output cannot be named.
   */
  private static final String UNKNOWN = "";

  private LogConfigurationServiceImpl()
  {
  }

  @Override
  public LogConfiguration snapshot()
  {
    // Runs before any logger is read, so the override lookups further down see the set after the
    // discard.
    RuntimeLogLevelOverrides.discardStale();
    // The cast needs the Log4j core implementation to be active; with any other implementation it
    // throws ClassCastException.
    var context = (LoggerContext) LogManager.getContext(false);
    var configuration = context.getConfiguration();
    var liveLoggers = liveLoggers(context);

    return LogConfigurationImpl.builder()
        .configurationFile(LoggingSetup.INSTANCE.configFile().toString())
        .lastLoadedAt(LoggingSetup.INSTANCE.lastLoadedAt())
        .configurationLastModified(configurationLastModified(LoggingSetup.INSTANCE.configFile()))
        .loggers(loggers(configuration, liveLoggers))
        .appenders(appenders(configuration.getAppenders(), liveLoggers.values()))
        .statusMessages(LoggingSetup.INSTANCE.statusMessages())
        .build();
  }

  @Override
  public void setLevel(String loggerName, String levelName)
  {
    validateLoggerName(loggerName);
    // Upper-casing uses the root locale, so "info" becomes INFO even under a default locale such
    // as Turkish, where it would otherwise turn into a dotted capital I.
    var level = Level.getLevel(levelName == null ? null : levelName.toUpperCase(Locale.ROOT));
    if (level == null)
    {
      throw new IllegalArgumentException("Unknown log level: " + levelName);
    }
    // The checks above ensure that a blank name or an unknown level never reaches the override
    // store.
    RuntimeLogLevelOverrides.set(loggerName, level);
  }

  @Override
  public void resetLevel(String loggerName)
  {
    validateLoggerName(loggerName);
    RuntimeLogLevelOverrides.reset(loggerName);
  }

  @Override
  public List<String> levels()
  {
    // Lists by name every level Log4j currently knows, including custom levels registered so far.
    return Stream.of(Level.values()).map(Level::name).toList();
  }

  private static List<LogLogger> loggers(Configuration configuration, Map<String, Logger> liveLoggers)
  {
    // The TreeSet removes duplicates and sorts the names, so a logger that is both configured and
    // already created appears only once.
    var names = new TreeSet<String>(configuration.getLoggers().keySet());
    names.addAll(liveLoggers.keySet());
    // Configured loggers store the root under the empty name, which is dropped here; root is added
    // first below under its display name instead.
    names.removeIf(name -> !isNamed(name));
    // liveLoggers always holds a "root" entry, so it is removed here to keep root from being
    // listed twice.
    names.remove(LogConstants.ROOT);

    var result = new ArrayList<LogLogger>();
    result.add(loggerInfo(LogConstants.ROOT, configuration, liveLoggers.get(LogConstants.ROOT)));
    names.forEach(name -> result.add(loggerInfo(name, configuration, liveLoggers.get(name))));
    return result;
  }

  private static boolean isNamed(String name)
  {
    return name != null && !name.isBlank();
  }

  private static LogLogger loggerInfo(String name, Configuration configuration, Logger liveLogger)
  {
    // exactLoggerConfig is null when the name has no logger element of its own. That leads to
    // configuredLevel "inherited" and explicitlyConfigured false.
    LoggerConfig exactLoggerConfig = isRoot(name)
            ? configuration.getRootLogger()
            : configuration.getLoggers().get(name);
    var isInstantiated = liveLogger != null;
    LoggerConfig resolvedLoggerConfig;
    String runtimeLevelName;
    // Without a live logger, Log4j resolves the nearest configured ancestor by dotted prefix; for
    // example, "a.b.c" falls back to "a.b" or to root. The effective level stays null because no
    // logger exists to report it.
    if (liveLogger == null)
    {
      resolvedLoggerConfig = configuration.getLoggerConfig(toLog4jName(name));
      runtimeLevelName = null;
    }
    else
    {
      // The created logger supplies the LoggerConfig it currently uses and the level it actually
      // filters with.
      resolvedLoggerConfig = liveLogger.get();
      runtimeLevelName = liveLogger.getLevel().name();
    }
    var hasRuntimeOverride = RuntimeLogLevelOverrides.contains(name);

    return LogLoggerImpl.builder(name)
        .parent(parentOf(name, resolvedLoggerConfig))
        .configuredLevel(levelOrInherited(exactLoggerConfig))
        .effectiveLevel(runtimeLevelName)
        .instantiated(isInstantiated)
        .additive(resolvedLoggerConfig.isAdditive())
        .explicitlyConfigured(exactLoggerConfig != null)
        .runtimeOverride(hasRuntimeOverride)
        .appenderRoutes(appenderRoutes(name, resolvedLoggerConfig))
        .build();
  }

  /**
   * Example: a logger element without a level attribute, or no element at all, reports "inherited"
   * instead of a level name.
   */
  private static String levelOrInherited(LoggerConfig loggerConfig)
  {
    return loggerConfig == null || loggerConfig.getLevel() == null
            ? LogConstants.INHERITED
            : loggerConfig.getLevel().name();
  }

  /**
   * If the resolved config is the logger's own, the parent is that config's parent. If it is an
   * ancestor, that ancestor is the parent. For example, "a.b.c" resolving to "a.b" reports parent
   * "a.b". Root has no parent and gives null, and an empty parent name is shown as "root".
   */
  private static String parentOf(String loggerName, LoggerConfig resolvedLoggerConfig)
  {
    var log4jName = toLog4jName(loggerName);
    LoggerConfig parent = log4jName.equals(resolvedLoggerConfig.getName())
            ? resolvedLoggerConfig.getParent()
            : resolvedLoggerConfig;
    if (parent == null)
    {
      return null;
    }
    return parent.getName().isEmpty() ? LogConstants.ROOT : parent.getName();
  }

  private static List<LogAppender> appenders(Map<String, Appender> configuredAppenders, Iterable<Logger> liveLoggers)
  {
    // Configured appenders are copied into a sorted map first. putIfAbsent then adds appenders
    // attached directly to live loggers only when no appender of the same name is already present,
    // so the result stays sorted by name with no duplicates.
    var appenders = new TreeMap<String, Appender>(configuredAppenders);
    liveLoggers.forEach(logger -> logger.getAppenders().forEach(appenders::putIfAbsent));
    return appenders.entrySet().stream()
            .map(entry -> appender(entry.getKey(), entry.getValue()))
            .toList();
  }

  private static LogAppender appender(String name, Appender appender)
  {
    // type is the simple class name, for example ConsoleAppender.
    return LogAppenderImpl.builder(name)
        .type(appender.getClass().getSimpleName())
        .target(target(appender))
        .state(appender.getState().name())
        .build();
  }

  private static List<LogAppenderRoute> appenderRoutes(String loggerName, LoggerConfig resolvedLoggerConfig)
  {
    var log4jName = toLog4jName(loggerName);
    var routes = new ArrayList<LogAppenderRoute>();

    var routeConfig = resolvedLoggerConfig;
    while (routeConfig != null)
    {
      // walk up the parents as long as the events are passed on (additive)
      final LoggerConfig currentConfig = routeConfig;
      // A route counts as inherited whenever it comes from a config other than the logger's own
      // name. This includes the ancestor used for a logger that has no element of its own.
      var inherited = !log4jName.equals(currentConfig.getName());

      // Each level's appenders are sorted by name, while the levels themselves stay in order from
      // the logger upward. Example: logger "a.b" with File, under an additive root with Console,
      // gives File (not inherited) and then Console (inherited from root).
      currentConfig.getAppenders().keySet().stream()
              .sorted()
              .map(appenderName -> new LogAppenderRouteImpl(
              appenderName,
              inherited,
              thresholdOf(currentConfig, appenderName),
              inherited ? displayName(currentConfig.getName()) : null))
              .forEach(routes::add);

      // A config with additivity off still contributes its own appenders before the walk stops.
      if (!routeConfig.isAdditive())
      {
        break;
      }
      routeConfig = routeConfig.getParent();
    }
    return routes;
  }

  /**
   * Returns the level of the first ref for this appender that has one, or null when no such ref
   * has a level.
   */
  private static String thresholdOf(LoggerConfig loggerConfig, String appenderName)
  {
    return loggerConfig.getAppenderRefs().stream()
            .filter(ref -> appenderName.equals(ref.getRef()))
            .map(AppenderRef::getLevel)
            .filter(Objects::nonNull)
            .map(Level::name)
            .findFirst()
            .orElse(null);
  }

  private static String displayName(String log4jName)
  {
    return log4jName.isEmpty() ? LogConstants.ROOT : log4jName;
  }

  private static Map<String, Logger> liveLoggers(LoggerContext context)
  {
    var loggers = new HashMap<String, Logger>();
    // Root is stored under "root" last and replaces any context logger with that name. Entries
    // under the empty name are filtered out later by isNamed.
    context.getLoggers().forEach(logger -> loggers.put(logger.getName(), logger));
    loggers.put(LogConstants.ROOT, context.getRootLogger());
    return loggers;
  }

  private static String target(Appender appender)
  {
    // Every console target other than SYSTEM_ERR is reported as stdout.
    if (appender instanceof ConsoleAppender consoleAppender)
    {
      return consoleAppender.getTarget() == ConsoleAppender.Target.SYSTEM_ERR
              ? "stderr"
              : "stdout";
    }
    if (appender instanceof AbstractOutputStreamAppender<?> streamAppender)
    {
      return fileNameOf(streamAppender.getManager());
    }
    return UNKNOWN;
  }

  private static String fileNameOf(OutputStreamManager manager)
  {
    if (manager == null)
    {
      return UNKNOWN;
    }
    // not every manager type offers a file name, so it is looked up reflectively
    try
    {
      // getMethod finds public methods only, so a manager without a public getFileName falls back
      // to UNKNOWN.
      var getFileName = manager.getClass().getMethod("getFileName");
      return (String) getFileName.invoke(manager);
    }
    catch (ReflectiveOperationException ex)
    {
      // fall through to the default below
    }
    return UNKNOWN;
  }

  private static Instant configurationLastModified(Path configFile)
  {
    try
    {
      // A missing file and an IO error while reading its time both give null instead of an
      // exception.
      return Files.exists(configFile) ? Files.getLastModifiedTime(configFile).toInstant() : null;
    }
    catch (IOException ex)
    {
      return null;
    }
  }

  private static void validateLoggerName(String loggerName)
  {
    // setLevel and resetLevel both reject null, empty and whitespace-only names before any
    // override is touched.
    if (loggerName == null || loggerName.isBlank())
    {
      throw new IllegalArgumentException("Logger name must not be blank");
    }
  }

  private static boolean isRoot(String name)
  {
    // The comparison ignores case, so "ROOT" and "Root" also address the root logger, and
    // toLog4jName maps them to Log4j's empty root name.
    return LogConstants.ROOT.equalsIgnoreCase(name);
  }

  private static String toLog4jName(String name)
  {
    return isRoot(name) ? "" : name;
  }
}
