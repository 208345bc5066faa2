/*
 * Represents a generic type from the dialog's scripting model as a JavaParameterizedType,
 * resolving the raw class and each type argument through the index when asked. Arguments are
 * converted recursively, so a nested generic such as Map<String, List<Integer>> becomes a
 * parameterized type inside a parameterized type.
 */
package ch.veltavan.ivy.dialog.jsf.config.logic;

import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.java.config.index.JavaClassName;
import ch.veltavan.ivy.java.config.index.JavaIndex;
import ch.veltavan.ivy.java.config.index.JavaParameterizedType;
import ch.veltavan.ivy.java.config.index.JavaType;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;

import java.util.List;

public class DialogLogicParameterizedType implements JavaParameterizedType {

  private final JavaIndex javaIndex;
  private final QualifiedType type;

  DialogLogicParameterizedType(JavaIndex javaIndex, QualifiedType type) {
    this.javaIndex = javaIndex;
    this.type = type;
  }

  @Override
  public String name() {
    return type.fullQualifiedName();
  }

  @Override
  public JavaClassInfo rawType() {
    // A raw class missing from the index resolves to primitive void, the same fallback
    // DialogLogicMethod uses.
    return javaIndex.findClass(JavaClassName.of(type.fullQualifiedName())).orElseGet(() -> JavaClassName.PRIMITIVE_VOID.resolveOrThrow(javaIndex));
  }

  @Override
  public List<JavaType> typeArguments() {
    return type.getParameters().stream().map(this::toJavaType).toList();
  }

  private JavaType toJavaType(QualifiedType p) {
    // A non-generic argument becomes a plain class info, again falling back to void when the index
    // lacks it.
    if (!p.isGeneric()) {
      return javaIndex.findClass(JavaClassName.of(p.fullQualifiedName())).orElseGet(() -> JavaClassName.PRIMITIVE_VOID.resolveOrThrow(javaIndex));
    }
    return new DialogLogicParameterizedType(javaIndex, p);
  }
}
