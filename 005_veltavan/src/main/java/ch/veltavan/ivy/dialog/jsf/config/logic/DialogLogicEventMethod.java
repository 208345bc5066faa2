/*
 * Describes a dialog event as a non-static void method named after the event, with one parameter
 * called "event" of type jakarta.faces.event.FacesEvent, declared on the class info passed in. The
 * return types and the parameter type are resolved against the index on each call through
 * resolveOrThrow, so an index that cannot resolve void or FacesEvent makes those calls throw.
 */
package ch.veltavan.ivy.dialog.jsf.config.logic;

import ch.veltavan.ivy.java.config.index.JavaAnnotations;
import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.java.config.index.JavaClassName;
import ch.veltavan.ivy.java.config.index.JavaIndex;
import ch.veltavan.ivy.java.config.index.JavaMethod;
import ch.veltavan.ivy.java.config.index.JavaParameter;
import ch.veltavan.ivy.java.config.index.JavaType;
import ch.veltavan.ivy.java.config.index.JavaTypeVariable;

import jakarta.faces.event.FacesEvent;

import java.util.List;

public class DialogLogicEventMethod implements JavaMethod {

  private final String eventName;
  private final JavaClassInfo declaringClass;
  private final JavaIndex javaIndex;
  private final List<JavaParameter> parameters;

  public DialogLogicEventMethod(JavaClassInfo declaringClass, String eventName, JavaIndex javaIndex) {
    this.eventName = eventName;
    this.declaringClass = declaringClass;
    this.javaIndex = javaIndex;
    // The parameter list is built once per instance, and every call returns that same list.
    parameters = List.of(new FacesEventParameter());
  }

  @Override
  public String name() {
    return eventName;
  }

  @Override
  public JavaClassInfo returnType() {
    return JavaClassName.PRIMITIVE_VOID.resolveOrThrow(javaIndex);
  }

  @Override
  public JavaType genericReturnType() {
    return JavaClassName.PRIMITIVE_VOID.resolveOrThrow(javaIndex);
  }

  @Override
  public List<JavaParameter> parameters() {
    return parameters;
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

  private class FacesEventParameter implements JavaParameter {

    /**
     * The FacesEvent class name is computed once and shared by all instances. Only its resolution
     * depends on the enclosing instance's index, which is why this is an inner class.
     */
    private static final JavaClassName FACES_EVENT = JavaClassName.ofClass(FacesEvent.class);

    @Override
    public JavaClassInfo type() {
      return FACES_EVENT.resolveOrThrow(javaIndex);
    }

    @Override
    public String name() {
      return "event";
    }

    @Override
    public JavaType genericType() {
      return type();
    }

    @Override
    public JavaAnnotations annotations() {
      // Returns null rather than JavaAnnotations.empty(), so code reading parameter annotations
      // has to handle null.
      return null;
    }
  }
}
