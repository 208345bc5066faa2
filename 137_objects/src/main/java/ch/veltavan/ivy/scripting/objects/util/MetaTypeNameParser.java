/*
 * Turns a textual type declaration into a MetaType: a list name with or without member type
 * becomes a list, "<...>" a tuple, "Array<...>" an array class, and any other name a plain class
 * with its generic arguments dropped. parse dispatches on the shape of the trimmed text and
 * recurses into list and tuple members. Class lookups go through parseJavaClass, which memoizes
 * results, misses included, in a cache held per class loader.
 */
package ch.veltavan.ivy.scripting.objects.util;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.ivy.scripting.objects.restricted.cache.IMetaTypeNameToClassCacheProvider;
import ch.veltavan.ivy.scripting.objects.restricted.cache.MetaTypeNameToClassCache;
import ch.veltavan.ivy.scripting.objects.restricted.cache.MetaTypeNameToClassCache.Key;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/** internal class to parse a class name into a MetaType */
class MetaTypeNameParser
{
  private static final HashMap<String, Class<?>> PRIMITIVE_TYPES = new HashMap<>();
  private static final HashMap<String, Class<?>> WRAPPER_TYPES = new HashMap<>();
  /**
   * Fetched from the global injector when the class is initialized.
   */
  private static final IMetaTypeNameToClassCacheProvider cacheProvider = DiCore.getGlobalInjector().getInstance(IMetaTypeNameToClassCacheProvider.class);

  static
  {
    PRIMITIVE_TYPES.put("int", int.class);
    PRIMITIVE_TYPES.put("long", long.class);
    PRIMITIVE_TYPES.put("double", double.class);
    PRIMITIVE_TYPES.put("float", float.class);
    PRIMITIVE_TYPES.put("short", short.class);
    PRIMITIVE_TYPES.put("byte", byte.class);
    PRIMITIVE_TYPES.put("char", char.class);
    PRIMITIVE_TYPES.put("boolean", boolean.class);

    WRAPPER_TYPES.put("int", Integer.class);
    WRAPPER_TYPES.put("long", Long.class);
    WRAPPER_TYPES.put("double", Double.class);
    WRAPPER_TYPES.put("float", Float.class);
    WRAPPER_TYPES.put("short", Short.class);
    WRAPPER_TYPES.put("byte", Byte.class);
    WRAPPER_TYPES.put("char", Character.class);
    WRAPPER_TYPES.put("boolean", Boolean.class);
    WRAPPER_TYPES.put("BigInteger", BigInteger.class);
    WRAPPER_TYPES.put("BigDecimal", BigDecimal.class);
  }

  public static MetaType<?> parse(String className, String mostOuterClassNameHint, ClassLoader classLoader) throws ClassNotFoundException
  {
    className = className.trim();
    if ("List".equals(className) || "ch.veltavan.ivy.scripting.objects.List".equals(className))
    {
      return MetaType.listOf(Object.class);
    }

    if (className.endsWith(">"))
    {
      if (className.startsWith("<"))
      {
        return parseTuple(className, classLoader);
      }

      if (className.startsWith("Array<"))
      {
        // The brackets are kept; parseJavaClassOptional unwraps Array<...> itself.
        return MetaType.valueOfType(parseJavaClass(className, null, false, classLoader));
      }

      int indexOfList = className.indexOf("List<");
      // Only a '<' right after the matched "List" counts: "java.util.ArrayList<String>" is a list,
      // while "Map<String, List<X>>" has an earlier '<' and is cut to "Map" below.
      if (indexOfList >= 0 && indexOfList < className.indexOf('<'))
      {
        return parseList(className, classLoader);
      }

      className = StringUtils.substringBefore(className, "<");
    }

    return MetaType.valueOfType(parseJavaClass(className, mostOuterClassNameHint, false, classLoader));
  }

  private static Class<?> parseJavaClass(String typeName, String mostOuterClassNameHint, boolean mapPrimitives, ClassLoader classLoader) throws ClassNotFoundException
  {
    Key key = new Key(typeName, mostOuterClassNameHint, mapPrimitives);
    MetaTypeNameToClassCache classLoaderCache = cacheProvider.getCacheFor(classLoader);
    // Empty results are cached too, so an unknown name is not searched again for the same class
    // loader, hint and mapPrimitives flag.
    Optional<Class<?>> result = classLoaderCache.computeIfAbsent(key, k->parseJavaClassOptional(k, classLoader));
    return result.orElseThrow(()->new ClassNotFoundException("Class " + typeName + " not found"));
  }

