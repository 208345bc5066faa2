/*
 * Describes a scripting type backed by a MetaType, and lazily builds its fields, methods and
 * constructors through a member builder, caching them for lookups by name and argument types. Each
 * cache is filled on first access under the repository's lock using double-checked locking.
 * refresh swaps in a MetaType for a reloaded Java class and clears every cache, so the next access
 * rebuilds it. Method and constructor lookups try a strict type match before one that allows
 * adapter-based autocasting, and castInto uses the same adapter rules to convert values. List and
 * array variants of the type are handed to a ListAndArrayMemberClass that is refreshed alongside.
 */
package ch.veltavan.ivy.scripting.types.impl;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptInitializationException;
import ch.veltavan.ivy.scripting.help.HelpTextConfiguration;
import ch.veltavan.ivy.scripting.help.IConfigurableHelpTextProvider;
import ch.veltavan.ivy.scripting.help.NullHelpText;
import ch.veltavan.ivy.scripting.language.impl.InitializationUtil;
import ch.veltavan.ivy.scripting.language.impl.NullWrapper;
import ch.veltavan.ivy.scripting.objects.util.IMetaTypeVisitor;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IArrayClass;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IIvyClassMemberBuilder;
import ch.veltavan.ivy.scripting.types.IJavaListClass;
import ch.veltavan.ivy.scripting.types.IListClass;
import ch.veltavan.ivy.scripting.types.IvyAdapterRuleRepository;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyConstructor;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;
import ch.veltavan.ivy.scripting.types.classmembers.impl.IvyClassMemberBuilder;
import ch.veltavan.ivy.scripting.util.StaticHelper;
import ch.veltavan.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Strings;

/**
 * Abstract implementation for a Java class
 * 
 * @param <T>
 *            the type which is represented by this class
 */
public class IvyClass<T> implements IIvyClass<T>
{

  /**
   * A visitor that is used to refresh all MetaTypes of a given class
   */
  private static class MetaTypeRefresher implements IMetaTypeVisitor<MetaType<?>>
  {

    /**
     * The reloaded class; any Java meta type whose class has the same name is replaced by a meta
     * type for this class.
     */
    private final Class<?> javaClass;

    @SuppressWarnings("unchecked")
    MetaTypeRefresher(Class<?> _javaClass)
    {
      this.javaClass = _javaClass;
    }

    /** @see ch.veltavan.ivy.scripting.objects.util.IMetaTypeVisitor#visitJava(ch.veltavan.ivy.scripting.objects.util.MetaType.MetaTypeJava) */
    @Override
    public <X> MetaType<?> visitJava(MetaType.MetaTypeJava<X> javaType)
    {
      // Matching by name rather than by Class identity is needed because a class loaded again by
      // another class loader is a distinct Class object with the same name.
      if (javaType.getJavaClass().getName().equals(javaClass.getName()))
      {
        return MetaType.valueOf(javaClass);
      }
      return javaType;
    }

    /** @see ch.veltavan.ivy.scripting.objects.util.IMetaTypeVisitor#visitList(ch.veltavan.ivy.scripting.objects.util.MetaType.MetaTypeList) */
    @Override
    public <X extends List<Y>, Y> MetaType<?> visitList(MetaType.MetaTypeList<X, Y> listType)
    {
      // Recurses into the element type, so a list of a reloaded class gets a fresh element meta
      // type while keeping its own list Java class.
      MetaType<?> mt = listType.getMemberType().acceptVisitor(this);
      @SuppressWarnings("unchecked")
      Class<? extends List<Y>> listJavaClass = (Class<? extends List<Y>>) listType.getJavaClass();
      return MetaType.listOf(listJavaClass, (MetaType<Y>) mt);
    }

    /** @see ch.veltavan.ivy.scripting.objects.util.IMetaTypeVisitor#visitNull() */
    @Override
    public MetaType<?> visitNull()
    {
      return MetaType.nullType();
    }

    /** @see ch.veltavan.ivy.scripting.objects.util.IMetaTypeVisitor#visitTuple(ch.veltavan.ivy.scripting.objects.util.MetaType.MetaTypeTuple) */
    @Override
    public MetaType<?> visitTuple(MetaType.MetaTypeTuple tupleType)
    {
      // Tuples are returned as they are; their component types are not visited.
      return tupleType;
    }

  }

