/*
 * Presents a user dialog's logic interface to the Java index as a JavaClassInfo, so the dialog's
 * callable methods and events can be looked up like members of a compiled type. The name is
 * recomputed on each call by LogicInterfaceNameCreator from the dialog's id, method signatures and
 * event names. Member lists are rebuilt from the dialog on every call, and declared methods are
 * the same as methods. Queries about type relations answer false, null or empty, so the type
 * reports no parent, interfaces, fields, array forms or instances.
 */
package ch.veltavan.ivy.dialog.jsf.config.logic;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.java.config.index.JavaAnnotations;
import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.java.config.index.JavaClassName;
import ch.veltavan.ivy.java.config.index.JavaField;
import ch.veltavan.ivy.java.config.index.JavaIndex;
import ch.veltavan.ivy.java.config.index.JavaMethod;
import ch.veltavan.ivy.java.config.index.JavaType;
import ch.veltavan.ivy.java.config.index.JavaTypeVariable;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

public class DialogLogicClassInfo implements JavaClassInfo {

  private final IUserDialog dialog;
  private final JavaIndex javaIndex;

  public DialogLogicClassInfo(IUserDialog dialog, JavaIndex javaIndex) {
    this.dialog = dialog;
    this.javaIndex = javaIndex;
  }

  @Override
  public String name() {
    return new LogicInterfaceNameCreator(dialog).getInterfaceName();
  }

  @Override
  public JavaClassName className() {
    return JavaClassName.of(name());
  }

  @Override
  public boolean hasDefaultConstructor() {
    return false;
  }

  @Override
  public boolean implementsInterface(JavaClassName typeName) {
    return false;
  }

  @Override
  public boolean isArray() {
    return false;
  }

  @Override
  public boolean isPrimitive() {
    return false;
  }

  @Override
  public boolean isAssignableFrom(JavaClassInfo type) {
    return false;
  }

  @Override
  public boolean isAssignableTo(JavaClassName t) {
    return false;
  }

  @Override
  public JavaClassInfo componentType() {
    return null;
  }

  @Override
  public JavaClassInfo arrayType() {
    return null;
  }

  @Override
  public JavaAnnotations annotations() {
    return JavaAnnotations.empty();
  }

  @Override
  public List<JavaMethod> methods() {
    // Dialog methods come first, then one void method per event name, each taking a single
    // FacesEvent parameter. Both kinds receive this instance as their declaring class.
    var methods = dialog.getMethods().stream().map(m -> new DialogLogicMethod(this, m, javaIndex));
    var events = dialog.getEventNames().stream().map(e -> new DialogLogicEventMethod(this, e, javaIndex));
    return Stream.concat(methods, events).toList();
  }

  @Override
  public List<JavaMethod> declaredMethods() {
    return methods();
  }

  @Override
  public List<JavaField> fields() {
    return List.of();
  }

  @Override
  public JavaClassInfo parentType() {
    return null;
  }

  @Override
  public JavaType genericSuperType() {
    return null;
  }

  @Override
  public List<JavaClassInfo> interfaces() {
    return List.of();
  }

  @Override
  public List<JavaType> genericInterfaces() {
    return List.of();
  }

  @Override
  public List<JavaTypeVariable> typeParameters() {
    return List.of();
  }

  @Override
  public JavaMethod method(String name) {
    // Rebuilds the whole member list and returns the first match by name. A method and an event
    // sharing a name resolve to the method, because methods precede events. Returns null when
    // nothing matches.
    return methods().stream().filter(m -> m.name().equals(name)).findFirst().orElse(null);
  }

  @Override
  public boolean isPublic() {
    return false;
  }

  @Override
  public boolean isAnnotation() {
    return false;
  }

  @Override
  public <T> Optional<T> newInstance(Class<T> expectedType) {
    return Optional.empty();
  }
}
