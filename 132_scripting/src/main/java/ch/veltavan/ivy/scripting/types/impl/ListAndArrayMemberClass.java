/*
 * Caches, for one element script class, the array class and the list classes built over it, and
 * creates each one on its first request. Reads go through a volatile field and a ConcurrentHashMap
 * without locking. Creation rechecks under the repository lock, so concurrent callers receive a
 * single instance for each list type. refresh swaps the element Java class and passes it to every
 * class already created.
 */
package ch.veltavan.ivy.scripting.types.impl;

import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.util.ArrayUtil;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IArrayClass;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IJavaListClass;
import ch.veltavan.ivy.scripting.types.IListClass;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class ListAndArrayMemberClass<T>
{
  private final IIvyScriptClassRepository repository;
  private Class<T> javaClass;
  private final IIvyClass<T> ivyClass;
  private volatile ArrayClass<T[]> myArrayClass;
  private volatile Map<Class<?>, IJavaListClass<?, T>> myListClasses = new ConcurrentHashMap<>();
  
  public ListAndArrayMemberClass(IIvyClass<T> ivyClass, Class<T> javaClass, IIvyScriptClassRepository repository)
  {
    this.ivyClass = ivyClass;
    this.javaClass = javaClass;
    this.repository = repository;
  }
  
  public IArrayClass<T[]> getArrayClass()
  {
    // Double-checked creation. The outer null test skips the lock once the class exists. The inner
    // test stops two threads that both saw null from building two array classes.
    if (myArrayClass == null)
    {
      synchronized (repository.getLock())
      {
        if (myArrayClass == null)
        {
          myArrayClass = new ArrayClass<>(ArrayUtil.arrayClassFor(this.javaClass), repository);
        }
      }
    }
    return myArrayClass;
  }
  
  public void refresh(Class<?> newJavaClass)
  {
    // Only classes that already exist are refreshed. An array class created later is built from
    // the new javaClass.
    this.javaClass = (Class<T>) newJavaClass;
    for (IJavaListClass<?, ?> javaListClass : myListClasses.values())
    {
      ((IvyClass<?>)javaListClass).refreshIntern(newJavaClass);
    }
    if (myArrayClass != null)
    {
      myArrayClass.refreshIntern(newJavaClass);
    }
  }

  @SuppressWarnings("unchecked")
  public final IListClass<T> getListClass()
  {
    return (IListClass<T>)getJavaListClass(List.class);
  }

  @SuppressWarnings("unchecked")
  public final <L extends java.util.List<T>> IJavaListClass<L, T> getJavaListClass(Class<L> listType)
  {
    IJavaListClass<?, T> javaListClass = this.myListClasses.get(listType);
    if (javaListClass == null)
    {
      // The map is read again under the lock because another thread may have inserted this list
      // type since the first read.
      synchronized (repository.getLock())
      {
        javaListClass = this.myListClasses.get(listType);
        if (javaListClass == null)
        {
          // The scripting List type gets a ListClass, which comes with its own builder. Every
          // other list type gets a plain JavaListClass.
          if (List.class.equals(listType))
          {
            javaListClass = new ListClass<T>(this.ivyClass, repository);
          }
          else
          {
            javaListClass = new JavaListClass<L, T>(listType, this.ivyClass, repository);
          }
          this.myListClasses.put(listType, javaListClass);
        }
      }
    }
    return (IJavaListClass<L, T>)javaListClass;
  }  
}
