package ch.veltavan.ivy.scripting.objects;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.scripting.objects.util.IIvyObjectVisitor;
import ch.veltavan.ivy.scripting.objects.util.IListChangeListener;
import ch.veltavan.ivy.scripting.objects.util.IdentityPair;
import ch.veltavan.ivy.scripting.objects.util.IvyMath;
import ch.veltavan.ivy.scripting.objects.util.ListChangedEvent;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.objects.util.MetaTypeUtil;
import ch.veltavan.ivy.scripting.objects.util.Mutable;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Set;

/**
 * Ivy Script data type that implements java.util.List<p>
 * Content type is used to check content when elements are added or set
 * @param <E> the java Class the list contains (must not be a primitie type, use wrappers)
 */
@SuppressWarnings("rawtypes")
@Mutable(true)
@PublicAPI
public final class List<E> extends NestedObject implements java.util.List<E>
{
  private static final long serialVersionUID = 2l;

  /**
   * create an empty list with default capacity (10) and java.lang.Object as type parameter
   * @return a newly create list
   */
  @PublicAPI
  public static List<Object> create()
  {
    return new List<Object>();
  }

  /**
   * create an empty list with default capacity (10) and the given type parameter E
   * @param memberType some MetaType specified as parameter
   * @return a newly create list
   */
  public static <M> List<M> create(MetaType<M> memberType)
  {
    return new List<M>(memberType, 10);
  }

  /**
   * create an empty list with default capacity (10) and the given type parameter
   * @param javaClass some java class used as parameter
   * @return a newly create list
   */
  @PublicAPI
  public static <C> List<C> create(Class<C> javaClass)
  {
    return new List<C>(MetaType.valueOf(javaClass), 10);
  }

  /**
   * create an list given instance of some java.util.List<E>
   * @param javaClass some java class used as parameter
   * @return a newly create list
   */
  public static <C> List<C> create(Class<C> javaClass, java.util.List<C> l)
  {
    return new List<C>(MetaType.valueOf(javaClass), l);
  }

  /**
   * create an list given instance of some object array
   * @param javaClass some java class used as parameter
   * @return a newly create list
   */
  public static <C> List<C> create(Class<C> javaClass, C[] l)
  {
    return new List<C>(MetaType.valueOf(javaClass), Arrays.asList(l));
  }

  /**
   * create an empty list with default as given initial Capacity and java.lang.Object as parameter
   * @param initCap inital capacity
   * @return a newly create list
   */
  @PublicAPI
  public static List<Object> create(int initCap)
  {
    return new List<Object>(MetaType.valueOf(Object.class), initCap);
  }

  /**
   * create an empty list with default as given initial Capacity and the given member type as parameter
   * @param memberType some MetaType specified as parameter
   * @param initCap inital capacity
   * @return a newly create list
   * @param <M> the type parameter of this class, e.g. for a List&lt;String&gt; M will be String
   */
  public static <M> List<M> create(MetaType<M> memberType, int initCap)
  {
    return new List<M>(memberType, initCap);
  }

  /**
   * create an empty list with default as given initial Capacity and the given java class as parameter
   * @param javaClass some java class used as parameter
   * @param initCap inital capacity
   * @return a newly create list
   * @param <C> the type parameter of this class, e.g. for a List&lt;String&gt; C will be String
   */
  @PublicAPI
  public static <C> List<C> create(Class<C> javaClass, int initCap)
  {
    return new List<C>(MetaType.valueOf(javaClass), initCap);
  }

  /**
   * creates a list which wraps the given java array
   * @param array the array to wrap
   * @return a newly create list backed by the array
   */
  public static List<?> forArray(Object array)
  {
    AbstractArrayList lst = ArrayAndListConversions.arrayToList(array);
    return forJavaList(lst.getMemberTypeAsList(), lst);
  }

  /**
   * creates a new List<C> instance which wrapps the given java list,
   * or returns the given list itself if it already is such a List
   * @param javaList a java.util.List implementation
   * @return the newly created list
   * @param <C> the type parameter of this class, e.g. for a List&lt;String&gt; C will be String
   */
  public static <C> List<C> forJavaList(MetaType<C> type, java.util.List<C> javaList)
  {
    // An Ivy List is returned as the same instance: no copy is made and the given type is ignored.
    if (javaList instanceof List)
      return (List<C>) javaList;
    // The caller's list is wrapped, not copied. Set writes through to it. Add and remove first
    // copy it into an ArrayList unless it is an ArrayList or LinkedList, and the caller's list no
    // longer sees changes after that.
    return new List<C>(type, javaList);
  }

