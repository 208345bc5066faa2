package ch.veltavan.ivy.scripting.streamInOut;

import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.java.config.index.JavaIndex;

import java.util.List;

/**
 * Resolves ivy script type names (simple, qualified, generic or array) to classes in a JavaIndex.
 */
public interface ITypeAnalyser {

  /**
   * @param typeName IVY or java type, e.g. JavaClass, ExternalDBObject, jdbc:123:MyDatabaseConnector, List&lt;java.lang.String&gt;, Number, int
   * @return typeName as full qualified java class, e.g. java.lang.Number instead of Number or
   *   ch.veltavan.ivy.scripting.objects.List&lt;java.lang.Number&gt; instead of List&lt;Number&gt;.
   *   If the typeName is unknown the same typeName is returned, e.g. jdbc:123:MyDatabaseConnector
   */
  String javaClassName(String typeName);

  /**
   * Resolves the raw type and ignores type arguments. The default implementation returns null for
   * names it cannot find.
   */
  JavaClassInfo javaClass(String typeName);

  /**
   * Resolves like {@link #javaClass(String)} and loads the class; null if it cannot be found.
   */
  Class<?> loadJavaClass(String typeName);

  /**
   * @param typeName IVY or java type, e.g. List&lt;JavaClass, ExternalDBObject,
   *          jdbc:123:MyDatabaseConnector, List&lt;java.lang.String&gt;, List&lt;? extends Number>, Number, int, int[][], Map&lt;String,List&lt;??&gt;&gt;
   * @return the java classes for the type
   */
  List<JavaClassInfo> javaClasses(String typeName);

  /**
   * Resolves like {@link #javaClasses(String)} and loads the classes; null where one cannot be found.
   */
  List<Class<?>> loadJavaClasses(String typeName);

  /**
   * @param typeName the container type e.g. List&lt;JavaClass&gt;, List&lt;String&gt;,
   *          Set&lt;Integer&gt; or Set&lt;java.lang.Long&gt;
   * @return null if typeName is not of type list or set or the typeName does not have a parameter (eg.
   *         List), otherwise the containing java class e.g. JavaClass or Set&lt;Number&gt; will return Number, String or
   *         Integer
   */
  JavaClassInfo memberJavaClass(String typeName);

  /**
   * Resolves like {@link #memberJavaClass(String)} and loads the class.
   */
  Class<?> loadMemberJavaClass(String typeName);

  /**
   * @param typeName the container type e.g. List&lt;JavaClass&gt;, List&lt;String&gt;,
   *          Set&lt;Integer&gt; or Set&lt;java.lang.Long&gt;
   * @return null if typeName is not of type list or set or the typeName does not have a parameter (eg.
   *         List), otherwise the containing java class e.g. JavaClass or Set&lt;Number&gt; will return Number, String or
   *         Integer
   */
  String memberJavaClassName(String typeName);

  /**
   * @param input IVY or Java type, e.g. List&lt;JavaClass, ExternalDBObject, jdbc:123:MyDatabaseConnector, List&lt;java.lang.String&gt;, List&lt;? extends Number&gt;, Number, int, int[][], Map&lt;String,List&lt;??&gt;&gt;, Map&lt;String,List&lt;??&gt;&gt;[]
   * @return type list, e.g. int[][] is one entry type
   */
  List<String> analyzeTypes(String input);

  /**
   * @param typeName container type e.g. List&lt;JavaClass&gt;, List&lt;String&gt;,
   *          Set&lt;Integer&gt; or Set&lt;java.lang.Long&gt;
   * @return false if container type is Array or type does not have a parameter (eg. List), otherwise true
   */
  boolean hasMemberType(String typeName);

  /**
   * Warnings for unresolved types are logged by default.
   */
  public static ITypeAnalyser of(JavaIndex index) {
    return of(index, true);
  }

  /**
   * With logTypeWarnings false, the "class not found" warnings are suppressed and lookups behave
   * the same.
   */
  public static ITypeAnalyser of(JavaIndex index, boolean logTypeWarnings) {
    return new DefaultTypeAnalyser(index, logTypeWarnings);
  }
  
}
