/*
 * Wraps a class repository so that each lookup, name check and removal is forwarded to whatever
 * getThreadLocalClassRepository returns at the moment of the call. Because that repository is
 * fetched again on every call, consecutive calls may reach different repositories. Operations not
 * overridden here fall through to the wrapper superclass.
 */
package ch.veltavan.ivy.scripting.system.impl;

import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.lang.reflect.Type;

/**
 * Provide a proxy for repositories that may switch frequently between different delegate classes.
 */
public class IvyScriptClassRepositoryProxy extends AbstractIvyScriptClassRepositoryWrapper
{
  public IvyScriptClassRepositoryProxy(IvyScriptClassRepository classRepository)
  {
    super(classRepository);
  }

  /**
   * No result is cached in the proxy; each call asks again for the current repository.
   */
  @Override
  public <T> IIvyClass<T> getIvyClassForMetaType(MetaType<T> metaType)
  {
    return getThreadLocalClassRepository().getIvyClassForMetaType(metaType);
  }

  @Override
  public IIvyClass<?> getIvyClassForName(String name)
  {
    return getThreadLocalClassRepository().getIvyClassForName(name);
  }

  @Override
  public IIvyClass<?> getIvyClassForType(Type javaClass)
  {
    return getThreadLocalClassRepository().getIvyClassForType(javaClass);
  }

  @Override
  public IIvyClass<?> getIvyClassOf(Object instance)
  {
    return getThreadLocalClassRepository().getIvyClassOf(instance);
  }
  
  @Override
  public boolean hasIvyClass(String className)
  {
    return getThreadLocalClassRepository().hasIvyClass(className);
  }

  @Override
  public boolean hasIvyClass(String className, String mostOuterClassNameHint)
  {
    return getThreadLocalClassRepository().hasIvyClass(className, mostOuterClassNameHint);
  }

  @Override
  public void removeIvyClassWithName(String name)
  {
    // Removal affects only the repository returned for the calling thread at that moment.
    getThreadLocalClassRepository().removeIvyClassWithName(name);
  }
}