  /**
   * Constructs an empty list of java.lang.Object with an initial capacity of 10.
   */
  public List()
  {
    this((MetaType) MetaType.valueOf(Object.class), 10);
  }
  
  private transient MetaType<E> fMemberType;
  private java.util.List<E> myList;
  /** listeners informed about changes of the elements (e.g. by the widgets showing the list); not serialized */
  private transient java.util.List<IListChangeListener> fListChangeListeners;

  /**
   * Adds a listener that is informed about inserted, removed and changed elements.
   * @param listener the listener to add
   */
  public synchronized void addListChangeListener(IListChangeListener listener)
  {
    if (fListChangeListeners == null)
    {
      fListChangeListeners = new ArrayList<>();
    }
    fListChangeListeners.add(listener);
  }

  public synchronized void removeListChangeListener(IListChangeListener listener)
  {
    if (fListChangeListeners != null)
    {
      fListChangeListeners.remove(listener);
    }
  }

  /**
   * Informs the listeners that the element at the index changed (e.g. one of its fields was set).
   * @param index of the changed element
   */
  public void elementChangedAt(int index)
  {
    fireListChanged(ListChangedEvent.elementChanged(this, index));
  }

  private void fireListChanged(ListChangedEvent event)
  {
    java.util.List<IListChangeListener> listeners;
    synchronized (this)
    {
      if (fListChangeListeners == null || fListChangeListeners.isEmpty())
      {
        return;
      }
      listeners = new ArrayList<>(fListChangeListeners);
    }
    for (IListChangeListener listener : listeners)
    {
      listener.changed(event);
    }
  }

  public MetaType<E> getMemberType()
  {
    return fMemberType;
  }
  
  @PublicAPI
  public boolean add(E element)
  {
    // checkType may return a converted Number, so the converted value is stored, not the argument.
    element = checkType(element);
    // Must run before inserting, because a fixed-size backing list such as an array wrapper
    // rejects add.
    makeGrowable();
    myList.add(element);
    fireListChanged(ListChangedEvent.elementInserted(this, myList.size() - 1));
    return true;
  }

  @PublicAPI
  public void add(int index, E element)
  {
    element = checkType(element);
    makeGrowable();
    myList.add(index, element);
    fireListChanged(ListChangedEvent.elementInserted(this, index));
  }

  @PublicAPI
  public boolean addAll(Collection<? extends E> c)
  {
    c = checkCollectionType(c);
    makeGrowable();
    // A null collection counts as empty and returns false, but makeGrowable has already replaced a
    // fixed-size backing list.
    int newCount = (c == null) ? 0 : c.size();
    if (newCount > 0)
    {
      myList.addAll(c);
      fireListChanged(ListChangedEvent.elementsInserted(this, myList.size() - newCount, myList.size() - 1));
      return true;
    }
    return false;
  }

  @PublicAPI
  public boolean addAll(int index, Collection<? extends E> c)
  {
    c = checkCollectionType(c);
    makeGrowable();
    int newCount = (c == null) ? 0 : c.size();
    if (newCount > 0)
    {
      myList.addAll(index, c);
      fireListChanged(ListChangedEvent.elementsInserted(this, index, index + newCount - 1));
      return true;
    }
    return false;
  }

  @PublicAPI
  public E set(int index, E element)
  {
    // Set does not call makeGrowable, so it writes into a wrapped array or caller's list.
    element = checkType(element);
    E old = myList.set(index, element);
    fireListChanged(ListChangedEvent.elementChanged(this, index));
    return old;
  }
  
  @PublicAPI
  public boolean contains(Object o)
  {
    if (myList == null || !myList.contains(o))  
      return false;
    return true;
  }
  
  @PublicAPI
  public boolean containsAll(Collection<?> c)
  {
    if (myList == null || !myList.containsAll(c))  
      return false;
    return true;
  }
  
  @PublicAPI
  public E get(int index)
  {
    if (myList == null)  
      throw new IndexOutOfBoundsException();
    return myList.get(index);
  }
  
  @PublicAPI
  public int indexOf(Object o)
  {
    return myList == null?-1:myList.indexOf(o); 
  }
  
  @PublicAPI
  public boolean isEmpty()
  {
    if (myList == null || myList.isEmpty())  
      return true;
    return false;
  }