  private final static Logger LOGGER = Logger.getPackageLogger(IvyClass.class);

  /**
   * Plain field published through the volatile fieldMap, which is always written after it.
   */
  private List<IIvyField> fields;
  /**
   * Supplies the list, Java list and array classes of this type; created once and refreshed with
   * the same Java class as this class.
   */
  private ListAndArrayMemberClass<T> listAndArrayMember;
  /**
   * The volatile maps and lists are the double-checked-locking flags; fields is plain and is
   * written before its volatile partner, so a reader that sees the partner non-null also sees it.
   */
  private volatile Map<String, IIvyField> fieldMap;
  private volatile List<IIvyMethod> methods;
  private volatile Map<String, IIvyMethod[]> methodMap;
  private volatile List<IIvyConstructor> constructors;

  /**
   * Produces the fields, methods and constructors on each rebuild; it receives this class and the
   * repository.
   */
  private IIvyClassMemberBuilder builder;
  private IIvyScriptClassRepository repository;
  private MetaType<T> type;

  /**
   * Creates a class which uses the default member builder
   */
  public IvyClass(MetaType<T> _type, IIvyScriptClassRepository _repository)
  {
    this(_type, null, _repository);
  }

  /**
   * Creates a class with the given member builder (the default one if null)
   */
  public IvyClass(MetaType<T> _type, IIvyClassMemberBuilder _builder, IIvyScriptClassRepository _repository)
  {
    super();
    type = _type;
    // A null builder falls back to IvyClassMemberBuilder.DEFAULT, so builder is never null.
    this.builder = _builder == null ? IvyClassMemberBuilder.DEFAULT : _builder;
    repository = _repository;
    // Uses the Java class of the initial meta type; refreshIntern later passes the reloaded class
    // to it.
    listAndArrayMember = new ListAndArrayMemberClass<>(this, type.getJavaClass(), repository);
  }

  /**
   * @see ch.veltavan.ivy.scripting.types.IIvyClass#getName()
   */
  @Override
  public String getName()
  {
    return type.getName();
  }


  /**
   * @see ch.veltavan.ivy.scripting.objects.util.IMetaType#getSimpleName()
   */
  @Override
  public String getSimpleName()
  {
    return type.getSimpleName();
  }

  /**
   * @see ch.veltavan.ivy.scripting.objects.util.IMetaType#getDataClassFieldTypeName()
   */
  @Override
  public String getDataClassFieldTypeName()
  {
    return getName();
  }

  /**
   * @see ch.veltavan.ivy.scripting.types.IIvyClass#isAssigneableFrom(ch.veltavan.ivy.scripting.types.IIvyClass, boolean)
   */
  @Override
  public boolean isAssigneableFrom(IIvyClass<?> ivyClass, boolean useAutoCasting)
  {
    // The same class, a missing class and the null class are all accepted, so null can be assigned
    // to any type.
    if ((ivyClass == this) || (ivyClass == null) || (ivyClass instanceof NullClass))
    {
      // don't make boneheaded problems
      return true;
    }
    MetaType<?> otherType = ivyClass.getMetaType();
    Class<?> otherClass = ivyClass.getJavaClass();
    // Without a Java class nothing can be compared, so the check is permissive.
    if (otherClass == null)
    {
      // cant predict
      return true;
    }
    if (type.isAssigneableFrom(otherType))
    {
      return true;
    }

    // Only when autocasting is allowed, an adapter rule from the source meta type to this type
    // also counts as assignable.
    if (useAutoCasting)
    {
      MetaType<?> sourceType = ivyClass.getMetaType();
      if (IvyAdapterRuleRepository.getInstance().mappingExists(sourceType, type))
      {
        return true;
      }
    }

    return false;
  }

  @Override
  public final boolean isInstance(final Object object)
  {
    // The raw cast lets isInstance accept any Object.
    return ((MetaType) type).isInstance(object);
  }

  /**
   * @see ch.veltavan.ivy.scripting.types.IIvyClass#getSuperclass()
   */
  @Override
  public IIvyClass<?> getSuperclass()
  {
    Class<?> sc = getJavaClass();
    if (sc == null)
    {
      return null;
    }
    // Returns null for interfaces, primitives and Object itself, which have no superclass;
    // otherwise the repository supplies the wrapper.
    sc = sc.getSuperclass();
    if (sc != null)
    {
      return repository.getIvyClassForType(sc);
    }
    return null;
  }

