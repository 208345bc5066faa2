/*
 * Adapts a dialog method description to JavaMethod by mapping its call signature onto Java types
 * from the index. Input parameters become JavaParameters in order, and the return type comes from
 * the output parameters only when there is exactly one. Types are looked up by fully qualified
 * name. A name the index does not know falls back to primitive void instead of failing, and
 * generic types are wrapped in DialogLogicParameterizedType to keep their arguments.
 */
package ch.veltavan.ivy.dialog.jsf.config.logic;

import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.java.config.index.JavaAnnotations;
import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.java.config.index.JavaClassName;
import ch.veltavan.ivy.java.config.index.JavaIndex;
import ch.veltavan.ivy.java.config.index.JavaMethod;
import ch.veltavan.ivy.java.config.index.JavaParameter;
import ch.veltavan.ivy.java.config.index.JavaType;
import ch.veltavan.ivy.java.config.index.JavaTypeVariable;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;

import java.util.List;

public class DialogLogicMethod implements JavaMethod {

  private final IUdMethodDesc method;
  private final JavaIndex javaIndex;
  private final JavaClassInfo declaringClass;

  public DialogLogicMethod(JavaClassInfo declaringClass, IUdMethodDesc method, JavaIndex javaIndex) {
    this.declaringClass = declaringClass;
    this.method = method;
    this.javaIndex = javaIndex;
  }

  @Override
  public String name() {
    return method.getName();
  }

  @Override
  public JavaClassInfo returnType() {
    var outputParams = method.getCallSignature().getOutputParameters();
    // Zero outputs and several outputs both yield void. For example, outputs (String a, Integer b)
    // have no single Java return type, so void is reported.
    if (outputParams.size() == 1) {
      var type = outputParams.get(0).getType();
      return toClassInfo(type);
    }
    return JavaClassName.PRIMITIVE_VOID.resolveOrThrow(javaIndex);
  }

  /**
   * Resolves only the raw class. For List<String> this gives List and drops the argument;
   * genericReturnType and genericType keep it.
   */
  private JavaClassInfo toClassInfo(QualifiedType type) {
    String fqn = type.fullQualifiedName();
    return javaIndex.findClass(JavaClassName.of(fqn)).orElseGet(() -> JavaClassName.PRIMITIVE_VOID.resolveOrThrow(javaIndex));
  }

  @Override
  public JavaType genericReturnType() {
    var outputParams = method.getCallSignature().getOutputParameters();
    if (outputParams.size() == 1) {
      var type = outputParams.get(0).getType();
      // A non-generic type returns the same class info as returnType, so the plain and generic
      // views agree.
      if (!type.isGeneric()) {
        return toClassInfo(type);
      }
      return new DialogLogicParameterizedType(javaIndex, type);
    }
    return JavaClassName.PRIMITIVE_VOID.resolveOrThrow(javaIndex);
  }

  @Override
  public List<JavaParameter> parameters() {
    // Parameters are created fresh on each call, in the declared input order. Each one resolves
    // its type only when asked.
    return method.getCallSignature().getInputParameters().stream().map(this::toParameter).toList();
  }

  private JavaParameter toParameter(VariableDesc variable) {
    return new JavaParameter() {

      @Override
      public JavaClassInfo type() {
        return toClassInfo(variable.getType());
      }

      @Override
      public String name() {
        return variable.getName();
      }

      @Override
      public JavaType genericType() {
        if (variable.getType().isGeneric()) {
          return new DialogLogicParameterizedType(javaIndex, variable.getType());
        }
        return type();
      }

      @Override
      public JavaAnnotations annotations() {
        return null;
      }
    };
  }

  @Override
  public List<JavaTypeVariable> typeParameters() {
    return List.of();
  }

  @Override
  public boolean isSynthetic() {
    return false;
  }

  @Override
  public boolean isBridge() {
    return false;
  }

  @Override
  public boolean isVarArgs() {
    return false;
  }

  @Override
  public boolean isStatic() {
    return false;
  }

  @Override
  public JavaClassInfo declaringClass() {
    return declaringClass;
  }

  @Override
  public JavaAnnotations annotations() {
    return JavaAnnotations.empty();
  }
}