  @PublicAPI
  public Iterator<E> iterator()
  {
    return new Itr(0);
  }

  @PublicAPI
  public int lastIndexOf(Object o)
  {
    return myList == null?-1:myList.lastIndexOf(o); 
  }

  @PublicAPI
  public ListIterator<E> listIterator()
  {
    return new ListItr(0);
  }
  
  @PublicAPI
  public ListIterator<E> listIterator(int index)
  {
    return new ListItr(index);
  }

  @PublicAPI
  public boolean remove(Object o)
  {
    makeGrowable();
    // Scans from the start, so the first equal element is removed.
    for (int i = 0; i < size(); i++)
      if (Objects.equals(o, myList.get(i)))
      {
        myList.remove(i);
        fireListChanged(ListChangedEvent.elementRemoved(this, i));
        return true;
      }
    return false;
  }

  @PublicAPI
  public E remove(int index)
  {
    makeGrowable();
    E removed = myList.remove(index);
    fireListChanged(ListChangedEvent.elementRemoved(this, index));
    return removed;
  }

  @PublicAPI
  public boolean removeAll(Collection<?> c)
  {
    makeGrowable();
    boolean result = false;
    // Walking backwards keeps the indices still to visit valid after a removal.
    for (int i = size()-1; i>=0; i--)
    {
      if (c.contains(myList.get(i)))
      {
        myList.remove(i);
        fireListChanged(ListChangedEvent.elementRemoved(this, i));
        result = true;
      }
    }
    return result;
  }

  @PublicAPI
  public boolean retainAll(Collection<?> c)
  {
    makeGrowable();
    boolean result = false;
    for (int i = size()-1; i>=0; i--)
    {
      if (!c.contains(myList.get(i)))
      {
        myList.remove(i);
        fireListChanged(ListChangedEvent.elementRemoved(this, i));
        result = true;
      }
    }
    return result;
  }

  @PublicAPI
  public List<E> subList(int fromIndex, int toIndex)
  {
    // Returns a copy, not a view, so changes to it do not reach this list. If fromIndex is greater
    // than toIndex, the negative capacity makes the ArrayList constructor throw
    // IllegalArgumentException.
    List<E> result = new List<E>(fMemberType, toIndex-fromIndex);
    result.addAll(myList.subList(fromIndex, toIndex));
    return result;
  }

  @PublicAPI
  public E[] toArray()
  {
    // The array is created with the member class, so the cast to E[] holds at runtime; a
    // List<String> yields a String[].
    Class<E> memberClass = fMemberType.getJavaClass();
    Object[] result = (Object[]) Array.newInstance(memberClass, size()); 
    return (E[])toArray(result);
  }

  @PublicAPI
  @SuppressWarnings("unchecked")
  public <T> T[] toArray(T[] a)
  {
    if (myList == null)
    {
      Arrays.fill(a, null);
      return a;
    }
    return myList.toArray(a);
  }

  
  /**
   * Returns an array of the type as given with the argument that wrapps this list
   * The returned object can be casted like an array <code>(arrayClass)</code>
   * NOTE: if we are wrapping some array of that class already, then that array is returned
   * @param arrayClass the Class of the returned array (e.g. <code>(Class<String[]>)(Class<?>)String[].class</code> for lists of String)
   * @return an adapted version of the current array, and has the wanted array type !
   * @throws IllegalArgumentException when the given argument is not an array Class
   */
  public <A> A asArray(Class<A> arrayClass)
  {
    if (!arrayClass.isArray())
      throw new IllegalArgumentException("The argument shold be an array-class, but is "+arrayClass.getCanonicalName());

    // we are a list, wrapping some array which is of the wanted exact class, then return the original array
    if (myList instanceof AbstractArrayList)
    {
      // The wrapped array itself is returned, so writes to it and to this list affect each other.
      Object array = ((AbstractArrayList)myList).getWrappedArray();
      if (arrayClass.isInstance(array))
        return arrayClass.cast(array);
    }

    // create a new array and set the contents
    Object array = ArrayAndListConversions.listToArray(myList, arrayClass);
    // When the array's component type can hold the member type, this list is re-backed by the new
    // array, and from then on the list and the returned array share storage. Otherwise the array
    // is an independent copy.
    if (MetaTypeUtil.metaTypeAsList(arrayClass.getComponentType()).isAssigneableFrom(getMemberType()))
    {
      AbstractArrayList newList = ArrayAndListConversions.arrayToList(array);
      myList = newList;
    }
    return arrayClass.cast(array);
  }

