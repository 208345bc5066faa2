/*
 * Caches one thread-local class repository per thread for each strategy instance and holds it
 * through a soft reference, or a weak one in the garbage-collection test mode, so the collector
 * can reclaim it. Each lookup reuses the cached repository and refreshes it when the shared
 * repository's active class loader has changed. It builds a new one when nothing is cached or the
 * reference was cleared.
 */
package ch.veltavan.ivy.scripting.system.impl;

import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

/**
 * Standard strategy that uses a ThreadLocal to get the {@link IvyScriptThreadLocalClassRepository}
 * for the current thread.
 */
public final class UseThreadLocalStrategy implements ThreadLocalStrategy
{
  /**
   * Static, so it affects every instance, but only references created after a change; references
   * already cached keep their kind.
   */
  private static boolean testingClassLoaderGarbageCollection = false;

  private final ThreadLocal<Reference<IvyScriptThreadLocalClassRepository>> threadLocalClassRepository = new ThreadLocal<>();

  @Override
  public IIvyScriptClassRepository getThreadLocalClassRepository(IvyScriptClassRepository repository)
  {
    // Runs on every call before the cache is consulted, including calls that end up returning a
    // cached repository.
    repository.checkDeprecatedClassLoader();
    Reference<IvyScriptThreadLocalClassRepository> threadLocalClassRepositoryRef = threadLocalClassRepository.get();
    if (threadLocalClassRepositoryRef != null)
    {
      IvyScriptThreadLocalClassRepository threadLocalClassRepo = threadLocalClassRepositoryRef.get();
      if (threadLocalClassRepo != null)
      {
        // Loaders are compared by identity; after refresh the same cached instance is returned
        // rather than a new one.
        if (threadLocalClassRepo.getActiveClassLoader() != repository.getActiveClassLoader())
        {
          threadLocalClassRepo.refresh(repository.getActiveClassLoader());
        }
        return threadLocalClassRepo;
      }
    }
    // Reached when nothing was stored for this thread or the collector cleared the reference; the
    // new repository replaces the old reference in the ThreadLocal.
    IvyScriptThreadLocalClassRepository threadLocalClassRepo = new IvyScriptThreadLocalClassRepository(
            repository, repository.getActiveClassLoader());

    threadLocalClassRepositoryRef = createReferenceToThreadLocalClassRepository(threadLocalClassRepo);
    threadLocalClassRepository.set(threadLocalClassRepositoryRef);
    return threadLocalClassRepo;
  }

  private Reference<IvyScriptThreadLocalClassRepository> createReferenceToThreadLocalClassRepository(
          IvyScriptThreadLocalClassRepository threadLocalClassRepo)
  {
    if (testingClassLoaderGarbageCollection)
    {
      return new WeakReference<>(threadLocalClassRepo);
    }
    else
    {
      return new SoftReference<>(threadLocalClassRepo);
    }
  }

  public static void setTestingClassLoaderGarbageCollection(boolean value)
  {
    testingClassLoaderGarbageCollection = value;
  }
}
