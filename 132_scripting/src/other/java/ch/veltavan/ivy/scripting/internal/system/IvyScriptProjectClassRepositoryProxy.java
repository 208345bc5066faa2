/*
 * Wraps a project repository and forwards every class lookup to the calling thread's own
 * thread-local repository instead of the shared one. The thread-local repository is fetched anew
 * on each call and never stored in a field, so each thread uses its own instance. Through the
 * project repository it is also refreshed after a loader change. Members that are not overridden
 * here go through the inherited wrapper.
 */
package ch.veltavan.ivy.scripting.internal.system;

import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.lang.reflect.Type;

/**
 * This proxy uses the thread local class repository to take advantage of ivyScript classes used from several threads.
 * 
 */
public class IvyScriptProjectClassRepositoryProxy extends AbstractIvyScriptClassRepositoryWrapper
{
  public IvyScriptProjectClassRepositoryProxy(IvyScriptProjectClassRepository classRepository)
  {
    super(classRepository);
  }

  @Override
  public <T> IIvyClass<T> getIvyClassForMetaType(MetaType<T> metaType)
  {
    // Fetched per call, so a thread never uses another thread's instance or a cached one bound to
    // an outdated loader.
    IIvyScriptClassRepository threadLocalClassRepository = getThreadLocalClassRepository();
    return threadLocalClassRepository.getIvyClassForMetaType(metaType);
  }

  @Override
  public IIvyClass<?> getIvyClassForName(String name)
  {
    IIvyScriptClassRepository threadLocalClassRepository = getThreadLocalClassRepository();
    return threadLocalClassRepository.getIvyClassForName(name);
  }

  @Override
  public IIvyClass<?> getIvyClassForType(Type javaClass)
  {
    IIvyScriptClassRepository threadLocalClassRepository = getThreadLocalClassRepository();
    return threadLocalClassRepository.getIvyClassForType(javaClass);
  }

  @Override
  public IIvyClass<?> getIvyClassOf(Object instance)
  {
    IIvyScriptClassRepository threadLocalClassRepository = getThreadLocalClassRepository();
    return threadLocalClassRepository.getIvyClassOf(instance);
  }

  @Override
  public boolean hasIvyClass(String className)
  {
    IIvyScriptClassRepository threadLocalClassRepository = getThreadLocalClassRepository();
    return threadLocalClassRepository.hasIvyClass(className);
  }

  /**
   * The hint is passed through unchanged to the thread-local repository.
   */
  @Override
  public boolean hasIvyClass(String className, String mostOuterClassNameHint)
  {
    IIvyScriptClassRepository threadLocalClassRepository = getThreadLocalClassRepository();
    return threadLocalClassRepository.hasIvyClass(className, mostOuterClassNameHint);
  }

  @Override
  public String toString()
  {
    return "IvyScriptClassRepositoryProxy for repository " + this.getWrappedClassRepository().toString();
  }
}
