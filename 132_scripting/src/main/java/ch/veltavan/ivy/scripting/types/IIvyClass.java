package ch.veltavan.ivy.scripting.types;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptInitializationException;
import ch.veltavan.ivy.scripting.help.IHelpTextProvider;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyConstructor;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;

import java.util.List;
import java.util.function.Function;

/**
 * Interface for an Ivy Script class. An Ivy class contains informations about its members (e.g. fields, methods) and
 * defines the Java class used to instantiate and transport objects.
 * 
 */
public interface IIvyClass<T> extends IHelpTextProvider 
{
  /**
   * Determines whether the members of this class are all static,
   * instance-bound or all members together.
   *
   */
  enum MemberMode
  {
    /**
     * ALL accepts every member whatever its static flag. In this mode getVisibleFields and
     * getVisibleMethods list static members before non-static ones.
     */
    ALL(member -> Boolean.TRUE),
    /**
     * ONLY_STATIC and ONLY_NON_STATIC are complements: each member passes exactly one of them, and
     * every member passes ALL. For example, a static method is visible in ALL and ONLY_STATIC but
     * not in ONLY_NON_STATIC.
     */
    ONLY_STATIC(IStaticClassMember::isStatic),
    /**
     * Negation of isStatic, so the two filtered modes never overlap and together cover every
     * member.
     */
    ONLY_NON_STATIC(member -> !member.isStatic());

    /**
     * Test on the member's static flag. It is a Function returning a boxed Boolean, so each
     * constant's test must return a non-null value.
     */
    private final Function<IStaticClassMember, Boolean> visible;
    
    /**
     * Enum constructors are implicitly private; each constant supplies its own visibility test
     * here.
     */
    private MemberMode(Function<IStaticClassMember, Boolean> visible)
    {
      // Set once per constant and final, so a mode's test never changes after class
      // initialisation.
      this.visible = visible;
    }
    
    /**
     * Checks if this member mode makes the given member visible
     * which depends on its "static" state
     * 
     * @param member
     * @return true if visible in this mode
     */
    public boolean isVisible(IStaticClassMember member)
    {
      // The Boolean result is unboxed here, so a null from a test would throw NullPointerException
      // rather than return false. Only the static flag is checked; hidden members are not filtered
      // by this method.
      return visible.apply(member);
    }
  }  

  /**
   * Returns the name of the IvyClass.
   * 
   * @return name
   */
  String getName();

  /**
   * The method returns the name of the data model class.
   * @return class name
   */
  String getDataClassFieldTypeName();

  /**
   * Returns true if the IvyClass is accepted to be assigned to the target class. This method is used
   * by the casting method of an {@link IIvyClass}.
   * 
   * @param, target - the target class
   * @param, isTopMostLevel - indicates that the method will be called initially from outside. After that, nodes of the
   *         class tree call it for their parents and thereby enter another recursion level. This parameter informs
   *         whether we are on the top level, where the method has initially been called externally.
   * @return true if the current class (this) is assignable, else false.
   */
  boolean isAssigneableFrom(IIvyClass<?> target, boolean isTopMostLevel);

  /**
   * Returns true if the specified object is an instance of the current Ivy class (this).
   * 
   * @param object
   * @return true for a class instance object
   */
  boolean isInstance(Object object);

  /**
   * Returns the super class of the {@link #getJavaClass()}. If the Java class is {@link Object} or an interface then
   * null is returned.
   * 
   * @return superclass
   */
  IIvyClass<?> getSuperclass();

  /**
   * Gets the Java-{@link Class} used by this ivy class to instantiate and transport objects.
   * 
   * @return class
   */
  Class<T> getJavaClass();

  /**
   * Returns a list of {@link IIvyField} for all fields. This includes static and non-static public fields for RIA
   * Classes. For data classes only, these fields are returned which are associated with the data but not dynamically
   * fetched via getter/setter methods.
   * 
   * @return {@link List}<{@link IIvyField}>
   */
  List<IIvyField> getFields();

  /**
   * Returns a list of {@link IIvyField} for the given mode. This list will not contain any
   * {@link IIvyField#isHidden() hidden} fields. If the mode is {@link MemberMode#ALL}, the static
   * fields will be listed before the non-static.
   * 
   * @param mode - the mode which members to return
   */
  List<IIvyField> getVisibleFields(MemberMode mode);

