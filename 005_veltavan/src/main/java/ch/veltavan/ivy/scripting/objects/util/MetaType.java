/*
 * Models the type of an Ivy Script value as one of four kinds: a wrapped Java class, a list with a
 * member type, a tuple with named member types, or the null type. forObject derives a type from a
 * runtime value, and valueOfType maps reflection types recursively, so parameterized lists become
 * list types, type variables use their first bound and generic arrays become array classes.
 * Java-class types are cached per Class, while list and tuple types are built fresh and compared
 * by structure. Assignability has three levels, and only STRONG satisfies isAssigneableFrom. The
 * List class that list types use can be swapped for one from another class loader with
 * MetaTypeList.setup and restored with reset.
 */
package ch.veltavan.ivy.scripting.objects.util;

import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.Tuple;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.function.Function;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * MetaType is a model supported by ivy script objects. MetaTypes can either wrap a java class,
 * a tuple (with additional dynamic member information) or a list (with additional member type).
 * Furthermore there is a MetaType for null. Tuples and Lists can be nested in any Java class,
 * tuple or list. 
 *
 * <p>
 * In Ivy Script, this represents the type information what you can do with an &lt;? extends Object&gt;.
 * Its possible to cast Ivy Script objects as one of MetaTypes sub types.
 * </p>
 */
public abstract class MetaType<T>
{
  /**
   * Caches one MetaTypeJava per Class, created on the first lookup, so repeated valueOf calls for
   * the same class return the same instance.
   */
  private static class MetaTypeJavaClassValue extends ClassValue<MetaTypeJava<?>>
  {
    protected MetaTypeJava<?> computeValue(Class<?> type)
    {
      return new MetaTypeJava(type);
    }
  }
  
  /**
   * WEAK is returned only when both sides are numeric Java types that are not directly assignable.
   * For example, an Integer target with a Double source gives WEAK, while a Number target with an
   * Integer source gives STRONG.
   */
  public enum Assignable  
  {
    STRONG,
    WEAK,
    NOT;
  }

  private final static MetaTypeNull NULL_TYPE = new MetaTypeNull();
  private final static MetaTypeJavaClassValue javaMetaTypes = new MetaTypeJavaClassValue();

  public static MetaType<?> forName(String typeName, ClassLoader classLoader) throws ClassNotFoundException
  {
    return MetaTypeNameParser.parse(typeName, null, classLoader);
  }

  public static MetaType<?> forName(String typeName, String mostOuterClassNameHint, ClassLoader classLoader) throws ClassNotFoundException
  {
    return MetaTypeNameParser.parse(typeName, mostOuterClassNameHint, classLoader);
  }

  /**
   * The ivy List check must come before the java.util.List check, because the ivy List is itself a
   * java.util.List and would otherwise lose its recorded member type to Object. A null value fails
   * every instanceof test and so reaches the null branch.
   */
  public static <T> MetaType<T> forObject(T object)
  {
    if (object instanceof List)
    {
      return (MetaType<T>) listOf(((List<?>)object).getMemberType());
    }

    if (object instanceof java.util.List)
    {
      return (MetaType<T>) MetaType.listOf((Class<java.util.List<Object>>)object.getClass(), Object.class);
    }
    
    if (object instanceof Tuple)
    {
      return (MetaType<T>)((Tuple) object).getTupleType();
    }
    if (object == null)
    {
      return (MetaType<T>)MetaType.nullType();
    }
    return MetaType.valueOf((Class<T>)object.getClass());
  }

  public static MetaTypeNull nullType()
  {
    return NULL_TYPE;
  }

  /**
   * The cast goes through the raw type because the cache is typed to MetaTypeJava<?>. The
   * constructor throws IllegalArgumentException for Tuple.class and for the current ivy list
   * class.
   */
  public static <T> MetaTypeJava<T> valueOf(Class<T> javaClass)
  {
     return (MetaTypeJava<T>)(MetaTypeJava)javaMetaTypes.get(javaClass);
  }

