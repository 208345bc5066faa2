package ch.veltavan.measure;

import ch.veltavan.log.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates time measurements. The name of a measurement is the logger category the measured time
 * is reported to at debug level.
 */
public final class TimeMeasurementFactory
{
  private TimeMeasurementFactory()
  {
  }

  /**
   * Creates and starts a time measurement.
   * @param name the name of the measurement, e.g. "performance.ch.veltavan.ivy.database.QueryResponseTime"
   * @return the started measurement
   */
  public static ITimeMeasurement createAndStartTimeMeasurement(String name)
  {
    return new LoggingTimeMeasurement(Logger.getLogger(name));
  }

  private static final class LoggingTimeMeasurement implements ITimeMeasurement
  {
    private final Logger logger;
    private final long startNanos = System.nanoTime();
    private final Map<String, Object> additionalInfos = new LinkedHashMap<>();
    private boolean closed;

    private LoggingTimeMeasurement(Logger logger)
    {
      this.logger = logger;
    }

    @Override
    public void addAdditionalInfo(String key, Object value)
    {
      additionalInfos.put(key, value);
    }

    @Override
    public void stopAndClose()
    {
      if (closed)
      {
        return;
      }
      closed = true;
      if (logger.isDebugEnabled())
      {
        long millis = (System.nanoTime() - startNanos) / 1_000_000L;
        logger.debug(millis + " ms " + additionalInfos);
      }
    }
  }
}
