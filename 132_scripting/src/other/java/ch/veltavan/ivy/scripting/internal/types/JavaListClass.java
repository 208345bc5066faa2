/*
 * Models a script-visible list type made of a Java List class and a member class, and replaces the
 * raw java.util.List methods with script methods typed by that member class. JavaListClass holds
 * the member class and builds names, data class field types, assignability checks and new
 * instances from it. ListVisibilityFilter hides the reflected List methods whose exact signatures
 * ListClassMemberBuilder replaces, and the builder adds the replacements in addSpecialMethods.
 * Most replacements that change the list return the receiver so that script calls can be chained.
 */
package ch.veltavan.ivy.scripting.internal.types;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptInitializationException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptMethodInvocationException;
import ch.veltavan.ivy.scripting.internal.util.StaticHelper;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.restricted.help.HelpTextBuilder;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IIvyClassMemberBuilder;
import ch.veltavan.ivy.scripting.types.IIvyMethod;
import ch.veltavan.ivy.scripting.types.IJavaListClass;
import ch.veltavan.ivy.scripting.types.IvyAdapterRuleRepository;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.types.impl.IvyClassMemberBuilder;
import ch.veltavan.ivy.scripting.types.impl.IvyMethod;
import ch.veltavan.ivy.scripting.types.impl.JavaClass;
import ch.veltavan.ivy.scripting.types.impl.StandardVisibilityFilter;
import ch.veltavan.ivy.scripting.util.IvyBeanUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Special implementation for List classes.
 */
public class JavaListClass<L extends List<M>, M> extends JavaClass<L> implements IJavaListClass<L, M>
{
  /**
   * One builder serves every list class made with the public constructor, since addSpecialMethods
   * reads the member class from the list class it is given and keeps no per-list state.
   */
  static final ListClassMemberBuilder LIST_BUILDER = new ListClassMemberBuilder();
  /**
   * Compared by identity with the repository's object class to decide whether names print as plain
   * "List" or with a member type.
   */
  private IIvyClass<M> fMemberClass;

  /**
   * Uses the shared LIST_BUILDER, so the filtered List methods and the special list methods are
   * what scripts see.
   */
  public JavaListClass(Class<L> listType, IIvyClass<M> memberClass,
          IIvyScriptClassRepository repository)
  {
    this(listType, memberClass, LIST_BUILDER, repository);
  }

  /**
   * Lets subclasses supply another builder; any builder that extends ListClassMemberBuilder casts
   * the class it is given to JavaListClass.
   */
  protected JavaListClass(Class<L> listType, IIvyClass<M> memberClass,
          IIvyClassMemberBuilder builder, IIvyScriptClassRepository repository)
  {
    // The meta type carries both the Java list type and the member's meta type; newInstance later
    // relies on it being a MetaTypeList.
    super(MetaType.listOf(listType, memberClass.getMetaType()), builder, repository);
    fMemberClass = memberClass;
  }

  @Override
  public String getName()
  {
    // Example: a member class named "String" gives "List<String>", while the repository's object
    // class gives plain "List".
    return fMemberClass == getRepository().getObjectClass() ? "List" : "List<"
            + fMemberClass.getName() + ">";
  }

  @Override
  public String getSimpleName()
  {
    return fMemberClass == getRepository().getObjectClass() ? "List" : "List<"
            + fMemberClass.getSimpleName() + ">";
  }

  @Override
  public String getDataClassFieldTypeName()
  {
    // The member's own field type name is used, so a nested list member yields nested generics,
    // e.g. "java.util.List<java.util.List<java.lang.String>>" when both Java classes are
    // java.util.List with a String member.
    return fMemberClass == getRepository().getObjectClass() ? getJavaClass().getCanonicalName()
            : getJavaClass().getCanonicalName() + "<" + fMemberClass.getDataClassFieldTypeName()
                    + ">";
  }