  /**
   * Creates a java list of the given type containing all elements of this list and replaces
   * the internal structure of myList by this java list if it is not already a list of this class
   * If an instance of the given listClass already exists as internal list, then this list is directly returned
   * @param listClass the Class of the returned java list
   * @return a java list of the wanted class containing the elements of this list
   * @throws InstantiationException if we cannot instantiate the list class
   * @throws IllegalAccessException 
   */
  @SuppressWarnings("unchecked")
  public <L extends java.util.List<E>> java.util.List<E> asJavaList(Class<L> listClass)
  throws InstantiationException, IllegalAccessException
  {
    if (listClass.isInstance(this))
      return this;

    if (listClass.isInstance(myList))
      return myList;

    try
    {
      // Needs a no-argument constructor. If it is missing or throws, an InstantiationException is
      // raised with the cause attached.
      java.util.List<E> newList = listClass.getDeclaredConstructor().newInstance();
      newList.addAll(myList);
      // This list is now backed by the new list, so later writes go there until makeGrowable
      // replaces it.
      myList = newList;
      return myList;
    }
    catch (InvocationTargetException | NoSuchMethodException ex)
    {
      InstantiationException instEx = new InstantiationException("Could not instantiate java list class");
      instEx.initCause(ex);
      throw instEx;
    }
  }

  @PublicAPI
  public void clear()
  {
    makeGrowable();
    int oldSize = myList.size();
    myList.clear();
    if (oldSize > 0)
    {
      fireListChanged(ListChangedEvent.elementsRemoved(this, 0, oldSize - 1));
    }
  }

  @PublicAPI
  public int size()
  {
    return myList == null?0:myList.size();
  }

  @PublicAPI
  public void ensureCapacity(int cap)
  {
    // A backing list that is not an ArrayList (LinkedList or array wrapper) is replaced by an
    // ArrayList copy, detaching any wrapped array.
    if (myList instanceof ArrayList)
      ((ArrayList)myList).ensureCapacity(cap);
    else
    {
      ArrayList<E> myNewList = new ArrayList<E>(cap);
      myNewList.addAll(myList);
      myList = myNewList;
    }
  }

  /**
   * Constructs an empty list of the given member type with the given initial capacity.
   */
  private List(MetaType<E> memberType, int initCap)
  {
    myList = new ArrayList<E>(initCap);
    fMemberType = memberType;
  }

  private List(MetaType<E> memberType, java.util.List<E> elements)
  {
    myList = elements;
    fMemberType = memberType;
  }
  
  private void makeGrowable()
  {
    // ArrayList and LinkedList accept inserts and removals, so they are kept as they are. Anything
    // else is copied.
    if (myList instanceof ArrayList || myList instanceof LinkedList)
      return;
    myList = new ArrayList<E>(myList);
  }
  
  @Override @PublicAPI
  @SuppressWarnings("unchecked") 
  public List<E> clone()
  {
    // Shallow copy with a capacity of at least 10. It is always backed by an ArrayList, and
    // elements pass the type check again.
    List<E> clone = new List<E>(fMemberType, Math.max(10, myList.size()));
    clone.addAll(myList);
    return clone;
  }

  /**
   * deep-clones this list (all Cloneable elements are cloned itself, and set as new value)
   */
  @SuppressWarnings("rawtypes") @PublicAPI
  public List<E> deepClone()
  {
    return (List)super.deepClone();
  }
  
  @SuppressWarnings("rawtypes") @Override
  void cloneContent(IdentityHashMap<NestedObject, NestedObject> clonedObjects)
  {
    if (myList == null)
      return;
    for (int i=0;i<size();i++)
    {
      E value = myList.get(i);
      // A null result means the value is not cloneable. The original is kept, so immutable
      // elements stay shared.
      E clone = deepClone(value, clonedObjects);
      if (clone != null)
        myList.set(i, clone);
    }
  }
 
  @SuppressWarnings("unchecked") @Override
  boolean equalsContent(Object aList, Set<IdentityPair<Object, Object>> checked)
  {
    List<?> list = (List<?>) aList;
    // Lists with equal elements but different member types are not equal.
    if (!fMemberType.equals(list.fMemberType) || (size() != list.size()))
      return false;
    int i = 0;
    for (; i < size(); ++i)
    {
      if (get(i) instanceof NestedObject)
      {
        // Nested elements get the shared checked set, so a cyclic structure ends instead of
        // recursing forever.
        if (!((NestedObject) get(i)).equals(list.get(i), checked))
          return false;
      }
      else
      {
        if (!Objects.equals(get(i), list.get(i)))
          return false;
      }
    }
    return true;
  }

