package ch.veltavan.ivy.scripting.util;

import static java.util.function.Predicate.not;

import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IStaticClassMember;
import ch.veltavan.ivy.scripting.types.classmembers.IInvokable;
import ch.veltavan.ivy.scripting.types.impl.NullClass;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class StaticHelper
{
  private StaticHelper()
  {}

  /**
   * Creates a list of static members that are visible within the given modifier mode.
   * @param <T> of member
   * @param allMembers a list to be filtered
   * @param modifierMode
   * @return filtered member list
   */
  public static <T extends IStaticClassMember> List<T> createVisibleList(List<T> allMembers, IIvyClass.MemberMode modifierMode)
  {
    return allMembers.stream()
            .filter(not(IStaticClassMember::isHidden))
            .filter(modifierMode::isVisible)
            .toList();
  }
  
  @SuppressWarnings("unchecked")
  public static <M extends IInvokable> Map<String, M[]> makeMethodMap(List<M> methods, Class<?> memberClass)
  {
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
    Map<String, M[]> methodMap = new HashMap<String, M[]>();
    for (Map.Entry<String, List<M>> entry : tempMethodMap.entrySet())
    {
      IInvokable[] methodArray = listToArray(entry.getValue(), memberClass);
      methodMap.put(entry.getKey(), (M[]) methodArray);
    }
    return methodMap;
  }

  @SuppressWarnings("unchecked")
  private static <M> M[] listToArray(List<M> list, Class memberClass)
  {
    M[] array = (M[]) Array.newInstance(memberClass, list.size());
    list.toArray(array);
    return array;
  }

  /**
   * Keeps the list ordered so a scan from the front meets the most specific matching overload
   * first. A method no earlier entry accepts goes to the end.
   */
  public static <M extends IInvokable> void insertMethod(M method, List<M> methodList)
  {
    for (int i = 0; i < methodList.size(); i++)
    {
      if (methodList.get(i).acceptAttributeTypes(method.getArgumentTypes(), false))
      {
        // the existing method also accepts these arguments, so the new,
        // more specific method is placed before it
        methodList.add(i, method);
        return;
      }
    }
    methodList.add(method);
  }

  /**
   * A null argument type matches any parameter. Counts must be equal, so no variable-arity
   * matching happens here.
   */
  public static boolean areAssigneableFrom(List<IIvyClass<?>> methodTypes, List<IIvyClass<?>> argTypes) {
    if(argTypes.size() != methodTypes.size()) {
      return false;
    }
    for(int i=0; i<argTypes.size(); i++) {
      if (argTypes.get(i) != null && !methodTypes.get(i).isAssigneableFrom(argTypes.get(i), true)) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Arrays.asList gives a fixed-size list backed by the array, so add and remove fail.
   */
  public static List<IIvyClass<?>> typeList(IIvyClass<?>...argTypes) {
    return Arrays.asList(argTypes);
  }
  
  /**
   * Retrieve the common superclass for two given classes
   * 
   * If one of the classes is a NullClass, return the other class
   * 
   * @param class1
   *          the first class to process
   * @param class2
   *          the second class to process
   * @return the common superclass or null if the classes have none in common
   */
  public static IIvyClass<?> getCommonSuperclass(IIvyClass<?> class1, IIvyClass<?> class2)
  {
    if (class1 instanceof NullClass)
    {
      return class2;
    }
    else
    {
      if (class2 instanceof NullClass)
      {
        return class1;
      }
    }
    // Collects class1 and all of its superclasses. Walking up from class2, the first class in that
    // set is the nearest shared ancestor of class2. For example, two classes both extending Number
    // give Number. If class1 is null, the result is null.
    HashSet<IIvyClass<?>> superClasses = new HashSet<IIvyClass<?>>();
    while (class1 != null)
    {
      superClasses.add(class1);
      class1 = class1.getSuperclass();
    }
    while (class2 != null)
    {
      if (superClasses.contains(class2))
      {
        return class2;
      }
      class2 = class2.getSuperclass();
    }
    return null;
  }
  
  /**
   * Types are joined by commas without spaces. String and Integer give "(String,Integer)", or
   * "(String,Integer...)" with isVarArgs. An empty list gives "()".
   */
  public static String getArgumentDescription(List<IIvyClass<?>> argumentTypes, boolean qualifiedNames, boolean isVarArgs) {
    StringBuilder sb = new StringBuilder();
    sb.append('(');
    boolean first = true;
    for (IIvyClass<?> type : argumentTypes) {
      if (first) {
        first = false;
      }
      else {
        sb.append(',');
      }
      sb.append(qualifiedNames ? type.getName() : type.getSimpleName());
    }
    if (isVarArgs) {
      sb.append("...");
    }
    sb.append(')');
    return sb.toString();
  }

  /**
   * argumentNames must have at least as many entries as argumentTypes. The result looks like
   * "(String name,Integer count)", and for var args "..." follows the last name.
   */
  public static String getArgumentDescription(List<IIvyClass<?>> argumentTypes, List<String> argumentNames, boolean qualifiedNames, boolean isVarArgs) {
    StringBuilder sb = new StringBuilder();
    sb.append('(');
    int pos = 0;
    for (IIvyClass<?> type : argumentTypes) {
      if (pos > 0) {
        sb.append(',');
      }
      sb.append(qualifiedNames ? type.getName() : type.getSimpleName());
      sb.append(' ');
      sb.append(argumentNames.get(pos++));
    }
    if (isVarArgs) {
      sb.append("...");
    }
    sb.append(')');
    return sb.toString();
  }
}