  @Override
  public Class<T> getJavaClass()
  {
    return type.getJavaClass();
  }

  /**
   * @see ch.veltavan.ivy.scripting.types.IIvyClass#getMetaType()
   */
  @Override
  public MetaType<T> getMetaType()
  {
    return type;
  }

  /**
   * @see ch.veltavan.ivy.scripting.types.IIvyClass#getFields()
   */
  @Override
  public List<IIvyField> getFields()
  {
    List<IIvyField> currentFields;
    do
    {
      // Loops because a concurrent refresh can set fields back to null between the initialization
      // and the read; the loop repeats until a built list is seen.
      initializeFieldsIfNecessary();
      currentFields = fields;
    }
    while (currentFields == null);
    return currentFields;
  }

  /**
   * @see ch.veltavan.ivy.scripting.types.IIvyClass#getVisibleFields(ch.veltavan.ivy.scripting.types.IIvyClass.MemberMode)
   */
  @Override
  public List<IIvyField> getVisibleFields(IIvyClass.MemberMode mode)
  {
    return StaticHelper.createVisibleList(getFields(), mode);
  }

  /**
   * @see ch.veltavan.ivy.scripting.types.IIvyClass#getField(java.lang.String)
   */
  @Override
  public IIvyField getField(String fieldName)
  {
    Map<String, IIvyField> currentFieldMap;
    do
    {
      initializeFieldsIfNecessary();
      currentFieldMap = fieldMap;
    }
    while (currentFieldMap == null);
    // An exact key lookup comes first; only on a miss are the keys scanned ignoring case, e.g.
    // "Name" finds a field stored as "name". When several keys differ only in case, the first in
    // HashMap iteration order wins.
    IIvyField ivyField = currentFieldMap.get(fieldName);
    if (ivyField == null)
    {
      // fall back to a case insensitive match
      for (Map.Entry<String, IIvyField> fieldEntry : currentFieldMap.entrySet())
      {
        if (Strings.CI.equals(fieldName, fieldEntry.getKey()))
        {
          ivyField = fieldEntry.getValue();
          LOGGER.debug("Field with name " + fieldName + " not found on class " + getName() + ". Fallback to field "
                  + fieldEntry.getKey());
          break;
        }
      }
    }
    return ivyField;
  }

  /**
   * @see ch.veltavan.ivy.scripting.types.IIvyClass#getMethods()
   */
  @Override
  public final List<IIvyMethod> getMethods()
  {
    List<IIvyMethod> currentMethods;
    do
    {
      initializeMethodsIfNecessary();
      currentMethods = methods;
    }
    while (currentMethods == null);

    return currentMethods;
  }

  /**
   * @see ch.veltavan.ivy.scripting.types.IIvyClass#getVisibleMethods(ch.veltavan.ivy.scripting.types.IIvyClass.MemberMode)
   */
  @Override
  public List<IIvyMethod> getVisibleMethods(IIvyClass.MemberMode mode)
  {
    return StaticHelper.createVisibleList(getMethods(), mode);
  }


  /**
   * @see ch.veltavan.ivy.scripting.types.IIvyClass#getMethod(java.lang.String, java.util.List)
   */
  @Override
  public final IIvyMethod getMethod(String methodName, List<IIvyClass<?>> argumentTypes)
  {
    Map<String, IIvyMethod[]> currentMethodMap;
    do
    {
      initializeMethodsIfNecessary();
      currentMethodMap = methodMap;
    }
    while (currentMethodMap == null);

    // The map holds all overloads under one name; a missing name or no accepting overload gives
    // null.
    IIvyMethod[] methodArray = currentMethodMap.get(methodName);
    if (methodArray != null)
    {
      // 1st: try to find strict method (!useAutoCasting) !
      for (IIvyMethod method : methodArray)
      {
        // A strict pass over all overloads comes first, so an overload matching exactly wins over
        // an earlier one that would only match after autocasting.
        if (method.acceptAttributeTypes(argumentTypes, false))
        {
          return method; // method call without autocasting
        }
      }

      // 2nd: more relaxed search (with autocasting)
      for (IIvyMethod method : methodArray)
      {
        if (method.acceptAttributeTypes(argumentTypes, true))
        {
          return method; // method call with autocasting
        }
      }

      return null;
    }
    return null;
  }

