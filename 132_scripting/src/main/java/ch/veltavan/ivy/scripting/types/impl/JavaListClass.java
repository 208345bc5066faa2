/*
 * Describes a Java List type to the script engine by pairing the concrete list class with the
 * script class of its elements. The element class decides the displayed name, the data-class field
 * type, whether one list class can be assigned to another, and the signatures of the list methods.
 * ListClassMemberBuilder.addSpecialMethods registers those methods. Each is backed by a static
 * function that casts the target to java.util.List and forwards the call, and most of them return
 * the list itself. New instances come from the list meta type built in the constructor. A list
 * whose element class is the repository's Object class is treated as the untyped form.
 */
package ch.veltavan.ivy.scripting.types.impl;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptInitializationException;
import ch.veltavan.ivy.scripting.help.HelpTextBuilder;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IIvyClassMemberBuilder;
import ch.veltavan.ivy.scripting.types.IJavaListClass;
import ch.veltavan.ivy.scripting.types.IListClass;
import ch.veltavan.ivy.scripting.types.IvyAdapterRuleRepository;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;
import ch.veltavan.ivy.scripting.types.classmembers.impl.IvyBuiltInMethod;
import ch.veltavan.ivy.scripting.types.classmembers.impl.IvyClassMemberBuilder;
import ch.veltavan.ivy.scripting.types.classmembers.impl.ListRejectionFilter;
import ch.veltavan.ivy.scripting.util.IvyBeanUtil;
import ch.veltavan.ivy.scripting.util.StaticHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class JavaListClass<L extends java.util.List<M>, M> extends JavaClass<L> implements IJavaListClass<L, M>
{
  /**
   * Every instance made through the public constructor shares this builder. Subclasses can pass
   * their own builder to the protected constructor, as ListClass does.
   */
  static final ListClassMemberBuilder LIST_BUILDER = new ListClassMemberBuilder();
  /**
   * Script class of the elements. It is set once in the constructor and compared by identity with
   * the repository's Object class to choose the untyped names.
   */
  private IIvyClass<M> memberClass;

  public JavaListClass(Class<L> listType, IIvyClass<M> memberClass, IIvyScriptClassRepository repository)
  {
    this(listType, memberClass, LIST_BUILDER, repository);
  }

  protected JavaListClass(Class<L> listType, IIvyClass<M> memberClass,
                          IIvyClassMemberBuilder builder, IIvyScriptClassRepository repository)
  {
    // Java runs super before any field is assigned, so the element meta type is read from the
    // parameter rather than from the field.
    super(MetaType.listOf(listType, memberClass.getMetaType()), builder, repository);
    this.memberClass = memberClass;
  }

  @Override
  public String getName()
  {
    // An Object element class gives plain "List". Any other element class gives "List<", then the
    // element's name, then ">".
    return memberClass == getRepository().getObjectClass() ? "List" : "List<" + memberClass.getName() + ">";
  }

  @Override
  public String getSimpleName()
  {
    // Follows the same rule as getName, but uses the element's simple name.
    return memberClass == getRepository().getObjectClass() ? "List" : "List<" + memberClass.getSimpleName() + ">";
  }

  @Override
  public String getDataClassFieldTypeName()
  {
    // Uses the canonical name of the Java list class. It appends the element's field type name in
    // angle brackets unless the elements are Object.
    return memberClass == getRepository().getObjectClass() ? this.getJavaClass().getCanonicalName() :
        this.getJavaClass().getCanonicalName() + "<" + memberClass.getDataClassFieldTypeName() + ">";
  }

  @Override
  public boolean isAssigneableFrom(IIvyClass<?> ivyClass, boolean useAutoCasting)
  {
    // The same class, a null class and the null type are all accepted, so a null value fits any
    // list.
    if (ivyClass == this || ivyClass == null || ivyClass instanceof NullClass)
    {
      return true;
    }
    // Between two list classes only the elements are compared; the Java list types themselves are
    // not. A source with Object elements is always accepted. Otherwise this element class must
    // accept the source element class with auto casting turned off, even when the caller asked for
    // it.
    if (ivyClass instanceof JavaListClass)
    {
      IIvyClass<?> otherMember = ((JavaListClass)ivyClass).memberClass;
      if (otherMember.getJavaClass() == Object.class)
      {
        return true;
      }
      return memberClass.isAssigneableFrom(otherMember, false);
    }

    // A source that is not a list is accepted only with auto casting on, and only when the adapter
    // rule repository maps its meta type to this list's meta type.
    if (useAutoCasting)
    {
      MetaType<?> sourceType = ivyClass.getMetaType();
      MetaType<L> type = getMetaType();
      if (IvyAdapterRuleRepository.getInstance().mappingExists(sourceType, type))
      {
        return true;
      }
    }

    return false;
  }

  @Override
  public IIvyClass<M> getMemberClass()
  {
    return memberClass;
  }

  @SuppressWarnings("unchecked")
  @Override
  public L newInstance() throws IvyScriptInitializationException
  {
    try
    {
      // Any exception, whether from the cast or from creating the list, is wrapped in an
      // IvyScriptInitializationException that names this class.
      return (L)((MetaType.MetaTypeList)getMetaType()).newInstance();
    }
    catch (Exception ex)
    {
      throw new IvyScriptInitializationException(this, ex);
    }
  }

  @Override
  public String toString()
  {
    return "ListClass: " + getMetaType();
  }

  /**
   * Builds the script-visible methods of a list class. Each implementation is a static function of
   * the target list and the arguments array, and its arguments match the declared argument types
   * by position.
   */
  protected static class ListClassMemberBuilder extends IvyClassMemberBuilder
  {
    /**
     * Help texts for the documented methods. The hidden overloads are registered without a
     * description.
     */
    private static final String TO_TYPED_LIST_HELPTEXT = new HelpTextBuilder(
            "Converts this list to a list of the given type.<br>"
            + "Each list entry is converted by using the method Object.toType(Object, Class). "
            + "<p><b>Example:</b><br>All entries in the list are converted from TypeX to TypeY:<br>"
            + "<code>List&lt;TypeX&gt; listX = ...;</code><br>"
            + "<code>List&lt;TypeY&gt; listY = listX.toTypedList(TypeY.class);</code>")
            .addParameter("listMemberType","The member type of the return list.")
            .addReturns("This list converted to a List of type <code>listMemberType</code>")
            .addThrows("IllegalArgumentException", "If the conversion fails").getHelpText();
    
    private static final String CLONE_HELPTEXT = new HelpTextBuilder("Clones this list (shallow copy).")
            .addReturns("a shallow clone of this list").getHelpText();
    
    private static final String RETAIN_ALL_HELPTEXT = new HelpTextBuilder(
              "Removes all elements from this list that are not contained in the given collection "
            + "(i.e. keeps only the ones that are part of the given collection).")
            .addParameter("elements", "list with elements to keep").getHelpText();
    
    private static final String REMOVE_ALL_HELPTEXT = new HelpTextBuilder(
            "Removes all elements from this list that are also part of the given collection.")
            .addParameter("elements", "list with elements to remove").getHelpText();
    
    private static final String REMOVE_GET_HELPTEXT = new HelpTextBuilder("Removes the element at the given position and returns it.")
            .addParameter("index","position of the element to get and remove")
            .addReturns("the element at the given position or <code>null</code>").getHelpText();
    
    private static final String REMOVE_AT_HELPTEXT = new HelpTextBuilder("Removes the element at the given positon.")
            .addParameter("index","position of the element to remove").getHelpText();
    
    private static final String REMOVE_HELPTEXT = new HelpTextBuilder("Removes the given element.")
            .addParameter("element","the element to remove").getHelpText();
    
    private static final String SET_HELPTEXT = new HelpTextBuilder("Sets the element at the given index "
            + "to the given value.")
            .addParameter("index","the position of the element to replace")
            .addParameter("element","the new element value").getHelpText();
    
    private static final String GET_HELPTEXT = new HelpTextBuilder("Gets the element at the given index.")
            .addParameter("index","position of the element to get")
            .addReturns("the element at the specified position or <code>null</code>").getHelpText();
    
    private static final String ADDALL_AT_HELPTEXT = new HelpTextBuilder(
            "Inserts all elements of the given collection into this list at the given position.")
            .addParameter("index","the position where the new elements are inserted")
            .addParameter("elements", "the list with elements to insert").getHelpText();
    
    private static final String ADDALL_HELPTEXT = new HelpTextBuilder(
            "Adds all elements of the given list to the end of this list.")
            .addParameter("list", "the list with elements to add").getHelpText();
    
    private static final String ADD_AT_HELPTEXT = new HelpTextBuilder(
            "Inserts the given element into this list at the given position.")
            .addParameter("index","the position where the new element is inserted")
            .addParameter("element","the element to insert").getHelpText();
    
    private static final String ADD_HELPTEXT = new HelpTextBuilder("Adds the given element at the end of this list.")
            .addParameter("element", "the element to add").getHelpText();
    
    public ListClassMemberBuilder()
    {
      super(new ListRejectionFilter());
    }

    @Override
    protected void addSpecialMethods(IIvyClass<?> listClass, List< IIvyMethod> methodList, IIvyScriptClassRepository repository)
    {

      // The element class types the single-element arguments and the results of get and removeGet.
      // Index arguments are declared as Number, and bulk arguments as a list of Object.
      IIvyClass<?> memberType = ((JavaListClass<?,?>)listClass).getMemberClass();
      IListClass<Object> listOfObjectType = repository.getObjectClass().getListClass();
      IIvyClass<?> collectionType = repository.getIvyClassForType(java.util.Collection.class);
      IIvyClass<Object> objectType = repository.getObjectClass();
      IIvyClass<Number> numberClass = repository.getNumberClass();
      // The mutating methods return the target list, not the value java.util.List gives back, so
      // one call's result can be used for the next call.
      methodList.add(IvyBuiltInMethod.create("add").returnType(listClass)
              .argumentTypes(StaticHelper.typeList(memberType)).description(ADD_HELPTEXT)
              .implementation(ListClassMemberBuilder::add).toIvyBuiltInMethod());

      methodList.add(IvyBuiltInMethod.create("add").returnType(listClass)
              .argumentTypes(StaticHelper.typeList(numberClass, memberType)).description(ADD_AT_HELPTEXT)
              .implementation(ListClassMemberBuilder::addAt).toIvyBuiltInMethod());

      methodList.add(IvyBuiltInMethod.create("addAll").returnType(listClass)
              .argumentTypes(StaticHelper.typeList(listOfObjectType)).description(ADDALL_HELPTEXT)
              .implementation(ListClassMemberBuilder::addAll).toIvyBuiltInMethod());

      // This overload and the other hidden ones accept any Collection under the same name as a
      // documented List-of-Object variant. They are registered with hidden() and have no help
      // text.
      methodList.add(IvyBuiltInMethod.create("addAll").returnType(listClass)
              .argumentTypes(StaticHelper.typeList(collectionType)).hidden()
              .implementation(ListClassMemberBuilder::addAllHidden).toIvyBuiltInMethod());

      methodList.add(IvyBuiltInMethod.create("addAll").returnType(listClass)
              .argumentTypes(StaticHelper.typeList(numberClass, listOfObjectType)).description(ADDALL_AT_HELPTEXT)
              .implementation(ListClassMemberBuilder::addAllAt).toIvyBuiltInMethod());

      methodList.add(IvyBuiltInMethod.create("addAll").returnType(listClass)
              .argumentTypes(StaticHelper.typeList(numberClass, collectionType)).hidden()
              .implementation(ListClassMemberBuilder::addAllAtHidden).toIvyBuiltInMethod());

      methodList.add(IvyBuiltInMethod.create("get").returnType(memberType)
              .argumentTypes(StaticHelper.typeList(numberClass)).description(GET_HELPTEXT)
              .implementation(ListClassMemberBuilder::get).toIvyBuiltInMethod());

      methodList.add(IvyBuiltInMethod.create("set").returnType(listClass)
              .argumentTypes(StaticHelper.typeList(numberClass, memberType)).description(SET_HELPTEXT)
              .implementation(ListClassMemberBuilder::set).toIvyBuiltInMethod());

      // remove passes its Object argument to List.remove(Object), which removes by equality even
      // when the value is a number. Removing by position is left to removeAt and removeGet.
      methodList.add(IvyBuiltInMethod.create("remove").returnType(listClass)
              .argumentTypes(StaticHelper.typeList(objectType)).description(REMOVE_HELPTEXT)
              .implementation(ListClassMemberBuilder::remove).toIvyBuiltInMethod());

      methodList.add(IvyBuiltInMethod.create("removeAt").returnType(listClass)
              .argumentTypes(StaticHelper.typeList(numberClass)).description(REMOVE_AT_HELPTEXT)
              .implementation(ListClassMemberBuilder::removeAt).toIvyBuiltInMethod());

      methodList.add(IvyBuiltInMethod.create("removeGet").returnType(memberType)
              .argumentTypes(StaticHelper.typeList(numberClass)).description(REMOVE_GET_HELPTEXT)
              .implementation(ListClassMemberBuilder::removeGet).toIvyBuiltInMethod());

      methodList.add(IvyBuiltInMethod.create("removeAll").returnType(listClass)
              .argumentTypes(StaticHelper.typeList(listOfObjectType)).description(REMOVE_ALL_HELPTEXT)
              .implementation(ListClassMemberBuilder::removeAll).toIvyBuiltInMethod());

      // Both removeAll overloads share one implementation, and so do both retainAll overloads.
      // Their functions cast the argument to Collection, which covers the list variant as well.
      methodList.add(IvyBuiltInMethod.create("removeAll").returnType(listClass)
              .argumentTypes(StaticHelper.typeList(collectionType)).hidden()
              .implementation(ListClassMemberBuilder::removeAll).toIvyBuiltInMethod());

      methodList.add(IvyBuiltInMethod.create("retainAll").returnType(listClass)
              .argumentTypes(StaticHelper.typeList(listOfObjectType)).description(RETAIN_ALL_HELPTEXT)
              .implementation(ListClassMemberBuilder::retainAll).toIvyBuiltInMethod());

      methodList.add(IvyBuiltInMethod.create("retainAll").returnType(listClass)
              .argumentTypes(StaticHelper.typeList(collectionType)).hidden()
              .implementation(ListClassMemberBuilder::retainAll).toIvyBuiltInMethod());

      methodList.add(IvyBuiltInMethod.create("clone").returnType(listClass).argumentTypes(StaticHelper.typeList())
              .description(CLONE_HELPTEXT).implementation(ListClassMemberBuilder::clone).toIvyBuiltInMethod());

      // toList returns the same list object, not a copy.
      methodList.add(IvyBuiltInMethod.create("toList").returnType(listClass).argumentTypes(StaticHelper.typeList())
              .hidden().implementation((target, args) -> target).toIvyBuiltInMethod());

      // The returned array's component type is the Java class of the declared member type.
      methodList.add(IvyBuiltInMethod.create("toArray").returnType(memberType.getArrayClass())
              .argumentTypes(StaticHelper.typeList())
              .hidden().implementation((target, args) -> ((java.util.List<?>)target).toArray(
                  (Object[])java.lang.reflect.Array.newInstance(memberType.getJavaClass(), 0))).toIvyBuiltInMethod());

      // The declared result is always a list of Object, whatever class is passed, because the
      // target element type is only a value at run time.
      methodList.add(IvyBuiltInMethod.create("toTypedList").returnType(repository.getObjectClass().getListClass())
              .argumentTypes(StaticHelper.typeList(repository.getIvyClassForType(Class.class)))
              .description(TO_TYPED_LIST_HELPTEXT).implementation(ListClassMemberBuilder::toTypedList).toIvyBuiltInMethod());
    }

    /**
     * Appends the argument. Nothing is wrapped here, so a failing add propagates exactly as
     * List.add throws it.
     */
    private static Object add(Object target, Object[] args)
    {
      ((java.util.List<Object>)target).add(args[0]);
      return target;
    }

    /**
     * Number.intValue truncates the index, so 2.7 inserts at position 2. An index outside 0 to
     * size makes List.add throw, and that exception is not wrapped.
     */
    private static Object addAt(Object target, Object[] args)
    {
      ((java.util.List<Object>)target).add(((Number)args[0]).intValue(), args[1]);
      return target;
    }

    /**
     * Unlike add, any failure here is wrapped in InvocationTargetException, including a
     * ClassCastException when the argument is not a List.
     */
    private static Object addAll(Object target, Object[] args) throws InvocationTargetException
    {
      try
      {
        ((java.util.List<Object>)target).addAll((java.util.List<Object>)args[0]);
        return target;
      }
      catch(Exception ex)
      {
        throw new InvocationTargetException(ex);
      }
    }

    private static Object addAllHidden(Object target, Object[] args) throws InvocationTargetException
    {
      try
      {
        ((java.util.List<Object>)target).addAll((java.util.Collection<Object>)args[0]);
        return target;
      }
      catch(Exception ex)
      {
        throw new InvocationTargetException(ex);
      }
    }

    /**
     * Inserts at the truncated index and keeps the given elements in order. For example, adding
     * [x, y] at index 1 to [a, b] gives [a, x, y, b].
     */
    private static Object addAllAt(Object target, Object[] args) throws InvocationTargetException
    {
      try
      {
        ((java.util.List<Object>)target).addAll(((Number)args[0]).intValue(), (java.util.List<Object>)args[1]);
        return target;
      }
      catch(Exception ex)
      {
        throw new InvocationTargetException(ex);
      }
    }

    private static Object addAllAtHidden(Object target, Object[] args) throws InvocationTargetException
    {
      try
      {
        ((java.util.List<Object>)target).addAll(((Number)args[0]).intValue(), (java.util.Collection<Object>)args[1]);
        return target;
      }
      catch(Exception ex)
      {
        throw new InvocationTargetException(ex);
      }
    }

    /**
     * An index error, such as asking for index 3 in a list of size 3, arrives as an
     * InvocationTargetException wrapping the IndexOutOfBoundsException.
     */
    private static Object get(Object target, Object[] args) throws InvocationTargetException
    {
      try
      {
        return ((java.util.List<Object>)target).get(((Number)args[0]).intValue());
      }
      catch(Exception ex)
      {
        throw new InvocationTargetException(ex);
      }
    }

    /**
     * Replaces the element in place and returns the list instead of the old element that List.set
     * returns.
     */
    private static Object set(Object target, Object[] args) throws InvocationTargetException
    {
      try
      {
        ((java.util.List<Object>)target).set(((Number)args[0]).intValue(), args[1]);
        return target;
      }
      catch(Exception ex)
      {
        throw new InvocationTargetException(ex);
      }
    }

    private static Object remove(Object target, Object[] args)
    {
      ((java.util.List<Object>)target).remove(args[0]);
      return target;
    }

    /**
     * Discards the element List.remove(int) returns and hands back the list. removeGet makes the
     * same call but returns that element.
     */
    private static Object removeAt(Object target, Object[] args)
    {
      ((java.util.List<Object>)target).remove(((Number)args[0]).intValue());
      return target;
    }

    private static Object removeGet(Object target, Object[] args)
    {
      return ((java.util.List<Object>)target).remove(((Number)args[0]).intValue());
    }

    /**
     * Nothing is wrapped here. An argument that is not a Collection throws ClassCastException
     * directly.
     */
    private static Object removeAll(Object target, Object[] args)
    {
      ((java.util.List<Object>)target).removeAll((java.util.Collection<Object>)args[0]);
      return target;
    }

    private static Object retainAll(Object target, Object[] args)
    {
      ((java.util.List<Object>)target).retainAll((java.util.Collection<Object>)args[0]);
      return target;
    }

    /**
     * getDeclaredMethod finds only methods declared by the runtime class itself, not inherited
     * ones. A list class without its own accessible clone therefore ends in the RuntimeException.
     * java.util.ArrayList declares a public clone, so an ArrayList yields its shallow copy.
     */
    private static Object clone(Object target, Object[] args)
    {
      try
      {
        Method cloneMethod = target.getClass().getDeclaredMethod("clone");
        return cloneMethod.invoke(target);
      }
      catch (Exception ex)
      {
        throw new RuntimeException("Could not execute clone method on list object " + target);
      }
    }

    /**
     * The conversion is done by IvyBeanUtil.toTypedList. args[0] must be a Class, and any failure
     * is wrapped in InvocationTargetException.
     */
    private static Object toTypedList(Object target, Object[] args) throws InvocationTargetException {
      try {
        return IvyBeanUtil.toTypedList((java.util.List<?>)target, (Class<?>)args[0]);
      } catch (Exception ex) {
        throw new InvocationTargetException(ex);
      }
    }
  }
}