  /**
   * Any other Type kind, such as a wildcard, falls back to Object. For example, a field declared
   * as java.util.List<String> is a ParameterizedType and becomes a MetaTypeList whose list class
   * is the java.util.List interface and whose member type is String.
   */
  public static MetaType<?> valueOfType(Type type)
  {
    if (type instanceof Class)
    {
      return ValueOfTypeHelper.valueOfRawType((Class<?>)type);
    }
    if (type instanceof ParameterizedType)
    {
      return ValueOfTypeHelper.valueOfCollection((ParameterizedType)type);  
    }
    if (type instanceof TypeVariable)
    {
      return ValueOfTypeHelper.valueOfEnum((TypeVariable<?>)type);
    }
    if (type instanceof GenericArrayType)
    {
      return ValueOfTypeHelper.valueOfGenericArray((GenericArrayType)type);
    }
    return MetaType.valueOf(Object.class);
  }
  
  private static class ValueOfTypeHelper
  {
    /**
     * Tuple and list classes must be caught here, because MetaTypeJava rejects Tuple.class and the
     * ivy List class. A raw list class gets Object as its member type.
     */
    private static MetaType<?> valueOfRawType(Class<?> rawClass)
    {
      if (rawClass == Tuple.class) return MetaType.anyTuple();
      if (java.util.List.class.isAssignableFrom(rawClass))
      {
        return toGenericListType(rawClass, Object.class);
      }
      return MetaType.valueOf(rawClass);
    }
    
    /**
     * Resolves the member type through valueOfType, so nested arguments recurse:
     * List<List<String>> becomes a list of lists of String.
     */
    private static MetaTypeList<?,?> toGenericListType(Class<?> rawListClass, Type memberType)
    {
      @SuppressWarnings("unchecked")
      MetaType<Object> metaMemberType = (MetaType<Object>)MetaType.valueOfType(memberType);
      @SuppressWarnings("unchecked")
      Class<java.util.List<Object>> listClass = (Class<java.util.List<Object>>)rawListClass;
      return MetaType.listOf(listClass, metaMemberType);        
    }

    /**
     * Only the first type argument is used, and only for list types. A parameterized non-list such
     * as Map<K,V> keeps just its raw class. A raw type that is not a Class falls back to Object.
     */
    private static MetaType<?> valueOfCollection(ParameterizedType type)
    {
      Type raw = type.getRawType();
      if (raw instanceof Class<?>)
      {
        Class<?> rawClass = (Class<?>)raw;
        if (java.util.List.class.isAssignableFrom(rawClass))
        {
          Type[] pt = type.getActualTypeArguments();
          return toGenericListType(rawClass, pt[0]);
        }
        return MetaType.valueOf((Class<?>)raw);
      }
      return MetaType.valueOf(Object.class);
    }
    
    /**
     * Resolves a type variable to its first bound: T extends Number maps to Number, and an
     * unbounded T maps to its implicit Object bound.
     */
    private static MetaType<?> valueOfEnum(TypeVariable<?> type)
    {
      Type[] bounds = type.getBounds();
      if (bounds != null && bounds.length > 0)
      {
        return MetaType.valueOfType(bounds[0]);
      }
      return MetaType.valueOf(Object.class);
    }

    /**
     * Creates an empty array of the resolved component class only to get that array's Class. For
     * example, T[] with T extends Number becomes Number[]. A component whose Java class is null
     * falls back to Object.
     */
    private static MetaTypeJava<?> valueOfGenericArray(GenericArrayType type)
    {
      Type componentType = type.getGenericComponentType();
      MetaType<?> componentMetaType = MetaType.valueOfType(componentType);
      if (componentMetaType.getJavaClass() != null)
      {
        return MetaType.valueOf(Array.newInstance(componentMetaType.getJavaClass(), 0).getClass());
      }
      return MetaType.valueOf(Object.class);
    }
  }

