package ch.veltavan.ivy.scripting.internal.util;

import ch.veltavan.ivy.scripting.internal.types.NullClass;
import ch.veltavan.ivy.scripting.types.IInvokable;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IStaticClassMember;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Static helper class that holds static utility methods that are needed in the different {@link IIvyClass}
 * implementations.
 */
public class StaticHelper
{
  /**
   * Forbid instantiation.
   */
  private StaticHelper()
  {}

  /**
   * Creates an unmodifiable list containing only the elements of the provide list that have at least the
   * given {@link VisibilityLevel} and are visible in the given mode.
   * @param <T> the type of the list elements; must extend {@link IStaticClassMember}
   * @param members the list of members
   * @param vl the visibility level threshold
   * @param mode the member mode that decides whether a member is visible
   * @return unmodifiable list of all static members with at least the given {@link VisibilityLevel}.
   */
  public static <T extends IStaticClassMember> List<T> createVisibleList (List<T> members, VisibilityLevel vl, IIvyClass.MemberMode mode)
  {
    ArrayList<T> visibleMembers = new ArrayList<T>(members.size());
    for (T member : members)
    {
      // Compares enum ordinals, so the declaration order of VisibilityLevel sets the threshold. A
      // member must pass both the level check and the mode check.
      if (member.getVisibilityLevel().ordinal() >= vl.ordinal() && mode.isVisible(member))
      {
        visibleMembers.add(member);
      }
    }
    // The list was sized for all members but is frozen below, so capacity it never used is
    // released.
    visibleMembers.trimToSize();
    return Collections.unmodifiableList(visibleMembers);
  }

  /**
   * Creates a map from method names to method arrays sorted according to the wanted chooser behavior
   * @param methods list of the methods to put into the map.
   * @param memberClass used for the list array type.
   * @return a map consisting of an entry of every method
   */
  @SuppressWarnings("unchecked")
  public static <M extends IInvokable> Map<String, M[]> makeMethodMap (List<M> methods, Class<?> memberClass)
  {
    // Groups the methods by name. Within each group, insertMethod keeps the chooser order.
    Map<String, List<M>> tempMethodMap = new HashMap<String, List<M>>();

    for (M method : methods)
    {
      List<M> ml = tempMethodMap.get(method.getName());
      if (ml == null)
      {
        ml = new ArrayList<M>();
        tempMethodMap.put(method.getName(), ml);
      }
      insertMethod(method, ml);
    }

    // Make final map with methodName -> method[] entries
    Map<String, M[]> methodMap = new HashMap<String, M[]>();

    for (Map.Entry<String, List<M>> entry : tempMethodMap.entrySet())
    {
      // The array's runtime type comes from memberClass, so every method must be an instance of
      // it, or toArray throws ArrayStoreException.
      M[] methodArray = listToArray(entry.getValue(), memberClass);
      methodMap.put(entry.getKey(), methodArray);
    }

    return methodMap;
  }

  @SuppressWarnings("unchecked")
  private static <M> M[] listToArray (List<M> list, Class memberClass)
  {
    M[] array = (M[])Array.newInstance(memberClass, list.size());
    // The array has exactly list.size() slots, so toArray fills it in place.
    list.toArray(array);
    return array;
  }

  /**
   * Inserts the new method in the list before the first method that accepts its argument types, or at the
   * end if there is no such method.
   * @param <M> the type of the methods
   * @param method the method to insert in the list
   * @param methodList the list of methods
   */
  public static <M extends IInvokable> void insertMethod (M method, List<M> methodList)
  {
    // Puts more specific overloads ahead of general ones. Example: with foo(Object) in the list,
    // foo(String) is inserted before it, because foo(Object) accepts a String.
    for (int i = 0; i < methodList.size(); i++)
    {
      M currentMethod = methodList.get(i);
      if (currentMethod.acceptAttributeTypes(method.getArgumentTypes(), false))
      {
        methodList.add(i, method);
        return;
      }
    }
    methodList.add(method);
  }

  /**
   * @param methodTypes to be outer received types
   * @param argTypes actual types of the arguments
   * @return true if and only if the parameter lists represented by methodTypes[] and argTypes[] have allow
   * that types in argsTypes[i] be assigned to class types in methodTypes[i]. Primitive types are not
   * considered.
   */
  public static boolean areAssigneableFrom (List<IIvyClass<?>> methodTypes, List<IIvyClass<?>> argTypes)
  {
    // Lists of different length never match.
    if (argTypes.size() != methodTypes.size())
    {
      return false;
    }
    for (int i = 0; i < argTypes.size(); i++)
    {
      // A null argument type counts as assignable to any parameter type.
      if ((argTypes.get(i) != null)
        && !methodTypes.get(i).isAssigneableFrom(argTypes.get(i), true))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * @param argTypes1 the argument types
   * @return the types as a list
   */
  public static List<IIvyClass<?>> typeList (IIvyClass<?>... argTypes1)
  {
    return Arrays.asList(argTypes1);
  }

  /**
   * Gets the ivy class that is the common superclass of class1 and class2, or <code>null</code> if none exists
   * @param class1 the first argument
   * @param class2 the second argument
   * @return the common superclass of class1 and class2 or <code>null</code> if none exists
   */
  public static IIvyClass<?> getCommonSuperclass (IIvyClass<?> class1, IIvyClass<?> class2)
  {
    // A NullClass operand yields the other class unchanged.
    if (class1 instanceof NullClass)
    {
      return class2;
    }
    if (class2 instanceof NullClass)
    {
      return class1;
    }
    HashSet<IIvyClass<?>> superClasses = new HashSet<IIvyClass<?>>();

    // Collects class1 and all of its ancestors. The walk up class2 below then returns the first
    // shared one, which is the nearest from class2's side.
    for (IIvyClass<?> super1 = class1; super1 != null; super1 = super1.getSuperclass())
    {
      superClasses.add(super1);
    }
    // search first class that is also a superclass of second
    for (IIvyClass<?> super2 = class2; super2 != null; super2 = super2.getSuperclass())
    {
      if (superClasses.contains(super2))
      {
        return super2;
      }
    }
    return null;
  }

  /**
   * @param argumentTypes the arguments
   * @param qualifiedNames if true, the fully qualified names of classes are used (like for signatures) in
   * the returned string.
   * @param isVarArgs if true, "..." is appended after the arguments
   * @return the string describing a list of given arguments
   */
  public static String getArgumentDescription (List<IIvyClass<?>> argumentTypes, boolean qualifiedNames,
    boolean isVarArgs)
  {
    StringBuilder sb = new StringBuilder();
    sb.append('(');
    boolean first = true;
    for (IIvyClass<?> type : argumentTypes)
    {
      if (first)
      {
        first = false;
      }
      else
      {
        sb.append(',');
      }
      // Example: simple names A and B with isVarArgs give "(A,B...)". An empty list gives "()".
      sb.append(qualifiedNames ? type.getName() : type.getSimpleName());
    }
    if (isVarArgs)
    {
      sb.append("...");
    }
    sb.append(')');
    return sb.toString();
  }

}