  @Override
  @PublicAPI
  int hashCode(int level)
  {
    // Each element is weighted by successive powers of 5, and overflow wraps. For example, the
    // first element gives 5*h0 and the second 25*h1. At level 0 only the member type counts.
    int result = fMemberType.hashCode();
    if (level>0)
    {
      level--;
      int factor=1;
      for (Object element : this)
      {
        factor *= 5;
        result ^= factor*hashCode (element, level);
      }
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  private E checkType(Object object)
  {
    if (object == null)
      return null;

    // A Number of another type is converted into a numeric member class by IvyMath.castInto. Any
    // other mismatch throws IllegalArgumentException. Null is always accepted.
    if (fMemberType.isInstance(object))
      return (E)object;
    if (object instanceof Number)
    {
      Class memberClass = fMemberType.getJavaClass();
      if (Number.class.isAssignableFrom(memberClass))
        return (E)IvyMath.castInto((Number)object, memberClass);
    }
    throw new IllegalArgumentException("Wrong member-type of '"+object+"' for list");
  }

  @SuppressWarnings("unchecked")
  private Collection<? extends E> checkCollectionType(Collection<? extends E>  coll)
  {
    if (coll == null)
      return null;

    // An Ivy List with an assignable member type skips the per-element check.
    if (coll instanceof List && fMemberType.isAssigneableFrom(((List)coll).getMemberType()))
      return coll;
    Class memberClass = fMemberType.getJavaClass();
    // Numeric members need a copy, since checkType may return converted objects. Other types are
    // only validated, and the original collection is returned.
    if (Number.class.isAssignableFrom(memberClass))
    {
      ArrayList<E> newColl = new ArrayList<E>(coll.size());
      for (Object element : coll)
        newColl.add(checkType(element));
      return newColl;
    }

    for (Object element : coll)
      checkType(element);
    return coll;
  }

  @PublicAPI
  public void trimToSize()
  {
    if (myList instanceof ArrayList)
      ((ArrayList)myList).trimToSize();
  }

  void toString(StringBuilder stringBuilder, int maxLength)
  {
    stringBuilder.append( '[' );
    boolean first = true;
    for (E element : this)
    {
      // The length is checked before each element, so the output can exceed maxLength by one
      // element before the marker is appended.
      if (stringBuilder.length()>=maxLength)
      {
        stringBuilder.append(first?"...":",...");
        break;
      }
      if (first)
        first = false;
      else
        stringBuilder.append(", ");
      toString(element, stringBuilder, maxLength);
    }
    stringBuilder.append( ']' );
  }

  /**
   * The Iterator class which wrappes the one of the list
   */
  private class Itr implements Iterator<E>
  {
    ListIterator<E> myIterator;
    
    Itr(int index)
    {
      // Iterators work on the current backing list directly. Their add and set skip the
      // member-type check and makeGrowable.
      myIterator = myList.listIterator(index);
    }
    
    @Override
    public boolean hasNext()
    {
      return myIterator.hasNext();
    }
    @Override
    public E next()
    {
      return myIterator.next();
    }
    @Override
    public void remove()
    {
      myIterator.remove();
    }
  }
    
  /**
   * The ListIterator class which wrappes the list-specific one of the list
   */
  private class ListItr extends Itr implements ListIterator<E>
  {
    ListItr(int index)
    {
      super(index);
    }

    @Override
    public boolean hasPrevious()
    {
      return myIterator.hasPrevious();
    }

    @Override
    public E previous()
    {
      return myIterator.previous();
    }

    @Override
    public int nextIndex()
    {
      return myIterator.nextIndex();
    }

    @Override
    public int previousIndex()
    {
      return myIterator.previousIndex();
    }

    @Override
    public void set(E o)
    {
      myIterator.set(o);
    }

    @Override
    public void add(E o)
    {
      myIterator.add(o);
    }

  }

  @SuppressWarnings("unchecked")
  public <T> T acceptVisitor(IIvyObjectVisitor<T> visitor)
  throws Exception
  {
    return visitor.visitList(this);
  }

}
