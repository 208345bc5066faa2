/*
 * Passes each IIvyScriptClassRepository call it overrides to one IvyScriptClassRepository given at
 * construction and returns the delegate's result unchanged. It keeps no state beyond that
 * reference, so the lookups, invalidation, removal and lock all act on the shared delegate.
 * Subclasses can override single methods to change behaviour while the rest still forward. A
 * static helper strips nested wrappers to reach the innermost repository, and toString names the
 * runtime class together with the delegate's class loader holder.
 */
package ch.veltavan.ivy.scripting.system.impl;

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

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;

/**
 * Wraps a delegate ivy script class repository
 */
public class AbstractIvyScriptClassRepositoryWrapper implements IIvyScriptClassRepository
{

  /**
   * Set once and never replaced. A null argument is accepted by the constructor and first fails
   * with NullPointerException on the first forwarded call.
   */
  private final IvyScriptClassRepository projectClassRepository;

  /**
   * Create new instance
   * @param classRepository
   */
  public AbstractIvyScriptClassRepositoryWrapper(IvyScriptClassRepository classRepository)
  {
    projectClassRepository = classRepository;
  }

  /**
   * This and the following overrides are plain forwards; a subclass changes one lookup by
   * overriding just that method.
   */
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

  /**
   * Hands out the delegate's own lock object, so code synchronizing through the wrapper and code
   * synchronizing on the delegate exclude each other.
   */
  @Override
  public Object getLock()
  {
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

  /**
   * Both hasIvyClass overloads forward as they are; the two-argument form passes the outer class
   * name hint on unchanged.
   */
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

  /**
   * Acts on the shared delegate, so every other holder of the same repository sees the
   * invalidation too.
   */
  @Override
  public void invalidateAllIvyClasses()
  {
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
  public boolean isIvyNumberType(IIvyClass<?> type)
  {
    return projectClassRepository.isIvyNumberType(type);
  }

  @Override
  public boolean isIvyStructuredBaseType(IIvyClass<?> type)
  {
    return projectClassRepository.isIvyStructuredBaseType(type);
  }

  /**
   * Removal also happens in the delegate, not in a view local to this wrapper.
   */
  @Override
  public void removeIvyClassWithName(String name)
  {
    projectClassRepository.removeIvyClassWithName(name);
  }

  /**
   * Returns whatever the delegate returns, not this wrapper, so subclass overrides do not apply to
   * code that uses the thread-local repository.
   */
  @Override
  public IIvyScriptClassRepository getThreadLocalClassRepository()
  {
    return projectClassRepository.getThreadLocalClassRepository();
  }

  /**
   * @return the wrappedClassRepository
   */
  public IvyScriptClassRepository getWrappedClassRepository()
  {
    return projectClassRepository;
  }

  /**
   * Gets the wrapped class repository as far as possible.
   * @param classRepository
   */
  public static IIvyScriptClassRepository getWrappedClassRepository(IIvyScriptClassRepository classRepository)
  {
    // Strips wrapper layers until something that is not a wrapper remains. For example, a wrapper
    // around repository R yields R. A non-wrapper argument, null included, is returned unchanged
    // because instanceof is false for it.
    while (classRepository instanceof AbstractIvyScriptClassRepositoryWrapper)
    {
      classRepository = ((AbstractIvyScriptClassRepositoryWrapper)classRepository).getWrappedClassRepository();
    }
    return classRepository;
  }

  protected IIvyClass<?> getIvyClassForName(String className, String mostOuterClassNameHint)
  {
    return projectClassRepository.getIvyClassForName(className, mostOuterClassNameHint);
  }

  @Override
  public String toString()
  {
    // getClass() names the runtime subclass rather than this class; the bracket holds the name of
    // the delegate's class loader holder.
    return getClass().getSimpleName() + " [" + projectClassRepository.getClassLoaderHolder().getName() + "]";
  }

}
