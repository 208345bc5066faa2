package ch.veltavan.ivy.scripting.streamInOut;

import java.util.List;

/**
 * Resolves the type names of data class fields (ivy or java types, e.g. Number, List&lt;String&gt;,
 * java.util.Set&lt;Integer&gt;, int[]) to java classes.
 */
public interface ITypeAnalyser
{
  /**
   * @return the java class of the type, without its type arguments; null if it cannot be found
   */
  Class<?> javaClass(String typeName);

  /**
   * @return the java classes of every type named in the type name, in the order of the names, e.g.
   *         Map, String and Number for Map&lt;String,Number&gt;; null where a class cannot be found
   */
  List<Class<?>> javaClasses(String typeName);

  /**
   * @return the java class of the member type of a generic list or set type; otherwise null
   */
  Class<?> memberJavaClass(String typeName);

  /**
   * @return the member type name of a generic list or set type; otherwise null
   */
  String memberJavaClassName(String typeName);

  /**
   * @return whether the type is a generic list or set type
   */
  boolean hasMemberType(String typeName);
}
