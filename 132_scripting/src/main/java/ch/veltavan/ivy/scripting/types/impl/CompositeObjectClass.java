/*
 * Ivy script type for CompositeObject subclasses, passing the Java class and repository straight
 * to JavaClass without a member builder.
 */
package ch.veltavan.ivy.scripting.types.impl;

import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

public class CompositeObjectClass<T extends CompositeObject> extends JavaClass<T>
{

  public CompositeObjectClass(Class<T> _javaClass, IIvyScriptClassRepository _repository)
  {
    super(_javaClass, _repository);
  }

}
