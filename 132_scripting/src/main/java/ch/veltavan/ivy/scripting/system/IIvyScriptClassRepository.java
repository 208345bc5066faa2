package ch.veltavan.ivy.scripting.system;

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
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;

/**
 * Repository of the classes known to IvyScript: resolves names, java types, meta types and instances to
 * their {@link IIvyClass} and gives the built-in classes of the language.
 */
public interface IIvyScriptClassRepository
{

  /**
   * @return the class that stands for every composite object (data class)
   */
  public IIvyClass<CompositeObject> getAnyCompositeObjectClass();

  public IIvyClass<Binary> getBinaryClass();

  public IIvyClass<Boolean> getBooleanClass();

  public IIvyClass<Character> getCharacterClass();

  public IIvyClass<Date> getDateClass();

  public IIvyClass<DateTime> getDateTimeClass();

  public IIvyClass<Duration> getDurationClass();

  public IIvyClass<BusinessDuration> getBusinessDurationClass();

  public IIvyClass<File> getFileClass();

  public IIvyClass<Integer> getIntegerClass();

  public IIvyClass<Number> getNumberClass();

  public IIvyClass<Object> getNullClass();

  public IIvyClass<Object> getObjectClass();

  public IIvyClass<ch.veltavan.ivy.scripting.objects.Record> getRecordClass();

  public IIvyClass<Recordset> getRecordsetClass();

  public IIvyClass<String> getStringClass();

  public IIvyClass<Time> getTimeClass();

  public IIvyClass<Tree> getTreeClass();

  public IIvyClass<Xml> getXmlClass();

  /**
   * @param metaType meta type
   * @return the class for the meta type
   */
  public <T> IIvyClass<T> getIvyClassForMetaType(MetaType<T> metaType);

  /**
   * @param name fully qualified or imported name of the class
   * @return the class with the given name
   */
  public IIvyClass<?> getIvyClassForName(String name);

  /**
   * @param javaClass java type
   * @return the class for the java type
   */
  public IIvyClass<?> getIvyClassForType(Type javaClass);

  /**
   * @param instance an object, may be null
   * @return the class of the instance (the null class for null)
   */
  public IIvyClass<?> getIvyClassOf(Object instance);

  /**
   * @return the monitor that guards the repository's class cache
   */
  public Object getLock();

  /**
   * @return the names of the classes loaded so far
   */
  public Collection<String> getNamesOfLoadedClasses();

  /**
   * @return the system classes that IvyScript shows to the user
   */
  public List<IIvyClass<?>> getVisibleSystemClasses();

  public boolean hasIvyClass(String className);

  /**
   * @param className name of the class
   * @param mostOuterClassNameHint name of the most outer class if className is an inner class name
   * @return whether a class with that name is known
   */
  public boolean hasIvyClass(String className, String mostOuterClassNameHint);

  /**
   * Drops every loaded class, so that it is loaded again on next use.
   */
  public void invalidateAllIvyClasses();

  public boolean isCompositeObjectClass(IIvyClass<?> type);

  public boolean isIvyBaseType(IIvyClass<?> type);

  public boolean isIvyStructuredBaseType(IIvyClass<?> type);

  public void removeIvyClassWithName(String name);

  /**
   * @return the repository of the current thread (the one that holds the thread's temporary classes)
   */
  public IIvyScriptClassRepository getThreadLocalClassRepository();

}
