/*
 * Entry point for inspecting logging and changing logger levels at runtime. instance returns the
 * single shared implementation, and snapshot reports which loggers have a runtime level set.
 */
package ch.veltavan.ivy.log.management;

import ch.veltavan.ivy.log.management.impl.LogConfigurationServiceImpl;

import java.util.List;

public interface LogConfigurationService
{
  static LogConfigurationService instance()
  {
    return LogConfigurationServiceImpl.INSTANCE;
  }

  LogConfiguration snapshot();

  void setLevel(String loggerName, String level);

  void resetLevel(String loggerName);

  List<String> levels();
}
