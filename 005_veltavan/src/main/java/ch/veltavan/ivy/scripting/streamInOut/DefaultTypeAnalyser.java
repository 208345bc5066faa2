/*
 * Maps type names written in scripts (simple names like Number or int, qualified names,
 * List/Set/Map forms with generic arguments, and array names) to class entries of a JavaIndex, to
 * fully qualified name strings, or to loaded Class objects. The public methods first sort a name
 * by its raw spelling: Ivy list, java.util.List, Set, Map or other. Simple names then go through
 * classForName, which tries a fixed table, the default scripting package and java.lang in turn,
 * while dotted names go to findClass, which also tries array descriptors and nested-class
 * spellings. Generic arguments are cut out by string position and resolved recursively. load
 * passes on the loader kept by the Supplier constructor; the index constructor leaves it null.
 */
package ch.veltavan.ivy.scripting.streamInOut;

import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.java.config.index.JavaClassName;
import ch.veltavan.ivy.java.config.index.JavaIndex;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.log.Logger;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.function.Supplier;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;

public class DefaultTypeAnalyser implements ITypeAnalyser {

  private static final Logger LOGGER = Logger.getPackageLogger(DefaultTypeAnalyser.class);

  /**
   * Prefix tried before java.lang for names without a dot, so a class here shadows a java.lang
   * class of the same simple name.
   */
  static final String DEFAULT_PACKAGE_NAME = "ch.veltavan.ivy.scripting.objects";

  /**
   * Compared by equality and by prefix in the is...Type checks; the Ivy List is the scripting
   * package's own List, distinct from java.util.List.
   */
  private static final String IVY_LIST_CLASS_NAME = List.class.getName();
  private static final JavaClassName IVY_LIST = JavaClassName.ofClass(List.class);
  private static final String JAVA_LIST_CLASS_NAME = java.util.List.class.getName();
  private static final String SET_CLASS_NAME = java.util.Set.class.getName();
  private static final String MAP_CLASS_NAME = java.util.Map.class.getName();

  /**
   * Simple names of wrappers, BigInteger, BigDecimal and primitives mapped to their index names;
   * filled once in the static block and afterwards only read, by classForName, which checks it
   * before any package lookup.
   */
  private static final Map<String, JavaClassName> SIMPLE_NAME_2_GLOBAL_CLASS_NAME = new HashMap<>();

  private final JavaIndex index;
  private final boolean logTypeWarnings;
  /**
   * Loads the resolved classes; null unless built from a class loader.
   */
  private ClassLoader classLoader;
  static {
    // char and Character have no entry here; Character is still found by the java.lang lookup in
    // classForName.
    SIMPLE_NAME_2_GLOBAL_CLASS_NAME.put(Boolean.class.getSimpleName(), JavaClassName.BOOLEAN);
    SIMPLE_NAME_2_GLOBAL_CLASS_NAME.put(String.class.getSimpleName(), JavaClassName.STRING);
    SIMPLE_NAME_2_GLOBAL_CLASS_NAME.put(Number.class.getSimpleName(), JavaClassName.NUMBER);
    SIMPLE_NAME_2_GLOBAL_CLASS_NAME.put(Integer.class.getSimpleName(), JavaClassName.INTEGER);
    SIMPLE_NAME_2_GLOBAL_CLASS_NAME.put(Long.class.getSimpleName(), JavaClassName.LONG);
    SIMPLE_NAME_2_GLOBAL_CLASS_NAME.put(Short.class.getSimpleName(), JavaClassName.SHORT);
    SIMPLE_NAME_2_GLOBAL_CLASS_NAME.put(Byte.class.getSimpleName(), JavaClassName.BYTE);
    SIMPLE_NAME_2_GLOBAL_CLASS_NAME.put(Float.class.getSimpleName(), JavaClassName.FLOAT);
    SIMPLE_NAME_2_GLOBAL_CLASS_NAME.put(Double.class.getSimpleName(), JavaClassName.DOUBLE);
    SIMPLE_NAME_2_GLOBAL_CLASS_NAME.put(BigInteger.class.getSimpleName(), JavaClassName.BIG_INTEGER);
    SIMPLE_NAME_2_GLOBAL_CLASS_NAME.put(BigDecimal.class.getSimpleName(), JavaClassName.BIG_DECIMAL);
    SIMPLE_NAME_2_GLOBAL_CLASS_NAME.put(boolean.class.getSimpleName(), JavaClassName.PRIMITIVE_BOOLEAN);
    SIMPLE_NAME_2_GLOBAL_CLASS_NAME.put(byte.class.getSimpleName(), JavaClassName.PRIMITIVE_BYTE);
    SIMPLE_NAME_2_GLOBAL_CLASS_NAME.put(short.class.getSimpleName(), JavaClassName.PRIMITIVE_SHORT);
    SIMPLE_NAME_2_GLOBAL_CLASS_NAME.put(int.class.getSimpleName(), JavaClassName.PRIMITIVE_INT);
    SIMPLE_NAME_2_GLOBAL_CLASS_NAME.put(long.class.getSimpleName(), JavaClassName.PRIMITIVE_LONG);
    SIMPLE_NAME_2_GLOBAL_CLASS_NAME.put(float.class.getSimpleName(), JavaClassName.PRIMITIVE_FLOAT);
    SIMPLE_NAME_2_GLOBAL_CLASS_NAME.put(double.class.getSimpleName(), JavaClassName.PRIMITIVE_DOUBLE);
  }

