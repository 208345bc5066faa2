package ch.veltavan.ivy.scripting.internal.types;

import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IArrayClass;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IJavaListClass;
import ch.veltavan.ivy.scripting.types.IListClass;
import ch.veltavan.ivy.scripting.types.impl.IvyClass;
import ch.veltavan.util.ArrayUtil;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * Holds the <tt>List&lt;T&gt;</tt> and <tt>T[]</tt> counterparts of a member class.
 *
 * @param <T> Java class of this Ivy class object.
 */
public class ListAndArrayMemberClass<T>
{
  private final IIvyScriptClassRepository repository;

  /** Java class of T */
  private Class<T> javaClass;

  /** IvyClass of T */
  private final IIvyClass<T> ivyClass;

  /** Array class of T, created lazily */
  private volatile ArrayClass<T[]> myArrayClass;

  /** List classes of T by their Java list type, created lazily */
  private volatile Map<Class<?>, IJavaListClass<?, T>> myListClasses = new ConcurrentHashMap<Class<?>, IJavaListClass<?, T>>();

  /**
   * @param ivyClass Ivy class type of <code>T</code>.
   * @param javaClass Java class of <code>T</code>.
   * @param repository the Ivy class repository for these member classes
   */
  public ListAndArrayMemberClass(IIvyClass<T> ivyClass, Class<T> javaClass,
        IIvyScriptClassRepository repository)
  {
    this.ivyClass = ivyClass;
    this.javaClass = javaClass;
    this.repository = repository;
  }

  /** @return Array class for this Java (primitive) class. */
  @SuppressWarnings("unchecked")
  public IArrayClass<T[]> getArrayClass()
  {
    // The volatile field and the second null check under the repository lock mean only one array
    // class is created. Callers skipping the lock still see a fully built instance.
    if (myArrayClass == null)
    {
      synchronized(repository.getLock())
      {
        if (myArrayClass == null)
        {
          myArrayClass = new ArrayClass<T[]>((Class<T[]>)ArrayUtil.arrayClassFor(javaClass), repository);
        }
      }
    }
    return myArrayClass;
  }

  /** Updates internal java class reference to the given class for all internal classes. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void refresh(Class<?> _javaClass)
  {
    this.javaClass = (Class<T>)_javaClass;
    for(IJavaListClass<?,?> javaListClass : myListClasses.values())
    {
      ((IvyClass)javaListClass).refreshIntern(_javaClass);
    }
    // The array class is only refreshed if it already exists. A later lazy creation picks up the
    // javaClass updated above.
    if (myArrayClass != null)
    {
      myArrayClass.refreshIntern(_javaClass);
    }
  }

  /** @return The <code>List&lt;T&gt;</code> class in Ivy. */
  @SuppressWarnings("unchecked")
  public final IListClass<T> getListClass()
  {
    return (IListClass<T>)getJavaListClass(List.class);
  }
  
  /** @return The class of the given collection(list) class in Ivy e.g. <code>Vector&lt;T&gt;</code> **/
  @SuppressWarnings("unchecked")
  public final <L extends java.util.List<T>> IJavaListClass<L,T> getJavaListClass(Class<L> listType)
  {
    IJavaListClass<?, T> javaListClass = myListClasses.get(listType);
    if (javaListClass == null)
    {
      synchronized(repository.getLock())
      {
        // The map is read again under the lock because another thread may have stored a class for
        // this list type since the first lookup.
        javaListClass = myListClasses.get(listType);
        if (javaListClass == null)
        {
          // This compares identity, so only the scripting List type itself gets a ListClass. Every
          // other list type gets a generic JavaListClass.
          if (listType == List.class)
          {
            // use specific subclasses of JavaListClass:
            javaListClass = new ListClass<T>(ivyClass, repository);
          }
          else
          {
            javaListClass = new JavaListClass<L, T>(listType, ivyClass, repository);
          }
          myListClasses.put(listType, javaListClass);
        }
      }
    }
    // This cast holds because each entry is stored under the list type it was created for.
    return (IJavaListClass<L, T>) javaListClass;
  }
}
