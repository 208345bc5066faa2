/*
 * Contract for a task that runs in place or on a thread and reports its state.
 */
package ch.veltavan.ivy.persistence.db.init;

public interface IProgressAction
{
  void execute();

  void executeAsync();

  void addListener(ProgressListener listener);

  boolean isRunning();

  Throwable getError();

  String getProgressText();

  int getProgress();

  int getMaxProgress();
}