  /**
   * Reads the current ivyListClass, so after setup the list class comes from the configured class
   * loader.
   */
  public static <M> MetaTypeList<List<M>, M> listOf(Class<M> nestedType)
  {
    Class<?> listClass = MetaTypeList.ivyListClass;
    @SuppressWarnings("unchecked")
    Class<List<M>> ivyList = (Class<List<M>>)listClass;
    return new MetaTypeList<List<M>, M>(ivyList, valueOf(nestedType));
  }
  
  public static <L extends java.util.List<M>,M> MetaTypeList<L,M> listOf(Class<L> listType, Class<M> nestedType)
  {
    return new MetaTypeList<L,M>(listType, valueOf(nestedType));
  }

  public static <L extends java.util.List<M>,M> MetaTypeList<L,M> listOf(MetaType<M> nestedType)
  {
    @SuppressWarnings("unchecked")
    Class<L> listType = (Class<L>)MetaTypeList.ivyListClass;
    return new MetaTypeList<L,M>(listType, nestedType);
  }
  
  public static <L extends java.util.List<M>,M> MetaTypeList<L,M> listOf(Class<L> listType, MetaType<M> nestedType)
  {
    return new MetaTypeList<L,M>(listType, nestedType);
  }

  /**
   * The arrays are cloned, so later changes to the caller's arrays cannot change this tuple's
   * stored hash code or its equality. The two-argument form stores null descriptions.
   */
  public static MetaTypeTuple tupleOf(MetaType<?>[] memberTypes, String[] memberNames)
  {
    return new MetaTypeTuple(memberTypes.clone(), memberNames.clone());
  }

  public static MetaTypeTuple tupleOf(MetaType<?>[] memberTypes, String[] memberNames, String[] memberDescription)
  {
    return new MetaTypeTuple(memberTypes.clone(), memberNames.clone(), memberDescription.clone());
  }

  /**
   * Returns a new instance on each call. Because it has no members, the inherited equals treats
   * any two of them as equal, and also treats them as equal to an empty tuple.
   */
  public static MetaTypeAnyTuple anyTuple()
  {
    return new MetaTypeAnyTuple();
  }

  public abstract Class<T> getJavaClass();

  public abstract boolean isInstance(Object object);

  /**
   * A WEAK numeric match counts as not assignable here. Only isAssigneableIgnoringNumberTypesFrom
   * reports WEAK.
   */
  public final boolean isAssigneableFrom(MetaType<?> type)
  {
    if (isAssigneableIgnoringNumberTypesFrom(type) == Assignable.STRONG)
    {
      return true;
    }
    
    return false;
  }
  
  public abstract Assignable isAssigneableIgnoringNumberTypesFrom(MetaType<?> type);
  
  public abstract String getName();

  public abstract String getSimpleName();

  public abstract <M> M acceptVisitor(IMetaTypeVisitor<M> visitor);

  @Override
  public final String toString()
  {
    return getName();
  }
    
  /**
   * Defaults to false. Among the types here, only MetaTypeJava overrides it.
   */
  boolean isNumeric()
  {
    return false;
  }

  public static class MetaTypeNull extends MetaType<Object>
  {
    @Override
    public String getName()
    {
      return "null";
    }

    @Override
    public String getSimpleName()
    {
      return getName();
    }

    @Override
    public Assignable isAssigneableIgnoringNumberTypesFrom(MetaType<?> type)
    {
      return equals(type) ? Assignable.STRONG : Assignable.NOT;
    }

    @Override
    public boolean isInstance(Object object)
    {
      if (object == null)
      {
        return true;
      }
      return false;
    }

    @Override
    public boolean equals(Object obj)
    {
      return obj instanceof MetaTypeNull;
    }

    @Override
    public int hashCode()
    {
      return getName().hashCode();
    }

    /**
     * The null type has no Java class. Callers such as valueOfGenericArray and MetaTypeJava's
     * assignability check test for this before using the class.
     */
    @Override
    public Class<Object> getJavaClass()
    {
      return null;
    }

