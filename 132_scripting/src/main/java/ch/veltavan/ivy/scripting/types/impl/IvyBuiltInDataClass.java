/*
 * Base type class for built-in data types. It passes an optional member builder to JavaClass and
 * names each type by its Java simple name.
 */
package ch.veltavan.ivy.scripting.types.impl;

import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClassMemberBuilder;

public class IvyBuiltInDataClass<T> extends JavaClass<T>
{

  public IvyBuiltInDataClass(Class<T> javaClass, IIvyClassMemberBuilder builder, IIvyScriptClassRepository repository)
  {
    super(javaClass, builder, repository);
  }

  public IvyBuiltInDataClass(Class<T> javaClass, IIvyScriptClassRepository repository)
  {
    super(javaClass, repository);
  }
  
  /**
   * The package is dropped from the name, so a type for ch.veltavan.ivy.scripting.objects.Duration
   * is named Duration.
   */
  @Override
  public String getName()
  {
    return getJavaClass().getSimpleName();
  }

}
