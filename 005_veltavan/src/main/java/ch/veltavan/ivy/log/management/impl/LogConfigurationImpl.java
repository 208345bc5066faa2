/*
 * Immutable configuration snapshot, filled step by step through a package-private fluent builder
 * that the service uses. The three list fields default to empty immutable lists, so a snapshot
 * built without them still returns non-null lists. The file name and both instants stay null
 * unless they are set.
 */
package ch.veltavan.ivy.log.management.impl;

import ch.veltavan.ivy.log.management.LogAppender;
import ch.veltavan.ivy.log.management.LogConfiguration;
import ch.veltavan.ivy.log.management.LogLogger;

import java.time.Instant;
import java.util.List;

public record LogConfigurationImpl(
    String configurationFile,
    Instant lastLoadedAt,
    Instant configurationLastModified,
    List<LogLogger> loggers,
    List<LogAppender> appenders,
    List<String> statusMessages) implements LogConfiguration
{
  static Builder builder()
  {
    return new Builder();
  }

  static final class Builder
  {
    private String configurationFile;
    private Instant lastLoadedAt;
    private Instant configurationLastModified;
    /**
     * The empty defaults apply only when the setter is never called. Passing null to a setter
     * stores null.
     */
    private List<LogLogger> loggers = List.of();
    private List<LogAppender> appenders = List.of();
    private List<String> statusMessages = List.of();

    Builder configurationFile(String newConfigurationFile)
    {
      this.configurationFile = newConfigurationFile;
      return this;
    }

    Builder lastLoadedAt(Instant newLastLoadedAt)
    {
      this.lastLoadedAt = newLastLoadedAt;
      return this;
    }

    Builder configurationLastModified(Instant newConfigurationLastModified)
    {
      this.configurationLastModified = newConfigurationLastModified;
      return this;
    }

    /**
     * The list is stored exactly as passed, without a copy. Later changes to a mutable list
     * therefore show up in the built record.
     */
    Builder loggers(List<LogLogger> newLoggers)
    {
      this.loggers = newLoggers;
      return this;
    }

    Builder appenders(List<LogAppender> newAppenders)
    {
      this.appenders = newAppenders;
      return this;
    }

    Builder statusMessages(List<String> newStatusMessages)
    {
      this.statusMessages = newStatusMessages;
      return this;
    }

    LogConfiguration build()
    {
      return new LogConfigurationImpl(
          configurationFile,
          lastLoadedAt,
          configurationLastModified,
          loggers,
          appenders,
          statusMessages);
    }
  }
}
