/*
 * Stands in for a class that the missing-type strategy marks as missing, so a script naming it can
 * still be parsed. Help text, name and data class field type all return the type's qualified name.
 * It accepts no assignment or instance and offers no fields or methods. It returns null for its
 * superclass, Java class, constructors, array and list classes, new instances, casts, simple name
 * and meta type.
 */
package ch.veltavan.ivy.scripting.language.refactor;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptInitializationException;
import ch.veltavan.ivy.scripting.help.IConfigurableHelpTextProvider;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.types.IArrayClass;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IJavaListClass;
import ch.veltavan.ivy.scripting.types.IListClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyConstructor;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;

import java.util.List;

final class FakeClass implements IIvyClass<Object> {

  private final Type type;

  FakeClass(Type type) {
    this.type = type;
  }

  @Override
  public String getHelpText(IConfigurableHelpTextProvider callback) {
    return type.qualifiedName();
  }

  @Override
  public String getName() {
    return type.qualifiedName();
  }

  @Override
  public String getDataClassFieldTypeName() {
    return type.qualifiedName();
  }

  @Override
  public boolean isAssigneableFrom(IIvyClass<?> ivyClass, boolean useAutoCasting) {
    // False for every class and auto-casting setting, so no other type is accepted where this
    // placeholder is expected.
    return false;
  }

  @Override
  public boolean isInstance(Object object) {
    // No object is an instance, since there is no Java class behind it.
    return false;
  }

  @Override
  public IIvyClass<?> getSuperclass() {
    return null;
  }

  @Override
  public Class<Object> getJavaClass() {
    return null;
  }

  @Override
  public List<IIvyField> getFields() {
    // Member listings are empty lists rather than null, so callers that iterate them simply see no
    // members.
    return List.of();
  }

  @Override
  public List<IIvyField> getVisibleFields(MemberMode visibilityMode) {
    return List.of();
  }

  @Override
  public IIvyField getField(String name) {
    // Single-member lookups return null, as for an unknown name.
    return null;
  }

  @Override
  public List<IIvyMethod> getMethods() {
    return List.of();
  }

  @Override
  public List<IIvyMethod> getVisibleMethods(MemberMode visibilityMode) {
    return List.of();
  }

  @Override
  public IIvyMethod getMethod(String name, List<IIvyClass<?>> methodParams) {
    return null;
  }

  @Override
  public List<IIvyConstructor> getConstructors() {
    return null;
  }

  @Override
  public IIvyConstructor getConstructor(List<IIvyClass<?>> constructorParams) {
    return null;
  }

  @Override
  public IArrayClass<Object[]> getArrayClass() {
    return null;
  }

  @Override
  public IListClass<Object> getListClass() {
    return null;
  }

  @Override
  public <L extends List<Object>> IJavaListClass<L, Object> getJavaListClass(Class<L> list) {
    return null;
  }

  @Override
  public Object newInstance() throws IvyScriptInitializationException {
    return null;
  }

  @Override
  public Object newAutoInitializedInstance() throws IvyScriptInitializationException {
    return null;
  }

  @Override
  public Object getDefaultObject() {
    return null;
  }

  @Override
  public Object castInto(Object castee) throws IvyScriptCastException {
    return null;
  }

  @Override
  public String getSimpleName() {
    // Null, unlike getName, which gives the qualified name.
    return null;
  }

  @Override
  public MetaType<Object> getMetaType() {
    return null;
  }

}
