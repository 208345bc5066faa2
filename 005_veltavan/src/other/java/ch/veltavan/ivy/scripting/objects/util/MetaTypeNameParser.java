/*
 * Turns a textual type name into a MetaType. It recognises the bare list name, generic list names
 * such as "List<String>", tuple names in angle brackets such as "<Integer a, String>",
 * "Array<...>" names and plain class names. Compound names are split and each part is parsed again
 * through parse. Simple names go through parseJavaClass, which looks them up in a cache kept per
 * class loader and on a miss resolves them with parseJavaClassOptional. A name that cannot be
 * resolved comes back as an empty Optional, which parseJavaClass turns into a
 * ClassNotFoundException.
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
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

class MetaTypeNameParser {

  /**
   * Maps primitive keywords to primitive classes; the key's mapPrimitives flag chooses between
   * this map and WRAPPER_TYPES.
   */
  private static final HashMap<String, Class<?>> PRIMITIVE_TYPES;
  /**
   * Maps the same keywords to their boxed classes, plus the short names BigInteger and BigDecimal.
   */
  private static final HashMap<String, Class<?>> WRAPPER_TYPES;
  static {
    PRIMITIVE_TYPES = new HashMap<>();
    PRIMITIVE_TYPES.put("int", int.class);
    PRIMITIVE_TYPES.put("long", long.class);
    PRIMITIVE_TYPES.put("double", double.class);
    PRIMITIVE_TYPES.put("float", float.class);
    PRIMITIVE_TYPES.put("short", short.class);
    PRIMITIVE_TYPES.put("byte", byte.class);
    PRIMITIVE_TYPES.put("char", char.class);
    PRIMITIVE_TYPES.put("boolean", boolean.class);

    WRAPPER_TYPES = new HashMap<>();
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

  /**
   * Resolved once, when the class is initialised, so the global injector must already be set up
   * before this class is first used.
   */
  private static final IMetaTypeNameToClassCacheProvider cacheProvider =
          DiCore.getGlobalInjector().getInstance(IMetaTypeNameToClassCacheProvider.class);

  /**
   * Checks run in order: bare list name, then names ending in ">" (tuple, array, list, other
   * generic), then a plain lookup; other generics lose their type arguments, so
   * "java.util.Map<String,Integer>" resolves as "java.util.Map".
   */
  @SuppressWarnings({"rawtypes"})
  public static MetaType<?> parse(String className, String mostOuterClassNameHint, ClassLoader classLoader)
          throws ClassNotFoundException {
    className = className.trim();
    if ("List".equals(className) || "ch.veltavan.ivy.scripting.objects.List".equals(className)) {
      return MetaType.listOf((Class) Object.class);
    } else if (className.endsWith(">")) {
      if (className.startsWith("<")) {
        return parseTuple(className, classLoader);
      } else if (className.startsWith("Array<")) {
        return MetaType.valueOfType(parseJavaClass(className, null, false, classLoader));
      } else {
        int indexOfList = className.indexOf("List<");
        // "List<" must sit before the first '<', so it belongs to the outer name; "Map<String,
        // List<X>>" has "List<" at 12 but '<' at 3, so it is stripped to "Map".
        if (indexOfList >= 0 && indexOfList < className.indexOf('<')) {
          return parseList(className, classLoader);
        } else {
          className = StringUtils.substringBefore(className, "<");
        }
      }
    }
    return MetaType.valueOfType(parseJavaClass(className, mostOuterClassNameHint, false, classLoader));
  }

  private static Class<?> parseJavaClass(String typeName, String mostOuterClassNameHint, boolean mapPrimitives,
          ClassLoader classLoader)
          throws ClassNotFoundException {
    // The hint and the primitive flag are part of the key, and each class loader gets its own
    // cache, so one name can resolve differently per loader.
    Key key = new Key(typeName, mostOuterClassNameHint, mapPrimitives);
    MetaTypeNameToClassCache classLoaderCache = cacheProvider.getCacheFor(classLoader);
    Optional<Class<?>> result = classLoaderCache.computeIfAbsent(key,
            (k) -> parseJavaClassOptional(k, classLoader));
    return result.orElseThrow(() -> new ClassNotFoundException("Class " + typeName + " not found"));
  }

  private static Optional<Class<?>> parseJavaClassOptional(Key key, ClassLoader classLoader) {
    // Six characters skip "Array<" and the last character drops ">", so "Array<Array<int>>"
    // recurses on "Array<int>", then "int", and each level is mapped through
    // ArrayUtil.arrayClassFor; the inner lookups bypass the cache.
    if (key.getTypeName().startsWith("Array<") && key.getTypeName().endsWith(">")) {
      // strip the surrounding "Array<" ... ">" to get the member type name
      Key memberKey = new Key(key.getTypeName().substring(6, key.getTypeName().length() - 1), null, false);
      Optional<Class<?>> memberType = parseJavaClassOptional(memberKey, classLoader);
      return memberType.map(ArrayUtil::arrayClassFor);
    }
    Class<?> clazz = null;
    // Only names without a package try the short lookups below; dotted names go straight to the
    // canonical-name lookup.
    if (key.getTypeName().indexOf('.') == -1) {
      clazz = StandardScriptingTypes.get(key.getTypeName());
      if (clazz != null) {
        return Optional.of(clazz);
      }

      clazz = (key.getMapPrimitives() ? WRAPPER_TYPES : PRIMITIVE_TYPES).get(key.getTypeName());
      if (clazz != null) {
        return Optional.of(clazz);
      }
      // Names of three characters or fewer skip the java.lang and scripting-array lookups.
      if (key.getTypeName().length() > 3) {
        // Uses the system class loader, not the supplied one.
        clazz = ReflectionUtil.classForName("java.lang." + key.getTypeName(), false,
                ClassLoader.getSystemClassLoader());
        if (clazz != null) {
          return Optional.of(clazz);
        }
        // Names ending in "[]" are also tried in the scripting objects package, with that
        // package's class loader.
        if (key.getTypeName().endsWith("[]")) {
          clazz = ReflectionUtil.classForName("ch.veltavan.ivy.scripting.objects." + key.getTypeName(), false,
                  CompositeObject.class.getClassLoader());
          if (clazz != null) {
            return Optional.of(clazz);
          }
        }
      }
    }
    // Last resort: the only step that uses the outer-class hint and the caller's class loader;
    // null becomes an empty Optional.
    clazz = ReflectionUtil.classForCanonicalName(key.getTypeName(), key.getMostOuterClassNameHint(), false,
            classLoader);
    return Optional.ofNullable(clazz);
  }

  /**
   * Splits at the first '<' and drops the last character, so "List<List<String>>" gives list class
   * "List" and member "List<String>", which is parsed recursively; the cast below does not check
   * that the class is a List.
   */
  private static MetaType<?> parseList(String className, ClassLoader classLoader) throws ClassNotFoundException {
    int indexOfMemberType = className.indexOf('<');
    String listClassName = className.substring(0, indexOfMemberType);
    String memberClassName = className.substring(indexOfMemberType + 1, className.length() - 1);
    @SuppressWarnings("unchecked")
    Class<? extends java.util.List<?>> listJavaClass =
            (Class<? extends java.util.List<?>>) parseJavaClass(listClassName, null, false, classLoader);
    MetaType<?> memberType = MetaTypeNameParser.parse(memberClassName, null, classLoader);
    return MetaType.listOf(listJavaClass, memberType);
  }

  private static MetaType<?> parseTuple(String className, ClassLoader classLoader) throws ClassNotFoundException {
    // Strips the outer brackets; "<>" or "< >" gives an empty tuple.
    String typeList = className.substring(1, className.length() - 1).trim();
    if (typeList.length() == 0) {
      return MetaType.tupleOf(new MetaType<?>[] {}, new String[] {});
    }
    // Each comma-separated entry is "Type" or "Type name", so "<Integer a, String>" gives types
    // Integer and String with names "a" and null; three or more words throw
    // IllegalArgumentException.
    String[] typeDecls = typeList.split("\\s*,\\s*");
    String[] memberNames = new String[typeDecls.length];
    MetaType<?>[] metaTypes = new MetaType<?>[typeDecls.length];
    for (int i = 0; i < typeDecls.length; i++) {
      String[] parts = typeDecls[i].trim().split("\\s+");
      switch (parts.length) {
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