  private static Optional<Class<?>> parseJavaClassOptional(Key key, ClassLoader classLoader)
  {
    //Optional means an empty result is cached as well
    if (key.getTypeName().startsWith("Array<") && key.getTypeName().endsWith(">")) 
    {
      // 6 is the length of "Array<", so "Array<Number>" yields "Number", which is resolved without
      // hint and outside the cache.
      Key memberKey = new Key(key.getTypeName().substring(6, key.getTypeName().length()-1), null, false);
      Optional<Class<?>> memberType = parseJavaClassOptional(memberKey, classLoader);
      return memberType.map(ArrayUtil::arrayClassFor);
    }
    
    Class<?> clazz = null;

    // Undotted names try standard scripting types, then primitive or wrapper keywords, then
    // java.lang, then scripting arrays; any hit wins over the given class loader.
    if (key.getTypeName().indexOf('.') == -1)
    {
      clazz = StandardScriptingTypes.get(key.getTypeName());
      if (clazz != null)
      {
        return Optional.of(clazz);
      }

      clazz = (key.getMapPrimitives() ? WRAPPER_TYPES : PRIMITIVE_TYPES).get(key.getTypeName());
      if (clazz != null)
      {
        return Optional.of(clazz);
      }

      // Names of three characters or fewer skip java.lang; "Thread" loads java.lang.Thread from
      // the system loader without initialization, and "String[]" resolves as a java.lang array.
      if (key.getTypeName().length() > 3)
      {
        clazz = ReflectionUtil.classForName("java.lang." + key.getTypeName(), false, ClassLoader.getSystemClassLoader());
        if (clazz != null)
        {
          return Optional.of(clazz);
        }

        // For example "Tree[]", absent from java.lang, is found in the scripting objects package.
        if (key.getTypeName().endsWith("[]"))
        {
          clazz = ReflectionUtil.classForName("ch.veltavan.ivy.scripting.objects." + key.getTypeName(), false, CompositeObject.class.getClassLoader());
          if (clazz != null)
          {
            return Optional.of(clazz);
          }
        }
      }
    }
    // Dotted names, and undotted ones not found above, use the given loader and the outer class
    // hint for nested classes.
    clazz = ReflectionUtil.classForCanonicalName(key.getTypeName(), key.getMostOuterClassNameHint(), false, classLoader);
    return Optional.ofNullable(clazz);
  }

  private static MetaType<?> parseList(String className, ClassLoader classLoader) throws ClassNotFoundException
  {
    int indexOfMemberType = className.indexOf('<');
    String listClassName = className.substring(0, indexOfMemberType);
    // Everything between the first '<' and the final '>' is the member: "List<List<String>>" gives
    // list "List" and member "List<String>", which is parsed recursively.
    String memberClassName = className.substring(indexOfMemberType + 1, className.length() - 1);
    @SuppressWarnings("unchecked")
    Class<? extends List<?>> listJavaClass = (Class<? extends List<?>>) parseJavaClass(listClassName, null, false, classLoader);
    MetaType<?> memberType = MetaTypeNameParser.parse(memberClassName, null, classLoader);
    return MetaType.listOf((Class) listJavaClass, (MetaType) memberType);
  }

  private static MetaType<?> parseTuple(String className, ClassLoader classLoader) throws ClassNotFoundException
  {
    // "<>" or "< >" yields a tuple without members.
    String typeList = className.substring(1, className.length() - 1).trim();
    if (typeList.length() == 0)
    {
      return MetaType.tupleOf(new MetaType<?>[0], new String[0]);
    }

    // Each declaration is "Type" or "Type name": "<String s, Number>" gives String and Number with
    // names "s" and null; three or more tokens are rejected, and each type is parsed recursively.
    String[] typeDecls = typeList.split("\\s*,\\s*");
    String[] memberNames = new String[typeDecls.length];
    MetaType<?>[] metaTypes = new MetaType<?>[typeDecls.length];
    for (int i = 0; i < typeDecls.length; i++)
    {
      String[] parts = typeDecls[i].trim().split("\\s+");
      switch (parts.length)
      {
        case 1:
          memberNames[i] = null;
          break;

        case 2:
          memberNames[i] = parts[1];
          break;

        default:
          throw new IllegalArgumentException("Invalid class name: " + className);
      }
      metaTypes[i] = MetaTypeNameParser.parse(parts[0], null, classLoader);
    }
    return MetaType.tupleOf(metaTypes, memberNames);
  }
}