    @Override
    public <M> M acceptVisitor(IMetaTypeVisitor<M> visitor)
    {
      return visitor.visitNull();
    }
  }

  public static class MetaTypeJava<T> extends MetaType<T>
  {
    private final Class<T> javaClass;
    private String name;

    /**
     * Primitives are wrapped before they are stored, so valueOf(int.class) holds Integer and
     * equals the type for Integer. void is kept as it is.
     */
    private MetaTypeJava(Class<T> javaClass)
    {
      if (javaClass == null)
      {
        throw new IllegalArgumentException("Java class must not be null");
      }
      javaClass = wrap(javaClass);
      if (javaClass.equals(MetaTypeList.ivyListClass))
      {
        throw new IllegalArgumentException("List-classes do not use this type.");
      }
      if (javaClass == Tuple.class)
      {
        throw new IllegalArgumentException("Tuple-classes do not use this type.");
      }
      this.javaClass = javaClass;
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> wrap(Class<T> javaClass)
    {
      return javaClass == void.class ? javaClass : (Class<T>)ClassUtils.primitiveToWrapper(javaClass);
    }

    @Override
    public Class<T> getJavaClass()
    {
      return javaClass;
    }

    @Override
    public boolean isInstance(Object object)
    {
      return javaClass.isInstance(object);
    }

    @Override
    public boolean equals(Object obj)
    {
      if (!(obj instanceof MetaTypeJava<?>)) {
        return false;
      }
      return javaClass.equals(((MetaTypeJava<?>)obj).javaClass);
    }

    @Override
    public int hashCode()
    {
      return javaClass.hashCode();
    }

    /**
     * The name is computed lazily on the first call. getCanonicalName returns null for anonymous
     * and local classes, so the binary name is used for those.
     */
    @Override
    public String getName()
    {
      if (this.name == null) {
        this.name = this.javaClass.getCanonicalName();
        if (this.name == null)
        {
          this.name = this.javaClass.getName();
        }
      }
      return this.name;
    }

    @Override
    public String getSimpleName()
    {
      return this.javaClass.getSimpleName();
    }

    @Override
    public Assignable isAssigneableIgnoringNumberTypesFrom(MetaType<?> type)
    {
      // The null-type test must run first, because the null type's getJavaClass returns null and
      // Class.isAssignableFrom rejects null. List and tuple sources are compared by their Java
      // class, so an Object target accepts them STRONG.
      if (type instanceof MetaTypeNull || javaClass.isAssignableFrom(type.getJavaClass()))
      {
        return Assignable.STRONG;
      }
      else if (this.isNumeric() && type.isNumeric())
      {
        return Assignable.WEAK;
      }
      return Assignable.NOT;
    }
    
    @Override
    boolean isNumeric()
    {
      if (Number.class.isAssignableFrom(javaClass) ||
              (javaClass.isPrimitive() && javaClass != boolean.class && javaClass != char.class))
      {
        return true;
      }
      return false;
    }

    @Override
    public <R> R acceptVisitor(IMetaTypeVisitor<R> visitor)
    {
      return visitor.visitJava(this);
    }
  }
  
  /**
   * Equality needs both the concrete list class and the member type. Assignability compares only
   * the member types.
   */
  public static class MetaTypeList<L extends java.util.List<M>,M> extends MetaType<L>
  {
    private final Class<L> listType;
    private final MetaType<M> memberType;
    /**
     * This static field is shared by all threads and all list types. It controls listOf's default
     * class, newInstance, getName and the classes MetaTypeJava rejects.
     */
    private static Class<?> ivyListClass = List.class;

    private MetaTypeList(Class<L> listType, MetaType<M> memberType)
    {
      this.memberType = memberType;
      this.listType = listType;
    }

    public MetaType<M> getMemberType()
    {
      return memberType;
    }
    
