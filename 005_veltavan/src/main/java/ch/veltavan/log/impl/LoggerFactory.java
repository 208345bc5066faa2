package ch.veltavan.log.impl;

import org.apache.log4j.Logger;

/**
 * Allows to create {@link Logger} objects that additionally have some {@link ch.veltavan.log.ILogger} sugar.
 *
 */
public class LoggerFactory implements org.apache.log4j.spi.LoggerFactory
{
  @Override
  public Logger makeNewLoggerInstance(String name)
  {
    // LoggerImpl.getLogger passes this factory to log4j, so log4j creates LoggerImpl instances for
    // names it has not seen yet.
    return new LoggerImpl(name);
  }
}
