/*
 * Reports the current execution environment: a raw engine counts as standalone server, and
 * anything else as designer.
 */
package ch.veltavan.ivy.config.internal;

import ch.veltavan.ivy.server.restricted.EngineMode;

enum ExecutionEnvironment
{
  SERVER_STANDALONE, DESIGNER;

  static ExecutionEnvironment getCurrent()
  {
    if (EngineMode.isRawEngine())
    {
      return SERVER_STANDALONE;
    }
    return DESIGNER;
  }
}