  /**
   * Fields of the given mode whose visibility level is at least the given threshold.
   */
  default List<IIvyField> getVisibleFields(VisibilityLevel threshold, MemberMode mode)
  {
    return getFields().stream().filter(mode::isVisible).filter(field -> field.getVisibilityLevel().compareTo(threshold) >= 0).toList();
  }

  /**
   * Static or non-static fields whose visibility level is at least the given threshold.
   */
  default List<IIvyField> getVisibleFields(VisibilityLevel threshold, boolean staticMembers)
  {
    return getVisibleFields(threshold, staticMembers ? MemberMode.ONLY_STATIC : MemberMode.ONLY_NON_STATIC);
  }

  /**
   * Returns the field with the given name or {@code null} if none was found.
   * 
   * @param name - the field name
   */
  IIvyField getField(String name);

  /**
   * Returns a list of {@link IIvyMethod} for all methods. This includes static and non-static, public methods. For data
   * classes only, the getter/setter methods are returned.
   * 
   * @return {@link List}<{@link IIvyMethod}>
   */
  List<IIvyMethod> getMethods();

  /**
   * Returns a list of {@link IIvyMethod} for the given mode. This list will not contain any
   * {@link IIvyMethod#isHidden() hidden} methods. If the mode is {@link MemberMode#ALL}, the static
   * methods will be listed before the non-static.
   * 
   * @param mode - the mode which members to return
   */
  List<IIvyMethod> getVisibleMethods(MemberMode mode);

  /**
   * Methods of the given mode whose visibility level is at least the given threshold.
   */
  default List<IIvyMethod> getVisibleMethods(VisibilityLevel threshold, MemberMode mode)
  {
    return getMethods().stream().filter(mode::isVisible).filter(method -> method.getVisibilityLevel().compareTo(threshold) >= 0).toList();
  }

  /**
   * Returns a method with the given name and parameters.
   * 
   * @param name - the method name
   * @param parameterTypes - a list of the parameter types
   * @return the method or null if no corresponding method found.
   */
  IIvyMethod getMethod(String name, List<IIvyClass<?>> parameterTypes);

  /**
   * Returns a list of {@link IIvyConstructor}. For data classes, these constructors could exist: default empty
   * constructor, constructor as a deep copy and a constructor with all fields as parameter.
   * 
   * @return {@link List}<{@link IIvyConstructor}>
   */
  List<IIvyConstructor> getConstructors();

  /**
   * Returns a constructor with the given parameters.
   * 
   * @param parameterTypes - a list of the parameter types
   * @return the constructor or null if no corresponding constructor found.
   */
  IIvyConstructor getConstructor(List<IIvyClass<?>> parameterTypes);

  /**
   * Returns the array class of the current data model class.
   * 
   * @return {@link IArrayClass} array class
   */
  IArrayClass<T[]> getArrayClass();

  /**
   * Returns the list class of the current data model class.
   * 
   * @return {@link IListClass} list class
   */
  IListClass<T> getListClass();

  /**
   * Gets the {@link List} class of the data model determined by the given Java {@link List}.
   *
   * @param <L> - the Java list
   * @param listType - the Java list class
   * @return the corresponding list class for the list type
   */
  <L extends List<T>> IJavaListClass<L, T> getJavaListClass(Class<L> listType);

  /**
   * Returns a new instance of the current Ivy class (this).
   * 
   * @return new instance
   * @throws IvyScriptInitializationException
   */
  T newInstance() throws IvyScriptInitializationException;

  /**
   * Returns a new instance for auto-initialization checking. This method tries to resolve CICLE conflicts of ivy
   * classes which needs another ivy class for its fields.
   * 
   * @return new instance
   * @throws IvyScriptInitializationException
   */
  T newAutoInitializedInstance() throws IvyScriptInitializationException;

  /**
   * Returns the default object of the current Ivy class (this).
   * 
   * @return default object
   */
  T getDefaultObject();

  /**
   * Returns the casted object by rules defined in the Ivy class (this). If the casting doesn't work, a
   * IvyScriptCastException is thrown.
   * 
   * @param externalObject object to be casted
   * @return cast object
   * @throws IvyScriptCastException
   */
  Object castInto(Object externalObject) throws IvyScriptCastException;

  /**
   * Returns the simple class name of the Ivy class (this). The simple name excludes the package-path of the class.
   * 
   * @return type name
   */
  String getSimpleName();
  
  /**
   * Returns the meta type (or <code>null</code>) for the Java class of this ivy class.
   * 
   * @return meta type
   */
  MetaType<T> getMetaType();
}