  /**
   * classLoader stays null on this path, so load passes a null loader.
   */
  public DefaultTypeAnalyser(JavaIndex index, boolean logTypeWarnings) {
    this.index = index;
    this.logTypeWarnings = logTypeWarnings;
  }

  /**
   * Resolves through an index on the class loader the supplier gives, which is asked once, here.
   */
  public DefaultTypeAnalyser(Supplier<ClassLoader> classLoader) {
    this(classLoader.get());
  }

  /**
   * Warnings are always on here; the loader is assigned after delegation because the chained
   * constructor does not take it.
   */
  private DefaultTypeAnalyser(ClassLoader classLoader) {
    this(JavaIndex.of(classLoader), true);
    this.classLoader = classLoader;
  }

  /**
   * @param typeName IVY or java type, e.g. JavaClass, ExternalDBObject jdbc:123:MyDatabaseConnector, List&lt;java.lang.String&gt;, Number, int
   * @return typeName as full qualified java class, e.g. java.lang.Number instead of Number or
   *   ch.veltavan.ivy.scripting.objects.List&lt;java.lang.Number&gt; instead of List&lt;Number&gt;.
   *   If the typeName is unknown the same typeName is returned, e.g. jdbc:123:MyDatabaseConnector
   */
  @Override
  public String javaClassName(String typeName) {
    // Lists and sets are checked before the dot test, so java.util.List<String> is rebuilt with
    // its argument qualified rather than returned as is.
    if (isListType(typeName)) {
      return javaClassNameForListType(typeName);
    }
    if (isSetType(typeName)) {
      return javaClassNameForSetType(typeName);
    }
    // Names with a dot are returned unchanged without any lookup; only simple names go through
    // classForName, and an unresolved one, e.g. jdbc:123:MyDatabaseConnector, falls through
    // unchanged.
    if (typeName.indexOf('.') < 0) {
      JavaClassInfo clazz = classForName(typeName);
      if (clazz != null) {
        return clazz.name();
      }
    }
    return typeName;
  }

  private String javaClassNameForListType(String listTypeName) {
    String javaClassName = IVY_LIST_CLASS_NAME;
    // Only a name spelled with the java.util.List prefix keeps that class; List and List<...> map
    // to the Ivy List.
    if (listTypeName.startsWith(JAVA_LIST_CLASS_NAME)) {
      javaClassName = JAVA_LIST_CLASS_NAME;
    }

    // A raw name gets Object as argument: List becomes the Ivy List class name plus <Object>. Any
    // ending other than List or >, e.g. List<String>[], is rejected.
    boolean isRawType = listTypeName.endsWith("List");
    boolean hasGenericTypeArg = listTypeName.endsWith(">");
    if (isRawType) {
      return javaClassName + "<Object>";
    } else if (hasGenericTypeArg) {
      // The argument spans from the first < to the last >, so nesting recurses: List<List<Number>>
      // takes List<Number>, whose Number is in turn qualified through the simple-name table.
      var genericTypeName = memberJavaClassName(listTypeName);
      return javaClassName + "<" + javaClassName(genericTypeName) + ">";
    } else {
      throw new IllegalArgumentException("Illegal type name " + listTypeName);
    }
  }

