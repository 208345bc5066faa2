/*
 * A value record for a fully qualified binary class name. It derives the simple and package names
 * by splitting on '$' and '.', and resolves itself to a JavaClassInfo through a JavaIndex. Record
 * equality compares the name string only.
 */
package ch.veltavan.ivy.java.config.index.impl;

import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.java.config.index.JavaClassName;
import ch.veltavan.ivy.java.config.index.JavaIndex;

import org.apache.commons.lang3.StringUtils;

public record JavaClassNameImpl(String fullQualifiedName) implements JavaClassName {

  private static final String DELIMITER = ".";

  @Override
  public String simpleName() {
    // Example: "a.b.Outer$Inner" gives "Inner". "a.b.Outer" has no '$', so it falls through to the
    // dot and gives "Outer". "int" has neither, so the whole string is returned.
    String simple = StringUtils.substringAfterLast(fullQualifiedName, "$");
    if (!simple.isEmpty()) {
      return simple;
    }
    simple = StringUtils.substringAfterLast(fullQualifiedName, DELIMITER);
    if (simple.isEmpty() && !fullQualifiedName.isEmpty()) {
      return fullQualifiedName;
    }
    return simple;
  }

  @Override
  public String packageName() {
    // Example: "int" gives "". "a.b.Outer$Inner" gives "a.b", because the split is on the last
    // dot.
    if (!fullQualifiedName.contains(DELIMITER)) {
      return "";
    }
    return StringUtils.substringBeforeLast(fullQualifiedName, DELIMITER);
  }

  @Override
  public JavaClassInfo resolveOrThrow(JavaIndex javaIndex) {
    return resolveOrThrow(javaIndex, "Cannot resolve java class '%s'");
  }

  @Override
  public JavaClassInfo resolveOrThrow(JavaIndex javaIndex, String errorMessage) {
    // The message's %s is filled from toString, which is the qualified name.
    return javaIndex.findClass(this)
            .orElseThrow(() -> new RuntimeException(String.format(errorMessage, this)));
  }

  @Override
  public String toString() {
    return fullQualifiedName;
  }

}
