package ch.veltavan.ivy.scripting.system.impl;

import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

/**
 * Strategy interface to manage the usage of ThreadLocal in the IvyScriptClassRepository.
 * 
 * Use {@link ThreadLocalStrategy#useThreadLocal()} to get the standard strategy.
 * {@link #NO_THREAD_LOCAL} uses no thread local and returns the given repository itself.
 */
interface ThreadLocalStrategy
{
  /**
   * Every thread gets the shared repository itself, with no per-thread copy.
   */
  public static final ThreadLocalStrategy NO_THREAD_LOCAL = repo -> repo;

  IIvyScriptClassRepository getThreadLocalClassRepository(IvyScriptClassRepository repository);

  /**
   * Each call creates a new strategy with its own ThreadLocal, so two strategies never share
   * per-thread repositories.
   */
  public static ThreadLocalStrategy useThreadLocal()
  {
    return new UseThreadLocalStrategy();
  }
}