  private String javaClassNameForSetType(String typeName) {
    // Same rules as lists, but the result is always java.util.Set: Set and java.util.Set both give
    // java.util.Set<Object>.
    if (typeName.endsWith("Set")) {
      return SET_CLASS_NAME + "<Object>";
    } else if (typeName.endsWith(">")) {
      String genericTypeName = memberJavaClassName(typeName);
      return SET_CLASS_NAME + "<" + javaClassName(genericTypeName) + ">";
    } else {
      throw new IllegalArgumentException("Illegal type name " + typeName);
    }
  }

  @Override
  public JavaClassInfo javaClass(String typeName) {
    // Only Ivy list spellings map to the Ivy List; java.util.List forms fall to resolveJavaClass
    // and resolve by their own qualified raw name. Generic arguments play no part in the result.
    if (isIvyListType(typeName)) {
      return IVY_LIST.resolveOrThrow(index);
    }
    if (isSetType(typeName)) {
      return JavaClassName.SET.resolveOrThrow(index);
    }
    if (isMapType(typeName)) {
      return JavaClassName.MAP.resolveOrThrow(index);
    }
    return resolveJavaClass(typeName);
  }

  private JavaClassInfo resolveJavaClass(String typeName) {
    JavaClassInfo clazz = null;
    // Generic arguments are dropped before lookup, so Foo<Bar> resolves as Foo; a miss returns
    // null after an optional warning rather than throwing.
    String rawTypeName = StringUtils.substringBefore(typeName, "<");
    if (rawTypeName.indexOf('.') < 0) {
      clazz = classForName(rawTypeName);
    } else {
      clazz = findClass(rawTypeName);
    }
    if (clazz == null) {
      logTypeWarning("Class ''{0}'' not found", rawTypeName);
    }
    return clazz;
  }

  private void logTypeWarning(String formattedMessage, Object... args) {
    if (logTypeWarnings) {
      LOGGER.warn(formattedMessage, args);
    }
  }

  @Override
  public Class<?> loadJavaClass(String typeName) {
    return load(javaClass(typeName));
  }

  @Override
  public Class<?> loadMemberJavaClass(String typeName) {
    return load(memberJavaClass(typeName));
  }

  @Override
  public java.util.List<Class<?>> loadJavaClasses(String typeName) {
    ArrayList<Class<?>> classes = new ArrayList<>();
    // Entries follow analyzeTypes one to one, so positions line up; an entry is null when
    // resolveJavaClass misses or loading fails.
    for (JavaClassInfo clazz : javaClasses(typeName)) {
      classes.add(load(clazz));
    }
    return classes;
  }

  /**
   * The name of a resolved class is its binary name, or a primitive's name.
   */
  private Class<?> load(JavaClassInfo clazz) {
    if (clazz == null) {
      return null;
    }
    try {
      // The false flag loads the class without running its static initializers; a missing class
      // yields null, the same as an unresolved one.
      return ClassUtils.getClass(classLoader, clazz.name(), false);
    } catch (ClassNotFoundException ex) {
      return null;
    }
  }

  @Override
  public JavaClassInfo memberJavaClass(String typeName) {
    // A closing > is required, so raw List or Set gives null. The member is everything between the
    // first < and the final character: Set<List<Integer>> gives List<Integer>, which javaClass
    // maps to the Ivy List.
    if ((isListType(typeName) || isSetType(typeName)) && typeName.endsWith(">")) {
      int i = typeName.indexOf('<');
      String memberType = typeName.substring(i + 1, typeName.length() - 1);
      return javaClass(memberType);
    }
    return null;
  }

