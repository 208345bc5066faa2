/*
 * Holds a type name as a dot-separated string and answers questions about it: the package part is
 * everything before the last dot and the simple name is everything after it. Generics are stripped
 * only from names passed in for comparison. pattern builds a regex for finding the name in source
 * text. Instances are immutable, replacePackage returns a new Type, and equality and hashing both
 * go by the name alone.
 */
package ch.veltavan.ivy.scripting.language.refactor;

import java.util.Objects;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class Type {

  private final String name;

  public Type(String name) {
    this.name = name;
  }

  /**
   * Only the argument loses its generics, so "java.util.List<String>" matches a Type named
   * "java.util.List", but a Type whose own name carries "<...>" never matches.
   */
  public boolean hasQualifiedName(String qualifiedName) {
    return name.equals(removeGenerics(qualifiedName));
  }

  private String removeGenerics(String typeName) {
    return StringUtils.substringBefore(typeName, "<");
  }

  public String qualifiedName() {
    return name;
  }

  /**
   * StringUtils.substringBeforeLast returns the whole string when there is no dot, so "String"
   * yields "String", while "a.b.Foo" yields "a.b".
   */
  public String packageName() {
    return StringUtils.substringBeforeLast(name, ".");
  }

  public boolean hasPackageName(String packageName) {
    return packageName().equals(packageName);
  }

  public boolean hasPackageName(Type other) {
    return hasPackageName(other.packageName());
  }

  public boolean hasSimpleName(String typeName) {
    return simpleName().equals(typeName);
  }

  public boolean hasSimpleName(Type other) {
    return hasSimpleName(other.simpleName());
  }

  public boolean hasQualifiedOrSimpleName(String typeName) {
    if (hasQualifiedName(typeName) || hasSimpleName(typeName)) {
      return true;
    }
    return false;
  }

  /**
   * "a.b.Foo" gives "Foo". With no dot, or with a trailing dot, substringAfterLast is empty and
   * the full name is returned.
   */
  public String simpleName() {
    String simpleName = StringUtils.substringAfterLast(name, ".");
    if (simpleName.isEmpty()) {
      return name;
    }
    return simpleName;
  }

  @Override
  public String toString() {
    return name;
  }

  /**
   * Strings.CS.contains is null-safe, so a null name counts as unqualified.
   */
  public static boolean isQualifiedType(String typeName) {
    return Strings.CS.contains(typeName, ".");
  }

  /**
   * @return a regex pattern that matches the qualified name, including possible whitespaces around the dots
   */
  public String pattern() {
    // StringTokenizer skips empty tokens, so "java.util.List" becomes three quoted parts joined by
    // \s*\.\s*, which also matches "java . util.List".
    var tokenizer = new StringTokenizer(name, ".");
    StringBuilder builder = new StringBuilder();
    boolean first = true;
    while (tokenizer.hasMoreTokens()) {
      if (!first) {
        builder.append("\\s*\\.\\s*");
      }
      first = false;
      builder.append(Pattern.quote(tokenizer.nextToken()));
    }
    return builder.toString();
  }

  /**
   * Compares the package, not the full name: for "a.b.Foo", "a" and "a.b" match but "a.b.Foo" does
   * not.
   */
  public boolean startsWithPackage(String packageName) {
    // Matches the package itself or a subpackage, so "a.b" does not match "a.bc".
    return packageName().equals(packageName) || packageName().startsWith(packageName + ".");
  }

  public Type replacePackage(String fromPackage, String toPackage) {
    // removeStart ignores case, so "a.b.Foo" moved from "a.b" to "x.y" gives "x.y.Foo". When the
    // name does not start with fromPackage, toPackage is simply put in front of the full name.
    return new Type(toPackage + Strings.CI.removeStart(name, fromPackage));
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj == null || !(obj instanceof Type)) {
      return false;
    }
    var other = (Type) obj;
    return Objects.equals(other.name, name);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name);
  }

}