  /**
   * @see ch.veltavan.ivy.scripting.types.IIvyClass#getConstructors()
   */
  @Override
  public final List<IIvyConstructor> getConstructors()
  {
    List<IIvyConstructor> currentConstructors;
    do
    {
      initializeConstructorsIfNecessary();
      currentConstructors = constructors;
    }
    while (currentConstructors == null);
    return currentConstructors;
  }

  /**
   * @see ch.veltavan.ivy.scripting.types.IIvyClass#getConstructor(java.util.List)
   */
  @Override
  public final IIvyConstructor getConstructor(List<IIvyClass<?>> argumentTypes)
  {
    // Same two passes as getMethod: every constructor is tried without autocasting before any is
    // tried with it.
    List<IIvyConstructor> currentConstructors = getConstructors();

    // search for a constructor without autocasting
    for (IIvyConstructor ivyConstructor : currentConstructors)
    {
      if (ivyConstructor.acceptAttributeTypes(argumentTypes, false))
      {
        return ivyConstructor;
      }
    }

    // search for a constructor with autocasting
    for (IIvyConstructor ivyConstructor : currentConstructors)
    {
      if (ivyConstructor.acceptAttributeTypes(argumentTypes, true))
      {
        return ivyConstructor;
      }
    }

    return null;
  }

  private void initializeFieldsIfNecessary()
  {
    // Fast path without locking once the map is published.
    if (fieldMap != null)
    {
      return;
    }

    // Locks on the repository's shared lock, the same one refresh takes, so a build and a refresh
    // do not interleave.
    synchronized(repository.getLock())
    {
      if (fieldMap == null)
      {
        MetaType<T> oldType;
        do
        {
          oldType = type; // just assign to stack
          // fields is written before fieldMap; readers that see fieldMap non-null therefore also
          // see these fields.
          fields = builder.buildIvyFields(this, repository);
          Map<String, IIvyField> newFieldMap = new HashMap<>();
          for (IIvyField field : fields)
          {
            newFieldMap.put(field.getName(), field);
          }
          // Publishing the volatile map is what marks the fields as initialized.
          fieldMap = newFieldMap;
        }
        // rebuild if the type has been refreshed in the meantime
        while (!oldType.equals(type));
      }
    }
  }

  private void initializeMethodsIfNecessary()
  {
    if (methodMap != null)
    {
      return;
    }

    synchronized(repository.getLock())
    {
      if (methodMap == null)
      {
        MetaType<T> oldType;
        do
        {
          // Captures the current type; when it no longer equals type after building, the methods
          // are built again for the newer type.
          oldType = type; // just assign to stack
          methods = builder.buildIvyMethods(this, repository);
          // methods is written before the volatile methodMap that marks initialization.
          methodMap = StaticHelper.makeMethodMap(methods, IIvyMethod.class);
        }
        while (!oldType.equals(type));
      }
    }
  }

  private void initializeConstructorsIfNecessary()
  {
    if (constructors != null)
    {
      return;
    }

    synchronized(repository.getLock())
    {
      if (constructors == null)
      {
        MetaType<T> oldType;
        do
        {
          oldType = type; // just assign to stack
          // The volatile list is both the cache and the initialization flag.
          constructors = builder.buildIvyConstructors(this, repository);
        }
        // rebuild if the type has been refreshed in the meantime
        while (!oldType.equals(type));
      }
    }
  }

  /**
   * @see ch.veltavan.ivy.scripting.types.IIvyClass#getArrayClass()
   */
  @Override
  public IArrayClass<T[]> getArrayClass()
  {
    return listAndArrayMember.getArrayClass();
  }

