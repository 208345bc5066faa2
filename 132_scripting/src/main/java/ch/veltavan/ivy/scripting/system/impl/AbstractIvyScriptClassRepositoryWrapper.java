/*
 * Implements IIvyScriptClassRepository by forwarding every interface call unchanged to the one
 * IvyScriptClassRepository given at construction. Subclasses may override single lookups while all
 * other calls fall through to the delegate. The delegate is held in a final field and never
 * replaced, so getLock, invalidateAllIvyClasses and removeIvyClassWithName act on the same state
 * that code using the delegate directly sees. The static getWrappedClassRepository strips any
 * number of wrapper layers to reach the first repository that is not a wrapper.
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

public class AbstractIvyScriptClassRepositoryWrapper implements IIvyScriptClassRepository
{
  /**
   * The single delegate for every call. It is final, so a wrapper talks to the same repository for
   * its whole life.
   */
  private final IvyScriptClassRepository projectClassRepository;

  public AbstractIvyScriptClassRepositoryWrapper(IvyScriptClassRepository classRepository)
  {
    // There is no null check here, so a null argument only shows up as a NullPointerException on
    // the first delegated call.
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
    // The type parameter passes straight through, so the caller gets an IIvyClass<T> typed to
    // match the given meta type.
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
    // Callers that synchronize on the returned object share one lock with code that uses the
    // wrapped repository directly.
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
    // The hint is passed on untouched; this wrapper adds no lookup logic of its own.
    return projectClassRepository.hasIvyClass(className, mostOuterClassNameHint);
  }

  @Override
  public void invalidateAllIvyClasses()
  {
    // Invalidation happens in the delegate, so it is visible through every wrapper that holds the
    // same delegate.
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
    projectClassRepository.removeIvyClassWithName(name);
  }

  @Override
  public IIvyScriptClassRepository getThreadLocalClassRepository()
  {
    // The delegate's result is returned as is and is not wrapped again, so calls on it do not pass
    // through any overrides of this wrapper's subclass.
    return projectClassRepository.getThreadLocalClassRepository();
  }

  /**
   * Gets the wrapped/decorated project class repository.
   *
   * @return Project class repository
   */
  public IvyScriptClassRepository getWrappedClassRepository()
  {
    return projectClassRepository;
  }

  /**
   * Gets the wrapped/decorated class repository (the base implementation) from {@code classRepository} if it is a
   * instance of this abstract wrapper class.
   *
   * @param classRepository May be an instance of this abstract wrapper class
   * @return the wrapped class repository - if we did not get a wrapper, {@code classRepository} itself is returned
   */
  public static IIvyScriptClassRepository getWrappedClassRepository(IIvyScriptClassRepository classRepository)
  {
    // Each pass of the loop removes one wrapper layer, and the loop stops at the first object that
    // is not a wrapper. A plain repository therefore comes back unchanged, and null comes back as
    // null because instanceof is false for null.
    IIvyScriptClassRepository result = classRepository;
    while (result instanceof AbstractIvyScriptClassRepositoryWrapper)
    {
      result = ((AbstractIvyScriptClassRepositoryWrapper) result).getWrappedClassRepository();
    }
    return result;
  }

  /**
   * Pass-through to the wrapped class repository.
   */
  protected IIvyClass<?> getIvyClassForName(String className, String mostOuterClassNameHint)
  {
    // A protected method cannot implement a public interface method, so this gives only subclasses
    // access to the delegate's hinted lookup.
    return projectClassRepository.getIvyClassForName(className, mostOuterClassNameHint);
  }

  @Override
  public String toString()
  {
    // getClass() yields the runtime subclass, so the output looks like "SomeWrapper [holderName]".
    // It needs the delegate's class loader holder to be non-null.
    return getClass().getSimpleName() + " [" + projectClassRepository.getClassLoaderHolder().getName() + "]";
  }
}