  private JavaClassInfo classForName(String className) {
    // List and Set spellings win before any lookup, so a bare List always means the Ivy List.
    if (isListType(className)) {
      return IVY_LIST.resolveOrThrow(index);
    }
    if (isSetType(className)) {
      return JavaClassName.SET.resolveOrThrow(index);
    }
    if (className.indexOf('.') < 0) {
      // Order decides ties: table, then the scripting package, then java.lang, then the bare name.
      // Object, for example, tries ch.veltavan.ivy.scripting.objects.Object before
      // java.lang.Object.
      JavaClassName clazz = SIMPLE_NAME_2_GLOBAL_CLASS_NAME.get(className);
      if (clazz != null) {
        return clazz.resolveOrThrow(index);
      }
      JavaClassInfo fromDefault = findClass(DEFAULT_PACKAGE_NAME + "." + className);
      if (fromDefault != null) {
        return fromDefault;
      }
      JavaClassInfo fromJavaLang = findClass("java.lang." + className);
      if (fromJavaLang != null) {
        return fromJavaLang;
      }
    }
    return findClass(className);
  }

  private JavaClassInfo findClass(String className) {
    // Array names are tried in JVM descriptor form first, e.g. int[][] as [[I; if that misses, the
    // name as written and then nested spellings are tried.
    String canonicalName = canonicalToInternalJavaArrayName(className);
    if (!canonicalName.equals(className)) {
      var arrayType = index.findClass(JavaClassName.of(canonicalName)).orElse(null);
      if (arrayType != null) {
        return arrayType;
      }
    }
    var direct = index.findClass(JavaClassName.of(className)).orElse(null);
    if (direct != null) {
      return direct;
    }
    return findInnerClass(className);
  }

  private JavaClassInfo findInnerClass(String canonicalName) {
    String className = canonicalName;
    // Each pass turns one more dot, from the right, into $ and stops at the first hit or when no
    // dot is left: a.b.Outer.Inner tries a.b.Outer$Inner, then a.b$Outer$Inner, then
    // a$b$Outer$Inner, then returns null. The loop ends because each pass removes a dot.
    while (true) {
     int last = className.lastIndexOf('.');
     if (last == -1) {
       return null;
     }
     className = className.substring(0, last) + "$" + className.substring(last + 1);
     var resolved = index.findClass(JavaClassName.of(className)).orElse(null);
     if (resolved != null) {
       return resolved;
     }
    }
  }

  @Override
  public boolean hasMemberType(String typeName) {
    // Only generic list and set spellings count; raw names and Map forms give false.
    if (isGenericIvyListType(typeName)
            || isGenericJavaListType(typeName)
            || isGenericSetType(typeName)) {
      return true;
    }
    return false;
  }

  @Override
  public String memberJavaClassName(String typeName) {
    if (hasMemberType(typeName)) {
      // open is one past the first <, close is the last >, so List<String> gives String; List<>
      // has close equal to open and gives null.
      int open = typeName.indexOf("<") + 1;
      int close = typeName.lastIndexOf(">");
      if (close > open) {
        return typeName.substring(open, close);
      }
    }
    return null;
  }

  /**
   * Covers both the Ivy List and java.util.List, matching by equality or prefix only, so List[] is
   * not a list type.
   */
  public static boolean isListType(String typeName) {
    if (isIvyListType(typeName) || isJavaListType(typeName)) {
      return true;
    }
    return false;
  }

  private static boolean isIvyListType(String typeName) {
    if ("List".equals(typeName)
            || typeName.equals(IVY_LIST_CLASS_NAME)
            || isGenericIvyListType(typeName)) {
      return true;
    }
    return false;
  }

  private static boolean isGenericIvyListType(String typeName) {
    if (typeName.startsWith("List<") || typeName.startsWith(IVY_LIST_CLASS_NAME + "<")) {
      return true;
    }
    return false;
  }

  private static boolean isJavaListType(String typeName) {
    if (typeName.equals(JAVA_LIST_CLASS_NAME) || isGenericJavaListType(typeName)) {
      return true;
    }
    return false;
  }

  private static boolean isGenericJavaListType(String typeName) {
    return typeName.startsWith(JAVA_LIST_CLASS_NAME + "<");
  }

  private boolean isSetType(String typeName) {
    // A bare Set, the java.util name, or a generic form of either counts.
    if ("Set".equals(typeName) || typeName.equals(SET_CLASS_NAME) || isGenericSetType(typeName)) {
      return true;
    }
    return false;
  }

