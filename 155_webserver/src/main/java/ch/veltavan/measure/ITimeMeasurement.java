package ch.veltavan.measure;

/**
 * A running time measurement. It is started when created by {@link TimeMeasurementFactory} and
 * reported once by {@link #stopAndClose()}.
 */
public interface ITimeMeasurement
{
  /**
   * Adds an info that is reported together with the measured time.
   * @param key the name of the info
   * @param value the value of the info
   */
  void addAdditionalInfo(String key, Object value);

  /**
   * Stops the measurement and reports the measured time with its additional infos.
   */
  void stopAndClose();
}
