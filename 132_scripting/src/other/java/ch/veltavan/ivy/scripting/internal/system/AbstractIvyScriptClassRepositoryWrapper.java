/*
 * Exposes an IvyScript class repository through another object by forwarding every interface call
 * to one wrapped IvyScriptClassRepository fixed at construction. Lookups, type checks, the lock
 * and state changes such as invalidation or removal all act on that wrapped instance, so all code
 * holding the same repository shares the results. Callers that need the real repository can unwrap
 * it with the instance or static getWrappedClassRepository methods. Adapters are resolved for the
 * wrapper itself, and toString names the wrapped repository's class loader holder.
 */
package ch.veltavan.ivy.scripting.internal.system;

import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.scripting.objects.File;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.objects.Tree;
import ch.veltavan.ivy.scripting.objects.Xml;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.util.adapter.IvyAdapterManager;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;

/**
 * Delegates all method calls to the wrapped {@link IvyScriptClassRepository}.
 */
public class AbstractIvyScriptClassRepositoryWrapper implements IIvyScriptClassRepository
{
  /**
   * The only delegation target; it is final, so a wrapper stays bound to one repository for its
   * whole life.
   */
  private final IvyScriptClassRepository projectClassRepository;

  public AbstractIvyScriptClassRepositoryWrapper(IvyScriptClassRepository classRepository)
  {
    // The assert only runs with assertions enabled; without them a null is stored and the first
    // forwarded call throws NullPointerException.
    assert classRepository != null : "Parameter classRepository must not be null";
    projectClassRepository = classRepository;
  }

  @Override
  public IIvyClass<CompositeObject> getAnyCompositeObjectClass()
  {
    return projectClassRepository.getAnyCompositeObjectClass();
  }

  @Override
  public IIvyClass<Binary> getBinaryClass()
  {
    return projectClassRepository.getBinaryClass();
  }

  @Override
  public IIvyClass<Boolean> getBooleanClass()
  {
    return projectClassRepository.getBooleanClass();
  }

  @Override
  public IIvyClass<Character> getCharacterClass()
  {
    return projectClassRepository.getCharacterClass();
  }

  @Override
  public IIvyClass<Date> getDateClass()
  {
    return projectClassRepository.getDateClass();
  }

  @Override
  public IIvyClass<DateTime> getDateTimeClass()
  {
    return projectClassRepository.getDateTimeClass();
  }

  @Override
  public IIvyClass<Duration> getDurationClass()
  {
    return projectClassRepository.getDurationClass();
  }

  @Override
  public IIvyClass<BusinessDuration> getBusinessDurationClass()
  {
    return projectClassRepository.getBusinessDurationClass();
  }

  @Override
  public IIvyClass<File> getFileClass()
  {
    return projectClassRepository.getFileClass();
  }

  @Override
  public IIvyClass<Integer> getIntegerClass()
  {
    return projectClassRepository.getIntegerClass();
  }

  @Override
  public <T> IIvyClass<T> getIvyClassForMetaType(MetaType<T> metaType)
  {
    // The type parameter passes through unchanged, so the wrapped repository's typed result needs
    // no cast here.
    return projectClassRepository.getIvyClassForMetaType(metaType);
  }

  @Override
  public IIvyClass<?> getIvyClassForName(String name)
  {
    return projectClassRepository.getIvyClassForName(name);
  }

  @Override
  public IIvyClass<?> getIvyClassForType(Type javaClass)
  {
    return projectClassRepository.getIvyClassForType(javaClass);
  }

  @Override
  public IIvyClass<?> getIvyClassOf(Object instance)
  {
    return projectClassRepository.getIvyClassOf(instance);
  }

  @Override
  public Object getLock()
  {
    // Returns the wrapped repository's own lock object, so code synchronizing through the wrapper
    // and code synchronizing on the wrapped repository use the same monitor.
    return projectClassRepository.getLock();
  }

  @Override
  public Collection<String> getNamesOfLoadedClasses()
  {
    return projectClassRepository.getNamesOfLoadedClasses();
  }

  @Override
  public IIvyClass<Object> getNullClass()
  {
    return projectClassRepository.getNullClass();
  }

  @Override
  public IIvyClass<Number> getNumberClass()
  {
    return projectClassRepository.getNumberClass();
  }

