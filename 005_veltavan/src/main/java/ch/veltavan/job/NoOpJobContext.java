package ch.veltavan.job;

/**
 * A job context that ignores the progress.
 */
public class NoOpJobContext extends JobContext
{
  @Override
  public void progress(int currentProgress, int maxProgress, String msg, Object... args)
  {
  }
}