    /**
     * There are three creation paths. The java.util.List interface and this loader's List use
     * List.create. An ivy List loaded by another class loader is created reflectively through its
     * own static create method. Any other class needs a no-arg constructor, or a
     * ReflectiveOperationException is thrown.
     */
    public L newInstance() throws ReflectiveOperationException
    {
      if ((Class<?>) listType == java.util.List.class || (Class<?>) listType == List.class)
      {
        return (L)List.create(memberType);
      }
      if (listType.equals(ivyListClass))
      {
        Method method = ivyListClass.getMethod("create", MetaType.class);
        return (L)method.invoke(null, memberType);
      }
      return listType.getDeclaredConstructor().newInstance();
    }

    @Override
    public boolean isInstance(Object object)
    {
      // Non-ivy lists are checked only by class. Ivy Lists carry a member type, which must match
      // as well.
      if (listType.isInstance(object))
      {
        if (object instanceof List)
        {
          return hasMatchingListMemberTypes(object);
        }
        return true;
      }
      return false;
    }

    /**
     * Steps through nested list levels on both sides in lockstep, then compares the innermost Java
     * classes. For example, a List<List<Number>> type and an object List<List<Integer>> reach
     * Number and Integer, which gives true. An object member type of Object accepts any element
     * type.
     */
    private boolean hasMatchingListMemberTypes(Object object)
    {
      MetaType<?> myMemberType = getMemberType();
      MetaType<?> objectMemberType = ((List<?>)object).getMemberType();

      while (myMemberType instanceof MetaTypeList<?,?>)
      {
        if (!(objectMemberType instanceof MetaTypeList<?,?>)) return false;

        myMemberType = ((MetaTypeList<?,?>)myMemberType).getMemberType();
        objectMemberType = ((MetaTypeList<?,?>)objectMemberType).getMemberType();
      }

      if (objectMemberType.getJavaClass() == Object.class)
      {
        return true;
      }

      return myMemberType.getJavaClass().isAssignableFrom(objectMemberType.getJavaClass());
    }

    @Override
    public Assignable isAssigneableIgnoringNumberTypesFrom(MetaType<?> type)
    {
      if (type instanceof MetaTypeNull)
      {
        return Assignable.STRONG;
      }
      if (type instanceof MetaTypeList<?,?>)
      {
        // The list classes are ignored and the result of comparing member types is passed on
        // unchanged. So List<Integer> from List<Double> gives WEAK.
        return this.memberType.isAssigneableIgnoringNumberTypesFrom(((MetaTypeList<?,?>)type).memberType);
      }
      return Assignable.NOT;
    }

    @Override
    public boolean equals(Object obj)
    {
      if (obj instanceof MetaTypeList<?,?>)
      {
        MetaTypeList<?,?> otherType = (MetaTypeList<?,?>)obj;
        // Here the list class matters: an ivy List<String> and an ArrayList<String> are not equal,
        // even though assignability between them is STRONG.
        return new EqualsBuilder().append(memberType, otherType.memberType).append(listType,otherType.listType).isEquals();
      }
      return false;
    }

    @Override
    public int hashCode()
    {
      return new HashCodeBuilder(7, 31).append(listType).append(memberType).toHashCode();
    }

    @Override
    public String getName()
    {
      // An ivy list prints as List<java.lang.String>. Any other class uses its binary name, for
      // example java.util.ArrayList<java.lang.String>. getSimpleName always prints List<...>.
      String listName = (this.listType == ivyListClass ? "List" : this.listType.getName());
      return listName + "<" + this.memberType.toString() + ">";
    }

    @Override
    public String getSimpleName()
    {
      return "List<" + this.memberType.getSimpleName() + ">";
    }

    @Override
    public Class<L> getJavaClass()
    {
      return this.listType;
    }

    @Override
    public <R> R acceptVisitor(IMetaTypeVisitor<R> visitor)
    {
      return visitor.visitList(this);
    }

