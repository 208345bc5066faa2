/*
 * Runs a subclass's run() on the caller's thread or on a new thread, and tracks whether it is
 * running, the last error, a progress value out of 100,000 and a progress text. Each change to
 * these values calls every registered listener on the thread that made the change, and listeners
 * then read the getters.
 */
package ch.veltavan.ivy.persistence.db.init;

import ch.veltavan.log.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractProgressAction implements IProgressAction
{
  private static final int MAX_PROGRESS = 100_000;

  /**
   * Copy-on-write, so listeners can be added while another thread is notifying them.
   */
  private final List<ProgressListener> listeners = new CopyOnWriteArrayList<>();

  private final String name;

  private volatile boolean isRunning;
  private volatile Throwable error;
  private volatile String progressText = "";
  private volatile int progress;

  protected AbstractProgressAction(String name)
  {
    this.name = name;
  }

  @Override
  public Throwable getError()
  {
    return error;
  }

  private void setError(Throwable error)
  {
    this.error = error;
    changed();
  }

  @Override
  public int getMaxProgress()
  {
    return MAX_PROGRESS;
  }

  protected int getMaxProgressPercent(int percent)
  {
    // Whole percent of the maximum, for example 90 gives (100000 / 100) * 90 = 90000.
    return (MAX_PROGRESS / 100) * percent;
  }

  @Override
  public int getProgress()
  {
    return progress;
  }

  @Override
  public String getProgressText()
  {
    return progressText;
  }

  @Override
  public boolean isRunning()
  {
    return isRunning;
  }

  @Override
  public void executeAsync()
  {
    checkRunning();
    // Set before the thread starts, so a caller polling isRunning right after this returns already
    // sees true.
    setRunning(true);

    new Thread(this::exec, name + " Thread").start();
  }

  private void checkRunning()
  {
    if (isRunning)
    {
      throw new IllegalStateException(name + " is already running");
    }
  }

  void setProgress(int progress, String text)
  {
    this.progress = progress;
    this.progressText = text;
    changed();
  }

  private void setRunning(boolean isRunning)
  {
    this.isRunning = isRunning;
    changed();
  }

  @Override
  public void execute()
  {
    checkRunning();
    setRunning(true);

    exec();
  }

  private void exec()
  {
    try
    {
      run();
    }
    catch (Throwable ex)
    {
      setError(ex);
      Logger.getLogger(AbstractProgressAction.class).error("Could not run conversion", ex);
    }
    finally
    {
      // Runs whether run() failed or not. Progress and error are set before running is cleared, so
      // a poller that sees the end also sees the final value and any error.
      setProgress(MAX_PROGRESS, "Finished");
      setRunning(false);
    }
  }

  public abstract void run() throws Exception;

  private void changed()
  {
    listeners.forEach(ProgressListener::progress);
  }

  @Override
  public void addListener(ProgressListener listener)
  {
    listeners.add(listener);
  }
}
