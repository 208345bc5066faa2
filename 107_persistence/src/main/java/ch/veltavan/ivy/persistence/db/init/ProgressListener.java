/*
 * Callback with no arguments; the listener reads the new state from the action.
 */
package ch.veltavan.ivy.persistence.db.init;

@FunctionalInterface
public interface ProgressListener
{
  void progress();
}
