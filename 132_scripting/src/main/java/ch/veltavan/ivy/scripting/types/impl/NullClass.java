/*
 * Models the type of the script null value. It accepts and casts only null, is named "null", and
 * has no Java class, fields or constructors. Every instance factory returns null. A fixed set of
 * standard object methods and control-logic operators is built once in the constructor and
 * searched by getMethod, and a ListClass whose element type is this class is created alongside it.
 * NumberClass checks for an instance of this class when deciding whether a null-typed expression
 * may be assigned to a number type.
 */
package ch.veltavan.ivy.scripting.types.impl;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptInitializationException;
import ch.veltavan.ivy.scripting.help.IConfigurableHelpTextProvider;
import ch.veltavan.ivy.scripting.help.NullHelpText;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IArrayClass;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IJavaListClass;
import ch.veltavan.ivy.scripting.types.IListClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyConstructor;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;
import ch.veltavan.ivy.scripting.types.classmembers.impl.StandardMethods;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NullClass implements IIvyClass<Object> {
  /**
   * Built once by initMethods and unmodifiable, so getMethods can hand it out directly without
   * callers changing it.
   */
  private final List<IIvyMethod>  methods;
  private final ListClass<Object> myListClass;

  /**
   * methods is assigned first, so it is already set when this not yet fully built instance is
   * passed to the ListClass constructor.
   */
  public NullClass(IIvyScriptClassRepository repository) {
    methods = initMethods(repository);
    myListClass = new ListClass<Object>(this, repository);
  }

  /**
   * List order matters to getMethod, which returns the first entry whose name and argument types
   * match.
   */
  private List<IIvyMethod> initMethods(IIvyScriptClassRepository repository) {
    List<IIvyMethod> ml = new ArrayList<IIvyMethod>();
    // Add the standard Ivy-defined object methods
    ml.add(StandardMethods.createFormatMethod(repository));
    ml.add(StandardMethods.createToBooleanMethod(repository));
    ml.add(StandardMethods.createToDateTimeMethod(repository));
    ml.add(StandardMethods.createToDurationMethod(repository));
    ml.add(StandardMethods.createToIvyDateMethod(repository));
    ml.add(StandardMethods.createToNumberMethod(repository));
    ml.add(StandardMethods.createToStringMethod(repository));
    ml.add(StandardMethods.createToTimeMethod(repository));
    ml.add(StandardMethods.createEqualsMethod(repository));
    // isDefault and isNull come from the same factory under two names, so both names are backed by
    // the same kind of check.
    ml.add(StandardMethods.createIsNotInitializedMethod("isDefault", repository));
    ml.add(StandardMethods.createIsNotInitializedMethod("isNull", repository));
    // Add the CONTROL-LOGIC operators that automatically work on all objects
    ml.add(StandardMethods.createIsInitializedOperator(repository));
    ml.add(StandardMethods.createEqualsOperator(repository));
    ml.add(StandardMethods.createNotEqualsOperator(repository));
    return Collections.unmodifiableList(ml);
  }

  @SuppressWarnings("deprecation")
  @Override
  public boolean isAssigneableFrom(IIvyClass<?> ivyType, boolean useAutoCasting) {
    // Only this same instance or a missing type (null) is assignable. Every other class, numbers
    // included, is rejected whatever useAutoCasting says.
    if (ivyType == this || ivyType == null) {
      return true;
    }
    return false;
  }

  @Override
  public String getName() {
    return "null";
  }

  @Override
  public String getSimpleName() {
    return "null";
  }

  @Override
  public String getDataClassFieldTypeName() {
    return getName();
  }

  @Override
  public boolean isInstance(Object object) {
    // True only for null, so no object value ever counts as an instance of this type.
    if (object == null) {
      return true;
    }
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
  public MetaType<Object> getMetaType() {
    // The raw cast lets the shared null meta type be returned under this class's MetaType<Object>
    // signature.
    return (MetaType) MetaType.nullType();
  }

  @Override
  public Object castInto(Object castee) throws IvyScriptCastException {
    // null passes through unchanged. Any non-null value throws IvyScriptCastException with this
    // class as the target.
    if (castee == null) {
      return castee;
    }
    throw new IvyScriptCastException(castee, this);
  }

  /**
   * No array class, Java list class, constructor or field exists for null. These methods return
   * null or empty immutable lists.
   */
  @Override
  public IArrayClass<Object[]> getArrayClass() {
    return null;
  }

  @Override
  public <L extends List<Object>> IJavaListClass<L, Object> getJavaListClass(Class<L> listType) {
    return null;
  }

  @Override
  public IIvyConstructor getConstructor(List<IIvyClass<?>> argumentTypes) {
    return null;
  }

  @Override
  public List<IIvyConstructor> getConstructors() {
    return List.of();
  }

  @Override
  public IIvyField getField(String fieldName) {
    return null;
  }

  @Override
  public List<IIvyField> getFields() {
    return List.of();
  }

  @Override
  public List<IIvyField> getVisibleFields(MemberMode mode) {
    return List.of();
  }

  @Override
  public IListClass<Object> getListClass() {
    // A list class does exist: it is the one built in the constructor, so repeated calls give the
    // same object.
    return myListClass;
  }

  /*
   * ========= Method Stuff ===========
   */
  @Override
  public IIvyMethod getMethod(String methodName, List<IIvyClass<?>> argumentTypes) {
    // Linear scan in list order. The first method whose name matches exactly and whose
    // acceptAttributeTypes check passes (called with true) wins. An unknown name or an argument
    // mismatch falls through to null.
    for (IIvyMethod m : methods) {
      if (m.getName().equals(methodName)) {
        if (m.acceptAttributeTypes(argumentTypes, true)) {
          return m;
        }
      }
    }
    return null;
  }

  @Override
  public List<IIvyMethod> getMethods() {
    return methods;
  }

  @Override
  public List<IIvyMethod> getVisibleMethods(MemberMode mode) {
    // Returns an empty list, so although getMethods holds the standard methods, none is reported
    // as visible for any mode.
    return List.of();
  }

  /*
   * ========== Instance stuff
   */
  @Override
  public Object newInstance() {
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
  public String getHelpText(IConfigurableHelpTextProvider delegate) {
    // Help text comes from NullHelpText alone; the given delegate is not consulted.
    return NullHelpText.getHelpText();
  }

  @Override
  public String toString() {
    return "NullClass";
  }
}
