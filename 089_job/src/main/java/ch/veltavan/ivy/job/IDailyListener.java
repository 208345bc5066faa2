/*
 * Callback receiving the daily whose execution time has changed.
 */
package ch.veltavan.ivy.job;

public interface IDailyListener
{
 public void executionTimeChanged(IDaily daily);
}
