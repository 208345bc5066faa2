package ch.veltavan.ivy.scripting.execution;

import ch.veltavan.ivy.scripting.language.IIvyScriptAborter;

import java.util.function.BooleanSupplier;

/**
 * Abortion using {@link Thread#interrupted()} of the executing thread
 */
public class CurrentThreadAborter implements IIvyScriptAborter
{
  /**
   * When set, this static supplier decides for every instance, and the thread's interrupt state is
   * not read at all.
   */
  public static BooleanSupplier supplier;
  private boolean abort = false;

  @Override
  public boolean shouldAbort()
  {
    if (supplier != null)
    {
      return supplier.getAsBoolean();
    }
    // The flag latches: Thread.interrupted() clears the thread's flag, so later calls rely on this
    // field to keep returning true.
    if (abort)
    {
      return true;
    }
    // Thread.interrupted() resets the interrupted state of the thread
    if (Thread.interrupted())
    {
      abort = true;
    }
    return abort;
  }
}
