/*
 * Built-in script type whose instances are values: the default object is looked up once per class
 * from IvyDefaultValues, must be non-null, and is returned both as the default and by newInstance.
 */
package ch.veltavan.ivy.scripting.internal.types;

import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClassMemberBuilder;

public class IvyPrimitiveDataClass<T> extends IvyBuiltInDataClass<T> {

  private final T defaultValue;

  public IvyPrimitiveDataClass(Class<T> _javaClass, IIvyClassMemberBuilder builder,
          IIvyScriptClassRepository repository) {
    super(_javaClass, builder, repository);
    defaultValue = (T) IvyDefaultValues.getDefaultObject(_javaClass);
    assert (defaultValue != null);
  }

  public IvyPrimitiveDataClass(Class<T> _javaClass, IIvyScriptClassRepository repository) {
    super(_javaClass, repository);
    defaultValue = (T) IvyDefaultValues.getDefaultObject(_javaClass);
    assert (defaultValue != null);
  }

  @Override
  public T newInstance() {
    // Every call returns the same shared default object, not a new one.
    return defaultValue;
  }

  @Override
  public T getDefaultObject() {
    return defaultValue;
  }

  @Override
  @Deprecated
  public boolean isDefaultObject(Object o) {
    // Compared by identity, so a value equal to the default but held in a distinct object gives
    // false.
    if (o == defaultValue) {
      return true;
    }
    return false;
  }

}
