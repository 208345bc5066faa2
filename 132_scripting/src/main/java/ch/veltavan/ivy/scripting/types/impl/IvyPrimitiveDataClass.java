package ch.veltavan.ivy.scripting.types.impl;

import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClassMemberBuilder;

/**
 * Special class for primitive data classes (built in types)
 *
 * @param <T> The type for which this class supports meta informations
 */
public class IvyPrimitiveDataClass<T> extends IvyBuiltInDataClass<T>
{

  /** cached default value */
  private final T defaultValue;

  /**
   * @param _javaClass
   */
  public IvyPrimitiveDataClass(Class<T> _javaClass, IIvyClassMemberBuilder builder, IIvyScriptClassRepository repository)
  {
    super(_javaClass, builder, repository);
    // Computed once, so newInstance and getDefaultObject return the same object on every call.
    this.defaultValue = IvyDefaultValues.getDefaultObject(_javaClass);
  }

  public IvyPrimitiveDataClass(Class<T> _javaClass, IIvyScriptClassRepository repository)
  {
    super(_javaClass, repository);
    this.defaultValue = IvyDefaultValues.getDefaultObject(_javaClass);
  }

  /**
   * @see ch.veltavan.ivy.scripting.types.impl.IvyClass#newInstance()
   */
  @Override
  public T newInstance()
  {
    // Never runs a constructor and never throws; every caller gets the shared cached default
    // value.
    return defaultValue;
  }

  /**
   * @see ch.veltavan.ivy.scripting.types.impl.IvyClass#getDefaultObject()
   */
  @Override
  public T getDefaultObject()
  {
    return defaultValue;
  }

}
