/*
 * Resolves a method's generic return type as seen from a given owner type; the constructor builds
 * the context chain eagerly, so an owner and method that aren't related fail there with
 * IllegalArgumentException.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el.type.impl;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;
import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.java.config.index.JavaMethod;
import ch.veltavan.ivy.java.config.index.JavaType;

public class TypeVariableResolver
{

  public TypeVariableResolver(ElType owner, JavaMethod method)
  {
    this.context = TypeVariableContext.createFor(owner, method);
    this.type = method.returnType();
    this.genericType = method.genericReturnType();
  }

  private final JavaClassInfo type;

  private final JavaType genericType;

  private final TypeVariableContext context;

  public ElType resolve()
  {
    JavaType resolved = context.resolve(genericType);
    // When resolution yields a plain class (T bound to String), that class is the erasure; a
    // parameterized result such as List<String> keeps the method's raw return type.
    JavaClassInfo erased = resolved instanceof JavaClassInfo cl
      ? cl
      : type;
    return context.type(erased, resolved);
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append(TypeVariableResolver.class.getSimpleName());
    builder.append(":");
    // Prints the method context first, then each enclosing type context outward.
    for (TypeVariableContext ctx = context; ctx != null; ctx = ctx.outer())
    {
      builder.append("\n");
      builder.append(ctx.toString());
    }
    return builder.toString();
  }
}