  /**
   * @see ch.veltavan.ivy.scripting.types.IIvyClass#newInstance()
   */
  @Override
  public T newInstance() throws IvyScriptInitializationException
  {
    // The first constructor without arguments is the default.
    IIvyConstructor currentDefault = null;
    // Picks the first no-argument constructor in the builder's order; without one, an
    // IvyScriptInitializationException is thrown.
    for (IIvyConstructor constr : getConstructors())
    {
      if (constr.getArgumentTypes().isEmpty())
      {
        currentDefault = constr;
        break;
      }
    }
    if(currentDefault == null)
    {
      throw new IvyScriptInitializationException(this);
    }
    try
    {
      // Any Throwable raised while constructing is wrapped in an IvyScriptInitializationException
      // for this class.
      return (T)currentDefault.newInstance(new Object[0]);
    }
    catch (Throwable th)
    {
      throw new IvyScriptInitializationException(this, th);
    }
  }

  /**
   * @see ch.veltavan.ivy.scripting.types.IIvyClass#newAutoInitializedInstance()
   */
  @Override
  public final T newAutoInitializedInstance() throws IvyScriptInitializationException
  {
    return InitializationUtil.getInitializationValue(this);
  }

  /**
   * @see ch.veltavan.ivy.scripting.types.IIvyClass#getDefaultObject()
   */
  @Override
  public T getDefaultObject()
  {
    // Reference types default to null; subclasses such as the primitive data classes override
    // this.
    return null;
  }

  protected IIvyScriptClassRepository getRepository()
  {
    return repository;
  }

  /**
   * @see ch.veltavan.ivy.scripting.types.IIvyClass#castInto(java.lang.Object)
   */
  @Override
  public Object castInto(Object castee) throws IvyScriptCastException
  {
    // objects pass if null or instanceof
    if (castee == null || isInstance(castee))
    {
      // null and values already of this type pass through unchanged.
      return castee;
    }
    // A NullWrapper stands for script null and is unwrapped to a real null.
    if (castee instanceof NullWrapper)
    {
      // null always conform
      return null;
    }

    // Looks up an adapter rule from the runtime type of the value, so a value with no rule to this
    // type raises IvyScriptCastException.
    MetaType<?> sourceType = MetaType.forObject(castee);
    if (IvyAdapterRuleRepository.getInstance().mappingExists(sourceType, type))
    {
      return IvyAdapterRuleRepository.getInstance().mapTo(castee, type);
    }

    throw new IvyScriptCastException(castee, this); // not compatible
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    return "IvyClass: " + type; //$NON-NLS-1$
  }

  /**
   * @see ch.veltavan.ivy.scripting.types.IIvyClass#getListClass()
   */
  @Override
  public final IListClass<T> getListClass()
  {
    return listAndArrayMember.getListClass();
  }

  @Override
  public final <L extends List<T>> IJavaListClass<L, T> getJavaListClass(Class<L> listType)
  {
    return listAndArrayMember.getJavaListClass(listType);
  }

  public void refresh(Class<T> _javaClass)
  {
    // refresh holds the repository lock; refreshIntern expects its caller to provide it.
    synchronized(repository.getLock())
    {
      refreshIntern(_javaClass);
    }
  }

  public void refreshIntern(Class<?> _javaClass)
  {
    // The new type is set before the caches are cleared, so any rebuild that follows uses it.
    type = refreshMetaType(_javaClass);

    cleanUp();
    listAndArrayMember.refresh(_javaClass);
  }

  private void cleanUp()
  {
    // After this reset each getter rebuilds its members on next use.
    constructors = null;
    fieldMap = null;
    fields = null;
    methodMap = null;
    methods = null;
  }

  /**
   * Resolves any references (to the MetaType of an updated JavaClass)
   * @param _javaClass
   * @return a fresh version of the meta type
   */
  @SuppressWarnings("unchecked")
  private MetaType refreshMetaType(final Class<?> _javaClass)
  {
    // Only Java types matching the given class by name are replaced; other parts of the type are
    // kept.
    return type.acceptVisitor(new MetaTypeRefresher(_javaClass));
  }

  @Override
  public String getHelpText(IConfigurableHelpTextProvider callback)
  {
    if (callback != null)
    {
      // Without a callback, the null help text is returned instead.
      return callback.getHelpText(getHelpTextConfiguration());
    }
    return NullHelpText.getHelpText();
  }

  protected HelpTextConfiguration getHelpTextConfiguration()
  {
    // Describes this type for javadoc-style help; subclasses may supply another configuration.
    return HelpTextConfiguration.javadocForIvyType(this);
  }
}