  private boolean isGenericSetType(String typeName) {
    if (typeName.startsWith("Set<") || typeName.startsWith(SET_CLASS_NAME + "<")) {
      return true;
    }
    return false;
  }

  private boolean isMapType(String typeName) {
    // A bare Map, the java.util name, or a generic form of either counts.
    if ("Map".equals(typeName) || typeName.equals(MAP_CLASS_NAME) || isGenericMapType(typeName)) {
      return true;
    }
    return false;
  }

  private boolean isGenericMapType(String typeName) {
    if (typeName.startsWith("Map<") || typeName.startsWith(MAP_CLASS_NAME + "<")) {
      return true;
    }
    return false;
  }

  /**
   * @param typeName IVY or java type, e.g. List&lt;JavaClass, ExternalDBObject,
   *          jdbc:123:MyDatabaseConnector, List&lt;java.lang.String&gt;, List&lt;? extends Number>, Number, int, int[][], Map&lt;String,List&lt;??&gt;&gt;
   * @return the java classes for the type
   */
  @Override
  public java.util.List<JavaClassInfo> javaClasses(String typeName) {
    java.util.List<String> types = analyzeTypes(typeName);
    ArrayList<JavaClassInfo> classes = new ArrayList<>();
    for (String type : types) {
      classes.add(javaClass(type));
    }
    return classes;
  }

  private static String canonicalToInternalJavaArrayName(String canonicalName) {
    // A non-array name is returned as the same instance, which findClass detects by the equality
    // check.
    if (!canonicalName.endsWith("[]")) {
      return canonicalName;
    }
    StringBuilder name = new StringBuilder();
    // One [ per trailing [] pair: String[][] gets two.
    while (canonicalName.endsWith("[]")) {
      canonicalName = canonicalName.substring(0, canonicalName.length()-2);
      name.append('[');
    }
    // Primitives take their one-letter descriptor and anything else the L...; form, so
    // java.lang.String[] becomes [Ljava.lang.String;.
    switch (canonicalName) {
      case "int": name.append('I'); break;
      case "boolean": name.append('Z'); break;
      case "byte": name.append('B'); break;
      case "char": name.append('C'); break;
      case "short": name.append('S'); break;
      case "long": name.append('J'); break;
      case "float": name.append('F'); break;
      case "double": name.append('D'); break;
      default:
        name.append('L');
        name.append(canonicalName);
        name.append(';');
        break;
    }
    return name.toString();
  }
 
  /**
   * @param input IVY or Java type, e.g. List&lt;JavaClass, ExternalDBObject, jdbc:123:MyDatabaseConnector, List&lt;java.lang.String&gt;, List&lt;? extends Number&gt;, Number, int, int[][], Map&lt;String,List&lt;??&gt;&gt;, Map&lt;String,List&lt;??&gt;&gt;[]
   * @return type list, e.g. int[][] is one entry type
   */
  @Override
  public java.util.List<String> analyzeTypes(String input) {
    ArrayList<String> result = new ArrayList<>();
    // The stack only tracks nesting; the result is a flat list with no structure. A > with nothing
    // open, as in String>, makes pop throw EmptyStackException.
    Stack<Object> stack = new Stack<>();
    StringBuilder current = new StringBuilder();

    for (int i = 0; i < input.length(); i++) {
      char ch = input.charAt(i);

      switch (ch) {
        // Each delimiter closes the name collected so far, so Map<String, List<Integer>> yields
        // Map, String, List, Integer.
        case '<':
          if (current.length() > 0) {
            result.add(current.toString());
            current.setLength(0);
          }
          stack.push(ch);
          break;

        case '>':
          if (current.length() > 0) {
            result.add(current.toString());
            current.setLength(0);
          }
          stack.pop();
          break;

        case ',':
          if (current.length() > 0) {
            result.add(current.toString().trim());
            current.setLength(0);
          }
          break;

        case ' ':
          // skip and remove whitespaces
          break;

        // Brackets, dots and question marks are kept, so int[][] stays one entry.
        default:
          current.append(ch); // Collect regular characters
          break;
      }
    }

    // Add any remaining content in the current buffer to the result
    if (current.length() > 0) {
      // Catches a name after the last delimiter, or a name with no delimiter at all, e.g. int.
      result.add(current.toString());
    }

    return result;
  }
}
