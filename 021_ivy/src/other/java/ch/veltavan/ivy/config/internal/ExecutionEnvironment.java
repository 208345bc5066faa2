/*
 * Picks the runtime kind from the Advisor server flag: standalone server if set, designer
 * otherwise.
 */
package ch.veltavan.ivy.config.internal;

import ch.veltavan.ivy.Advisor;

enum ExecutionEnvironment
{
  SERVER_STANDALONE, SERVER_DEVELOPMENT, DESIGNER;

  static ExecutionEnvironment getCurrent()
  {
    if (Advisor.getAdvisor().isServer())
    {
      return SERVER_STANDALONE;
    }
    return DESIGNER;
  }
}
