/*
 * Presents the static side of a script class by wrapping its instance class. Name, simple name and
 * help text come from the wrapped class, and field and method lookups pass through it but keep
 * only members whose isStatic() is true. Everything tied to instances is shut off: it has no
 * constructors, array or list forms, superclass or default object, and it accepts no assignment or
 * instance. Creating an instance or casting into it always throws.
 */
package ch.veltavan.ivy.scripting.types.impl;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptInitializationException;
import ch.veltavan.ivy.scripting.help.IConfigurableHelpTextProvider;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.types.IArrayClass;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IJavaListClass;
import ch.veltavan.ivy.scripting.types.IListClass;
import ch.veltavan.ivy.scripting.types.IStaticClassMember;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyConstructor;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StaticIvyType<T> implements IIvyClass<T>
{
  /**
   * The wrapped class supplies every member, and getNonStaticInstance returns it unchanged.
   */
  private final IIvyClass<T> instanceClass;
  public IIvyClass<T> getNonStaticInstance() { return this.instanceClass; }
  
  public StaticIvyType(IIvyClass<T>nonStaticType) { this.instanceClass=nonStaticType; }
  
  @Override public String getHelpText(IConfigurableHelpTextProvider callback) { return this.instanceClass.getHelpText(callback); }
  @Override public String getName() { return this.instanceClass.getName(); }
  @Override public String getDataClassFieldTypeName() { return this.getName(); }
  /**
   * Always false, whatever the other class and the autocasting flag, so no value can be assigned
   * to a variable of a static type.
   */
  @Override public boolean isAssigneableFrom(IIvyClass<?> ivyClass, boolean useAutoCasting) { return false; }
  /**
   * Always false for any object, since a static type has no values of its own.
   */
  @Override public boolean isInstance(Object object) { return false; }
  @Override public IIvyClass<?> getSuperclass() { return null; }
  /**
   * Returns a private, empty nested class that nothing here instantiates, so this type's Java
   * class differs from that of the wrapped class.
   */
  @SuppressWarnings("unchecked")
  @Override public Class<T> getJavaClass() { return (Class<T>)InternalNeverMatchingType.class; }
  
  
  /**
   * Drops a single looked-up member unless it is static. A missing member (null) stays null, so
   * callers get the same result for "not found" as for "found but not static".
   */
  private <R extends IStaticClassMember> R filterNonStatic(R classMember)
  {
    if (classMember==null) return null;
    if (classMember.isStatic())return classMember; 
    else return null; 
  }
  /**
   * Copies the static members into a new list in their original order, so the wrapped class's list
   * is never modified. An empty input gives an empty list.
   */
  private <R extends IStaticClassMember> List<R> filterNonStatic(List<R>list)
  {
    List<R> newList = new ArrayList<>();
    for(R item: list) {
      if (item.isStatic()) newList.add(item);
    }
    return newList;
  }

  
  @Override public List<IIvyField> getFields() { return filterNonStatic(this.instanceClass.getFields()); }
  @Override public List<IIvyField> getVisibleFields(MemberMode mode) { return filterNonStatic(this.instanceClass.getVisibleFields(mode)); }
  /**
   * Example: if the wrapped class has only an instance field "count", getField("count") returns
   * null here, as if the field did not exist.
   */
  @Override public IIvyField getField(String fieldName) { return filterNonStatic(this.instanceClass.getField(fieldName)); }
  @Override public List<IIvyMethod> getMethods() { return filterNonStatic(this.instanceClass.getMethods()); }
  @Override public List<IIvyMethod> getVisibleMethods(MemberMode mode) { return filterNonStatic(this.instanceClass.getVisibleMethods(mode)); }
  @Override public IIvyMethod getMethod(String methodName, List<IIvyClass<?>>argumentTypes) { return filterNonStatic(this.instanceClass.getMethod(methodName, argumentTypes)); }

  /**
   * Constructors belong to the instance side, so the static view lists none and finds none for any
   * argument types.
   */
  @Override public List<IIvyConstructor> getConstructors() { return Collections.emptyList(); }
  @Override public IIvyConstructor getConstructor(List<IIvyClass<?>>argumentTypes) { return null; }
  @Override public IArrayClass<T[]> getArrayClass() { return null; }
  @Override public IListClass<T> getListClass() { return null; }
  @Override public <L extends List<T>> IJavaListClass<L,T> getJavaListClass(Class<L>listType) { return null; }
  /**
   * Both creation methods throw with the wrapped class, so the error names the real class and not
   * its static view.
   */
  @Override public T newInstance() throws IvyScriptInitializationException { throw new IvyScriptInitializationException(this.instanceClass); }
  @Override public T newAutoInitializedInstance() throws IvyScriptInitializationException { throw new IvyScriptInitializationException(this.instanceClass); }
  @Override public T getDefaultObject() { return null; }
  /**
   * Casting into a static type is never possible; the exception carries the value and this static
   * type.
   */
  @Override public Object castInto(Object castee) throws IvyScriptCastException { throw new IvyScriptCastException(castee, this); }

  @Override public String getSimpleName() { return this.instanceClass.getSimpleName(); }
  /**
   * Built from the never-matching Java class, not from the wrapped class's meta type.
   */
  @Override public MetaType<T> getMetaType() { return MetaType.valueOf(this.getJavaClass()); }


  private static class InternalNeverMatchingType {}
  
}
