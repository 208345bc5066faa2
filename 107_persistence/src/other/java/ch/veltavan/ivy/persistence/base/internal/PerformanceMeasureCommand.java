/*
 * Times a stretch of transaction work. The measurement starts when the command is constructed, and
 * in the postEnded hook it is stopped, tagged with the numeric identifier and closed.
 */
package ch.veltavan.ivy.persistence.base.internal;

import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;
import ch.veltavan.measure.ITimeMeasurement;
import ch.veltavan.measure.TimeMeasurementFactory;

/**
 * Transaction command, that executes a predefined piece of code for needed performance
 * analysis.
 */
public class PerformanceMeasureCommand extends PersistentTransactionCommand
{
  private ITimeMeasurement fMeasurementUnit;
  private final int fIdentifier;

  public PerformanceMeasureCommand(String name, int identifier)
  {
    fIdentifier = identifier;
    fMeasurementUnit = TimeMeasurementFactory.createAndStartTimeMeasurement(name);
  }

  @Override
  public void postEnded()
  {
    fMeasurementUnit.stop();
    // Added after stop and before close, so the identifier is attached to the finished
    // measurement.
    fMeasurementUnit.addAdditionalInfo("Identifier", fIdentifier);
    fMeasurementUnit.close();
  }
}