    /**
     * Loads the ivy List class through the given class loader without initializing it. List types
     * created earlier keep their old class, so they no longer print as "List" and fail the
     * identity check in newInstance.
     */
    public static void setup(ClassLoader cl)
    {
      try
      {
        ivyListClass = Class.forName(List.class.getName(), false, cl);
      }
      catch (ClassNotFoundException ex)
      {
        throw new RuntimeException("Cannot load ivyScript List class with given class loader " + cl, ex);
      }
    }

    public static void reset()
    {
      ivyListClass = List.class;
    }
    
    public static Class<?> getIvyListClass()
    {
      return ivyListClass;
    }

  }

  /**
   * Member types, names and descriptions are parallel arrays of equal length. The hash code is
   * computed once in the constructor.
   */
  public static class MetaTypeTuple extends MetaType<Tuple>
  {
    private final MetaType<?>[] memberTypes;
    private final String[] memberNames;
    private final String[] memberDescription;
    private String name;
    private String simpleName;
    private final int hashCode;
    
    /**
     * Without locking, concurrent first calls to getCachedIvyClass can each run the provider. A
     * null result is not cached, so the provider runs again on the next call.
     */
    private volatile Object cachedIvyClass;

    private MetaTypeTuple(MetaType<?>[] memberTypes, String[] memberNames)
    {
      this(memberTypes, memberNames, new String[memberTypes.length]);
    }

    private MetaTypeTuple(MetaType<?>[] memberTypes, String[] memberNames, String[] memberDescription)
    {
      if (memberTypes.length != memberNames.length)
      {
        throw new IllegalArgumentException("MemberTypes[] and MemberNames[] must be of equal length");
      }
      if (memberTypes.length != memberDescription.length)
      {
        throw new IllegalArgumentException("MemberTypes[] and MemberDescription[] must be of equal length");
      }
      this.memberTypes = memberTypes;
      this.memberNames = memberNames;
      this.memberDescription = memberDescription;
      this.hashCode = createHashCode();
    }

    public String getMemberName(int n)
    {
      return this.memberNames[n];
    }

    public MetaType<?> getMemberType(int n)
    {
      return this.memberTypes[n];
    }

    /**
     * An unknown name throws IllegalArgumentException instead of returning null.
     */
    public MetaType<?> getMemberType(String memberName)
    {
      int n = getMemberIndex(memberName);
      if (n < 0) {
        throw new IllegalArgumentException("Unknown member name ''" + memberName + "''");
      }
      return getMemberType(n);
    }
    
    public String getMemberDescription(int n) 
    {
      return this.memberDescription[n];
    }

    /**
     * This is a linear scan in which the first match wins, so a duplicate name resolves to its
     * lowest index. memberName must not be null.
     */
    public int getMemberIndex(String memberName)
    {
      for (int i = 0; i < this.memberNames.length; i++) {
        if (memberName.equals(this.memberNames[i])) {
          return i;
        }
      }
      return -1;
    }

    public int getMemberCount()
    {
      return this.memberTypes.length;
    }
    
    public <T> T getCachedIvyClass(Function<MetaTypeTuple, T> ivyClassProvider)
    {
      if (this.cachedIvyClass == null)
      {
        cachedIvyClass = ivyClassProvider.apply(this);
      }
      return (T) this.cachedIvyClass;
    }

    @Override
    public boolean isInstance(Object object)
    {
      // Only a Tuple whose own tuple type is equal passes. Any other value produces a different
      // kind of MetaType.
      return equals(MetaType.forObject(object));
    }

    @Override
    public Assignable isAssigneableIgnoringNumberTypesFrom(MetaType<?> type)
    {
      if (type instanceof MetaTypeNull || equals(type))
      {
        return Assignable.STRONG;
      }
      
      return Assignable.NOT;
    }

    /**
     * Names and types are compared pairwise in order, and descriptions are ignored. Two tuples
     * with the same members in a different order are therefore not equal.
     */
    @Override
    public boolean equals(Object obj)
    {
      if (obj == this) return true;
      if (obj instanceof MetaTypeTuple)
      {
        MetaTypeTuple other = (MetaTypeTuple)obj;
        if (this.memberTypes.length != other.memberTypes.length) return false;

        EqualsBuilder b = new EqualsBuilder();
        for (int i = 0; i < this.memberNames.length; i++)
        {
          b.append(this.memberNames[i], other.memberNames[i]);
          b.append(this.memberTypes[i], other.memberTypes[i]);
        }
        return b.isEquals();
      }
      return false;
    }

