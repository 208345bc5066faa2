package ch.veltavan.ivy.scripting.restricted.execution;

import ch.veltavan.ivy.scripting.language.IIvyScriptAborter;

/**
 * Aborter implementation that will notify the script executor once its current {@link Thread}
 * gets {@link Thread#interrupt()}ed.
 */
public class CurrentThreadAborter implements IIvyScriptAborter
{
  private boolean abort = false;

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean shouldAbort()
  {
    if (abort)
    {
      return true;
    }
    // Thread.interrupted clears the flag, so the result is latched in abort to keep returning true
    // on later calls.
    if (Thread.interrupted())
    {
      abort = true;
    }
    return abort;
  }
}
