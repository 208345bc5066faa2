/*
 * Read-only view of one logger: its place in the hierarchy, its configured and effective levels,
 * its flags and the appenders its events reach.
 */
package ch.veltavan.ivy.log.management;

import java.util.List;

public interface LogLogger
{
  String name();

  String parent();

  String configuredLevel();

  String effectiveLevel();

  boolean instantiated();

  boolean additive();

  boolean explicitlyConfigured();

  boolean runtimeOverride();

  List<LogAppenderRoute> appenderRoutes();
}