    @Override
    public int hashCode()
    {
      return this.hashCode;
    }

    @Override
    public String getName()
    {
      if (name == null)
      {
        name = getNameInternal(false);
      }
      return name;
    }

    @Override
    public String getSimpleName()
    {
      if (simpleName == null)
      {
        simpleName = getNameInternal(true);
      }
      return simpleName;
    }
    
    public String[] getMemberNames()
    {
      return memberNames;
    }
    
    /**
     * For example, members String a and Integer b give "<java.lang.String a,java.lang.Integer b>"
     * in full form and "<String,Integer>" in simple form. Null names are left out.
     */
    private String getNameInternal(boolean simple)
    {
      StringBuilder buf = new StringBuilder("<");
      for (int i = 0; i < this.memberTypes.length; i++)
      {
        if (i > 0)
        {
          buf.append(",");
        }
        buf.append(simple ? this.memberTypes[i].getSimpleName() : this.memberTypes[i].getName());
        if (this.memberNames[i]!=null && !simple)
        {
          buf.append(" ");
          buf.append(this.memberNames[i]);
        }
      }
      buf.append(">");
      return buf.toString();
    }

    @Override
    public Class<Tuple> getJavaClass()
    {
      return Tuple.class;
    }

    @Override
    public <M> M acceptVisitor(IMetaTypeVisitor<M> visitor)
    {
      return visitor.visitTuple(this);
    }

    /**
     * Uses the same fields as equals (types and names, not descriptions), so equal tuples get
     * equal hash codes.
     */
    private int createHashCode()
    {
      HashCodeBuilder b = new HashCodeBuilder();
      for (int i = 0; i < this.memberTypes.length; i++)
      {
        b.append(this.memberTypes[i]);
        b.append(this.memberNames[i]);
      }
      return b.toHashCode();
    }

  }

  /**
   * Has empty member arrays but throws on member queries. It accepts every MetaTypeTuple as
   * STRONG, but not the null type, and accepts any Tuple object as an instance.
   */
  public static class MetaTypeAnyTuple extends MetaTypeTuple
  {
    private MetaTypeAnyTuple()
    {
      super(new MetaType<?>[0], new String[0]);
    }

    @Override
    public int getMemberCount()
    {
      throw new UnsupportedOperationException("AnyTuple: no meta information available (asked for member count)");
    }

    @Override
    public int getMemberIndex(String name)
    {
      throw new UnsupportedOperationException("AnyTuple: no meta information available (asked for index of member '" + name + "')");
    }

    @Override
    public String getMemberName(int n)
    {
      throw new UnsupportedOperationException("AnyTuple: no meta information available (asked for name of member " + n + ")");
    }

    @Override
    public MetaType<?> getMemberType(int n)
    {
      throw new UnsupportedOperationException("AnyTuple: no meta information available (asked for type of member " + n + ")");
    }

    @Override
    public String getName()
    {
      return "<?>";
    }

    @Override
    public String getSimpleName()
    {
      return getName();
    }

    @Override
    public Assignable isAssigneableIgnoringNumberTypesFrom(MetaType<?> type)
    {
      return (type instanceof MetaTypeTuple) ? Assignable.STRONG : Assignable.NOT;
    }

    @Override
    public boolean isInstance(Object object)
    {
      return object instanceof Tuple;
    }



  }

  /**
   * Returns false for null, Tuple values and ivy List values, which forObject maps to the null
   * type, a tuple type or a list type.
   */
  public static boolean hasJavaMetaType(Object object)
  {
    return object!=null && !(object instanceof Tuple) && !(object instanceof List<?>);
  }

}
