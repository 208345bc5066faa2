package ch.veltavan.ivy.scripting.internal.system;

import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.lang.reflect.Type;

/**
 * A proxy between IvyEngine internal calls to the backing ScriptManager.<br/>
 * <br/>
 * It delegates all methods to the currently set thread local repository. Thus an outside reference to this proxy will
 * always be valid.<br/>
 * <br/>
 * The proxy gets the only one existing instance of the thread local class repository, as the proxy class has access
 * to the backing class repository instance.
 */
public class IvyScriptClassRepositoryProxy extends AbstractIvyScriptClassRepositoryWrapper
{
  /**
   * Every lookup and removal below is resolved against the thread-local repository at call time.
   * The result therefore depends on the calling thread, and a resolved repository should not be
   * kept for later calls.
   */
  public IvyScriptClassRepositoryProxy(IvyScriptClassRepository classRepository)
  {
    super(classRepository);
  }

  @Override
  public <T> IIvyClass<T> getIvyClassForMetaType(MetaType<T> metaType)
  {
    // The thread-local repository is looked up again on each call and never stored, so the proxy
    // itself can be held indefinitely.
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
    getThreadLocalClassRepository().removeIvyClassWithName(name);
  }
}