  @Override
  public IIvyClass<Object> getObjectClass()
  {
    return projectClassRepository.getObjectClass();
  }

  @Override
  public IIvyClass<ch.veltavan.ivy.scripting.objects.Record> getRecordClass()
  {
    return projectClassRepository.getRecordClass();
  }

  @Override
  public IIvyClass<Recordset> getRecordsetClass()
  {
    return projectClassRepository.getRecordsetClass();
  }

  @Override
  public IIvyClass<String> getStringClass()
  {
    return projectClassRepository.getStringClass();
  }

  @Override
  public IIvyClass<Time> getTimeClass()
  {
    return projectClassRepository.getTimeClass();
  }

  @Override
  public IIvyClass<Tree> getTreeClass()
  {
    return projectClassRepository.getTreeClass();
  }

  @Override
  public List<IIvyClass<?>> getVisibleSystemClasses()
  {
    return projectClassRepository.getVisibleSystemClasses();
  }

  @Override
  public IIvyClass<Xml> getXmlClass()
  {
    return projectClassRepository.getXmlClass();
  }

  @Override
  public boolean hasIvyClass(String className)
  {
    return projectClassRepository.hasIvyClass(className);
  }

  @Override
  public boolean hasIvyClass(String className, String mostOuterClassNameHint)
  {
    return projectClassRepository.hasIvyClass(className, mostOuterClassNameHint);
  }

  @Override
  public void invalidateAllIvyClasses()
  {
    // Acts on the wrapped repository itself, so every other holder of that repository sees the
    // invalidated classes too.
    projectClassRepository.invalidateAllIvyClasses();
  }

  @Override
  public boolean isCompositeObjectClass(IIvyClass<?> type)
  {
    return projectClassRepository.isCompositeObjectClass(type);
  }

  @Override
  public boolean isIvyBaseType(IIvyClass<?> type)
  {
    return projectClassRepository.isIvyBaseType(type);
  }

  @Override
  public boolean isIvyStructuredBaseType(IIvyClass<?> type)
  {
    return projectClassRepository.isIvyStructuredBaseType(type);
  }

  @Override
  public void removeIvyClassWithName(String name)
  {
    // Removal happens in the wrapped repository and is shared with all its other users.
    projectClassRepository.removeIvyClassWithName(name);
  }

  @Override
  public IIvyScriptClassRepository getThreadLocalClassRepository()
  {
    // The result comes straight from the wrapped repository and is not wrapped in this class
    // again.
    return projectClassRepository.getThreadLocalClassRepository();
  }

  public IvyScriptClassRepository getWrappedClassRepository()
  {
    // Unwraps one level only; the static overload below keeps unwrapping.
    return projectClassRepository;
  }

  /**
   * @see #getWrappedClassRepository()
   */
  public static IIvyScriptClassRepository getWrappedClassRepository(IIvyScriptClassRepository classRepository)
  {
    // Keeps unwrapping while the current value is a wrapper. A repository that is not a wrapper,
    // or null, fails the instanceof test and comes back unchanged. Example: a plain repository is
    // returned at once, and a wrapper is replaced by its inner repository before the test runs
    // again.
    while (classRepository instanceof AbstractIvyScriptClassRepositoryWrapper)
    {
      classRepository = ((AbstractIvyScriptClassRepositoryWrapper) classRepository).getWrappedClassRepository();
    }
    return classRepository;
  }

  protected IIvyClass<?> getIvyClassForName(String className, String mostOuterClassNameHint)
  {
    // Not part of the interface, so only this class and subclasses can use the name lookup that
    // takes an outer class name hint.
    return projectClassRepository.getIvyClassForName(className, mostOuterClassNameHint);
  }

  public <T> T getAdapter(Class<T> adapter)
  {
    // The adapter is looked up for this wrapper instance, not for the wrapped repository. The cast
    // is unchecked, so the caller must request a type the manager returns for it.
    return (T) IvyAdapterManager.getAdapterManager().getAdapter(this, adapter);
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    // getClass() reports the runtime type, so a subclass prints its own simple name, giving the
    // form "SubclassName [holderName]" with the wrapped repository's class loader holder name.
    return new StringBuilder(getClass().getSimpleName()).append(" [").append(
            projectClassRepository.getClassLoaderHolder().getName()).append("]").toString();
  }
}