  @Override
  public boolean isAssigneableFrom(IIvyClass<?> ivyClass, boolean useAutoCasting)
  {
    // The class itself, a missing class and the null class are always assignable, so null can be
    // stored in any list variable.
    if (ivyClass == this || ivyClass == null || ivyClass instanceof NullClass)
    {
      return true;
    }

    // Only the member classes are compared here. A list whose member Java class is Object is
    // accepted as any typed list. Otherwise member assignability is checked without auto casting,
    // so whether List<Integer> fits List<Number> depends only on the member classes.
    if (ivyClass instanceof JavaListClass)
    {
      IIvyClass<?> otherMember = ((JavaListClass<?, ?>) ivyClass).fMemberClass;
      if (otherMember.getJavaClass() == Object.class)
      {
        return true;
      }
      return fMemberClass.isAssigneableFrom(otherMember, false);
    }

    // With auto casting, a non-list source is accepted only when the adapter rule repository has a
    // mapping from its meta type to this list's meta type.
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
    return fMemberClass;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public L newInstance() throws IvyScriptInitializationException
  {
    // The assert only runs when assertions are enabled; without them a null-member list reaches
    // the meta type factory.
    assert (fMemberClass != getRepository().getNullClass()) : "Cannot be instantiated";
    try
    {
      MetaType<L> metaType = getMetaType();
      // Any failure, including a failed cast or an error from the factory, is wrapped into
      // IvyScriptInitializationException naming this class.
      MetaType.MetaTypeList metaTypeList = (MetaType.MetaTypeList) metaType;
      return (L) metaTypeList.newInstance();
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
   * Hides the java list methods that are replaced by the special methods of the member builder.
   */
  private static class ListVisibilityFilter extends StandardVisibilityFilter
  {
    /**
     * Parameter arrays are compared with Arrays.equals against erased types; List.add(E), for
     * example, reflects as add(Object).
     */
    private static final Class<?>[] OBJECT_PARAMETER = new Class[]
    {Object.class};
    private static final Class<?>[] INT_OBJECT_PARAMETERS = new Class[]
    {int.class, Object.class};
    private static final Class<?>[] COLLECTION_PARAMETER = new Class[]
    {Collection.class};
    private static final Class<?>[] INT_COLLECTION_PARAMETERS = new Class[]
    {int.class, Collection.class};
    private static final Class<?>[] INT_PARAMETER = new Class<?>[]
    {int.class};

    @Override
    public VisibilityLevel getMethodVisibility(Method method)
    {
      // Hidden methods are reported as NOT_AVAILABLE; everything else keeps the standard
      // visibility.
      if (isSpecialHandledMethod(method))
      {
        return VisibilityLevel.NOT_AVAILABLE;
      }
      return super.getMethodVisibility(method);
    }

    /**
     * Example: a reflected add(int, Object) matches INT_OBJECT_PARAMETERS and is hidden, while a
     * method named add with any other parameter list falls through to false.
     */
    private boolean isSpecialHandledMethod(Method method)
    {
      Class<?>[] parameterTypes = method.getParameterTypes();
      switch (method.getName())
      {
        case "add":
          return Arrays.equals(parameterTypes, OBJECT_PARAMETER)
                  || Arrays.equals(parameterTypes, INT_OBJECT_PARAMETERS);
        case "set":
          return Arrays.equals(parameterTypes, INT_OBJECT_PARAMETERS);
        case "addAll":
          return Arrays.equals(parameterTypes, COLLECTION_PARAMETER)
                  || Arrays.equals(parameterTypes, INT_COLLECTION_PARAMETERS);
        case "get":
          return Arrays.equals(parameterTypes, INT_PARAMETER);
        case "retainAll":
        case "removeAll":
          return Arrays.equals(parameterTypes, COLLECTION_PARAMETER);
        case "remove":
          return Arrays.equals(parameterTypes, INT_PARAMETER)
                  || Arrays.equals(parameterTypes, OBJECT_PARAMETER);
        // Every overload named "of" or "toArray" is hidden whatever its parameters, because
        // toArray is replaced by a typed version below.
        case "of":
        case "toArray":
          return true;
        case "clone":
          // Only the no-argument clone is hidden, matching the replacement clone that takes no
          // parameters.
          return method.getParameterTypes().length == 0;
      }
      return false;
    }
  }

  protected static class ListClassMemberBuilder extends IvyClassMemberBuilder
  {
    ListClassMemberBuilder()
    {
      // The visibility filter is fixed at construction; each builder hides the same List methods.
      super(new ListVisibilityFilter());
    }

    @Override
    protected void addSpecialMethods(IIvyClass<?> listClass, List<IIvyMethod> methodList,
            IIvyScriptClassRepository repository)
    {
      // The cast requires the class passed in to be a JavaListClass; the member class drives the
      // parameter and return types below.
      IIvyClass<?> memberType = ((JavaListClass<?, ?>) listClass).getMemberClass();
      // The list and collection overloads of addAll, removeAll and retainAll are registered in
      // pairs, one taking a list of the object class and one taking any Collection.
      IIvyClass<?> listOfObjectType = repository.getObjectClass().getListClass();
      IIvyClass<?> collectionType = repository.getIvyClassForType(Collection.class);
      IIvyClass<Object> objectType = repository.getObjectClass();
      IIvyClass<Number> numberClass = repository.getNumberClass();

      // The element parameter is typed by the member class, so script type checks apply before the
      // element reaches the Java list.
      methodList.add(new IvyMethod("add",
              listClass,
              StaticHelper.typeList(memberType),
              VisibilityLevel.NOVICE, new HelpTextBuilder("Adds the given element at the end of this list.")
                      .addParameter("element", "the element to add").getHelpText())
      {
        @Override
        public Object invokeImpl(Object receiver, Object[] arguments)
        {
          @SuppressWarnings("unchecked")
          List<Object> listRoot = (List<Object>) receiver;
          // No try block here or in the other methods without one, so exceptions from the list,
          // such as an unsupported operation on an unmodifiable list, propagate unwrapped.
          listRoot.add(arguments[0]);
          return receiver;
        }
      });

      // Indices arrive as Number and are cut to int with intValue, so 2.7 becomes 2; an index past
      // the size makes List.add throw IndexOutOfBoundsException.
      methodList.add(new IvyMethod("add",
              listClass,
              StaticHelper.typeList(numberClass, memberType),
              VisibilityLevel.NOVICE, new HelpTextBuilder("Inserts the given element into this list at the given position.")
                      .addParameter("index", "the position where the new element is inserted")
                      .addParameter("element", "the element to insert").getHelpText())
      {
        @Override
        public Object invokeImpl(Object receiver, Object[] arguments)
        {
          @SuppressWarnings("unchecked")
          List<Object> listRoot = (List<Object>) receiver;
          listRoot.add(((Number) arguments[0]).intValue(), arguments[1]);
          return receiver;
        }
      });

      // Exceptions from addAll, such as a null argument or an unmodifiable receiver, are wrapped
      // into IvyScriptMethodInvocationException naming this method, receiver and arguments.
      methodList.add(new IvyMethod("addAll",
              listClass,
              StaticHelper.typeList(listOfObjectType),
              VisibilityLevel.NOVICE, new HelpTextBuilder("Adds all elements of the given list to the end of this list.")
                      .addParameter("list", "the list with elements to add").getHelpText())
      {
        @Override
        public Object invokeImpl(Object receiver, Object[] arguments)
                throws IvyScriptMethodInvocationException
        {
          try
          {
            @SuppressWarnings("unchecked")
            List<Object> listRoot = (List<Object>) receiver;
            listRoot.addAll((List<?>) arguments[0]);
            return receiver;
          }
          catch (Exception ex)
          {
            throw new IvyScriptMethodInvocationException(this, receiver, arguments, ex);
          }
        }
      });

      // Registered without visibility level or help text, unlike the list overload above.
      methodList.add(new IvyMethod("addAll",
              listClass,
              StaticHelper.typeList(collectionType))
      {
        @Override
        public Object invokeImpl(Object receiver, Object[] arguments)
                throws IvyScriptMethodInvocationException
        {
          try
          {
            @SuppressWarnings("unchecked")
            List<Object> listRoot = (List<Object>) receiver;
            listRoot.addAll((Collection<? extends Object>) arguments[0]);
            return receiver;
          }
          catch (Exception ex)
          {
            throw new IvyScriptMethodInvocationException(this, receiver, arguments, ex);
          }
        }
      });

      // Inserts the given elements starting at the index in their iteration order, shifting later
      // elements right; e.g. [a, d] with index 1 and [b, c] gives [a, b, c, d].
      methodList.add(new IvyMethod("addAll",
              listClass,
              StaticHelper.typeList(numberClass, listOfObjectType),
              VisibilityLevel.NOVICE, new HelpTextBuilder("Inserts all elements of the given collection into this list at the given position.")
                      .addParameter("index", "the position where the new elements are inserted")
                      .addParameter("elements", "the list with elements to insert").getHelpText())
      {
        @Override
        public Object invokeImpl(Object receiver, Object[] arguments)
                throws IvyScriptMethodInvocationException
        {
          try
          {
            @SuppressWarnings("unchecked")
            List<Object> listRoot = (List<Object>) receiver;
            listRoot.addAll(((Number) arguments[0]).intValue(), (List<?>) arguments[1]);
            return receiver;
          }
          catch (Exception ex)
          {
            throw new IvyScriptMethodInvocationException(this, receiver, arguments, ex);
          }
        }
      });

      methodList.add(new IvyMethod("addAll",
              listClass,
              StaticHelper.typeList(numberClass, collectionType))
      {
        @Override
        public Object invokeImpl(Object receiver, Object[] arguments)
                throws IvyScriptMethodInvocationException
        {
          try
          {
            @SuppressWarnings("unchecked")
            List<Object> listRoot = (List<Object>) receiver;
            listRoot.addAll(((Number) arguments[0]).intValue(), (Collection<? extends Object>) arguments[1]);
            return receiver;
          }
          catch (Exception ex)
          {
            throw new IvyScriptMethodInvocationException(this, receiver, arguments, ex);
          }
        }
      });

      // The return type is the member class, so scripts get a typed element; an out-of-range index
      // is wrapped in IvyScriptMethodInvocationException.
      methodList.add(new IvyMethod("get",
              memberType,
              StaticHelper.typeList(numberClass),
              VisibilityLevel.NOVICE,
              new HelpTextBuilder("Gets the element at the given index.")
                      .addParameter("index", "position of the element to get")
                      .addReturns("the element at the specified position or <code>null</code>").getHelpText())
      {
        @SuppressWarnings("boxing")
        @Override
        public Object invokeImpl(Object receiver, Object[] arguments)
                throws IvyScriptMethodInvocationException
        {
          try
          {
            @SuppressWarnings("unchecked")
            List<Object> listRoot = (List<Object>) receiver;
            // The help text promises null, but List.get on an out-of-range index throws, which
            // ends up in the catch below; null is returned only when the stored element is null.
            return listRoot.get(((Number) arguments[0]).intValue());
          }
          catch (Exception ex)
          {
            throw new IvyScriptMethodInvocationException(this, receiver, arguments, ex);
          }
        }
      });

      // Returns the receiver, not the replaced element that List.set returns.
      methodList.add(new IvyMethod("set",
              listClass,
              StaticHelper.typeList(numberClass, memberType),
              VisibilityLevel.NOVICE,
              new HelpTextBuilder("Sets the element at the given index to the given value.")
                      .addParameter("index", "the position of the element to replace")
                      .addParameter("element", "the new element value").getHelpText())
      {
        @Override
        public Object invokeImpl(Object receiver, Object[] arguments)
                throws IvyScriptMethodInvocationException
        {
          try
          {
            @SuppressWarnings("unchecked")
            List<Object> listRoot = (List<Object>) receiver;
            listRoot.set(((Number) arguments[0]).intValue(), arguments[1]);
            return receiver;
          }
          catch (Exception ex)
          {
            throw new IvyScriptMethodInvocationException(this, receiver, arguments, ex);
          }
        }
      });

      // The parameter is the object class, so any value can be passed; arguments[0] has static
      // type Object, so this always calls List.remove(Object) and removes the first equal element,
      // even for numbers.
      methodList.add(new IvyMethod("remove",
              listClass,
              StaticHelper.typeList(objectType), VisibilityLevel.NOVICE,
              new HelpTextBuilder("Removes the given element.")
                      .addParameter("element", "the element to remove")
                      .getHelpText())
      {
        @Override
        public Object invokeImpl(Object receiver, Object[] arguments)
        {
          @SuppressWarnings("unchecked")
          List<Object> listRoot = (List<Object>) receiver;
          listRoot.remove(arguments[0]);
          return receiver;
        }
      });

      // The index form has its own name, so numeric arguments to "remove" are never read as
      // positions.
      methodList.add(new IvyMethod("removeAt",
              listClass,
              StaticHelper.typeList(numberClass),
              VisibilityLevel.NOVICE,
              new HelpTextBuilder("Removes the element at the given positon.")
                      .addParameter("index", "position of the element to remove")
                      .getHelpText())
      {
        @Override
        public Object invokeImpl(Object receiver, Object[] arguments)
        {
          @SuppressWarnings("unchecked")
          List<Object> listRoot = (List<Object>) receiver;
          // intValue forces the List.remove(int) overload; e.g. removeAt(1) on [a, b, c] leaves
          // [a, c].
          listRoot.remove(((Number) arguments[0]).intValue());
          return receiver;
        }
      });

      // Like removeAt, but returns the removed element typed as the member class instead of the
      // list.
      methodList.add(new IvyMethod("removeGet",
              memberType,
              StaticHelper.typeList(numberClass),
              VisibilityLevel.NOVICE,
              new HelpTextBuilder("Removes the element at the given position and returns it.")
                      .addParameter("index", "position of the element to get and remove")
                      .addReturns("the element at the given position or <code>null</code>").getHelpText())
      {
        @Override
        public Object invokeImpl(Object receiver, Object[] arguments)
        {
          @SuppressWarnings("unchecked")
          List<Object> listRoot = (List<Object>) receiver;
          return listRoot.remove(((Number) arguments[0]).intValue());
        }
      });

      // Removes every occurrence of each element found in the argument, using the list's equality
      // rules.
      methodList.add(new IvyMethod("removeAll",
              listClass,
              StaticHelper.typeList(listOfObjectType),
              VisibilityLevel.NOVICE,
              new HelpTextBuilder("Removes all elements from this list that are also part of the given collection.")
                      .addParameter("elements", "list with elements to remove")

                      .getHelpText())
      {
        @Override
        public Object invokeImpl(Object receiver, Object[] arguments)
        {
          @SuppressWarnings("unchecked")
          List<Object> listRoot = (List<Object>) receiver;
          listRoot.removeAll((List<?>) arguments[0]);
          return receiver;
        }
      });

      methodList.add(new IvyMethod("removeAll",
              listClass,
              StaticHelper.typeList(collectionType))
      {
        @Override
        public Object invokeImpl(Object receiver, Object[] arguments)
        {
          @SuppressWarnings("unchecked")
          List<Object> listRoot = (List<Object>) receiver;
          listRoot.removeAll((Collection<?>) arguments[0]);
          return receiver;
        }
      });

      // Keeps only elements contained in the argument; an empty argument leaves the list empty.
      methodList.add(new IvyMethod("retainAll",
              listClass,
              StaticHelper.typeList(listOfObjectType), VisibilityLevel.NOVICE,
              new HelpTextBuilder("Removes all elements from this list that are not contained in the given collection (i.e. keeps only the ones that are part of the given collection).")
                      .addParameter("elements", "list with elements to keep")
                      .getHelpText())
      {
        @Override
        public Object invokeImpl(Object receiver, Object[] arguments)
        {
          @SuppressWarnings("unchecked")
          List<Object> listRoot = (List<Object>) receiver;
          listRoot.retainAll((List<?>) arguments[0]);
          return receiver;
        }
      });

      methodList.add(new IvyMethod("retainAll",
              listClass,
              StaticHelper.typeList(collectionType))
      {
        @Override
        public Object invokeImpl(Object receiver, Object[] arguments)
        {
          @SuppressWarnings("unchecked")
          List<Object> listRoot = (List<Object>) receiver;
          listRoot.retainAll((Collection<?>) arguments[0]);
          return receiver;
        }
      });

      // Visible only at ADVANCED level; returns a shallow copy, so elements are shared with the
      // original.
      methodList.add(new IvyMethod("clone",
              listClass,
              StaticHelper.typeList(), VisibilityLevel.ADVANCED,
              new HelpTextBuilder("Clones this list (shallow copy).")
                      .addReturns("a shallow clone of this list")
                      .getHelpText())
      {
        @Override
        public Object invokeImpl(Object receiver, Object[] arguments)
        {
          try
          {
            // Looks up clone on the receiver's runtime class itself, so it works only when that
            // class declares clone, as java.util.ArrayList does. Any failure becomes a
            // RuntimeException whose message names the receiver.
            Method cloneMethod = receiver.getClass().getDeclaredMethod("clone");
            return cloneMethod.invoke(receiver);
          }
          catch (Exception ex)
          {
            throw new RuntimeException("Could not execute clone method on list object " + receiver);
          }
        }
      });

      // Returns the same instance, not a copy; changes through the result change the original
      // list.
      methodList.add(new IvyMethod("toList",
              listClass,
              StaticHelper.typeList())
      {
        @Override
        public Object invokeImpl(Object receiver, Object[] arguments)
        {
          return receiver;
        }
      });

      // Read once while building the methods, so the array type matches the member class of this
      // list class.
      final Class<?> memberJavaClass = memberType.getJavaClass();
      methodList.add(new IvyMethod("toArray",
              memberType.getArrayClass(),
              StaticHelper.typeList())
      {
        @Override
        public Object invokeImpl(Object receiver, Object[] arguments)
        {
          @SuppressWarnings("unchecked")
          List<Object> listRoot = (List<Object>) receiver;
          // Example: a List<String> with three elements yields a new String[3]; an element not of
          // the member type causes ArrayStoreException.
          return listRoot.toArray((Object[]) Array.newInstance(memberJavaClass, listRoot.size()));
        }
      });

      // The typed-list conversion does not depend on the member class, so it is built by a
      // separate static method.
      methodList.add(createToTypedListMethod(repository));
    }

    /**
     * Builds an EXPERT-level method that takes a Class and returns a list of the object class; the
     * help text sets out the per-element conversion.
     */
    private static IvyMethod createToTypedListMethod(IIvyScriptClassRepository repository)
    {
      List<IIvyClass<?>> params = new ArrayList<>();
      params.add(repository.getIvyClassForType(Class.class));
      return new IvyMethod("toTypedList",
              repository.getObjectClass().getListClass(),
              params,
              VisibilityLevel.EXPERT,
              new HelpTextBuilder("Converts this list to a list of the given type."
                      + "<br>Each list entry is converted by using the method Object.toType(Object, Class). "
                      + "<p><b>Example:</b>"
                      + "<br>All entries in the list are converted from TypeX to TypeY:"
                      + "<br><code>List&lt;TypeX&gt; listX = ...;</code>"
                      + "<br><code>List&lt;TypeY&gt; listY = listX.toTypedList(TypeY.class);</code>")
                      .addParameter("listMemberType", "The member type of the return list.")
                      .addReturns("This list converted to a List of type <code>listMemberType</code>")
                      .addThrows(IllegalArgumentException.class.getSimpleName(),
                              "If the conversion fails")
                      .getHelpText())
      {
        @SuppressWarnings("unchecked")
        @Override
        public Object invokeImpl(Object receiver, Object[] arguments)
                throws IvyScriptMethodInvocationException
        {
          // The assert only runs with assertions enabled; otherwise a non-Class argument fails the
          // cast below and is wrapped like any other failure.
          assert (arguments[0] instanceof Class<?>) : "Parameter listMemberType must be a class type (e.g. MyObject.class)";
          try
          {
            Class<?> listMemberType = (Class<?>) arguments[0];
            // Conversion errors from IvyBeanUtil, such as the IllegalArgumentException named in
            // the help text, are wrapped into IvyScriptMethodInvocationException.
            return IvyBeanUtil.toTypedList((List<Object>) receiver, listMemberType);
          }
          catch (Exception ex)
          {
            throw new IvyScriptMethodInvocationException(this, receiver, arguments, ex);
          }
        }
      };
    }
  }
}
