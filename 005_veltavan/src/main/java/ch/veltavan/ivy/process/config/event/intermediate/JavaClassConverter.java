/*
 * Resolves the result type declared by a bean class by looking up the stored class name in a
 * script class repository, creating a default instance and calling its getResultObjectClass method
 * reflectively. Every failure path yields an empty Optional instead of an exception.
 */
package ch.veltavan.ivy.process.config.event.intermediate;

import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.Optional;

public class JavaClassConverter
{
  private final JavaClass type;

  public JavaClassConverter(JavaClass type)
  {
    this.type = type;
  }

  public Optional<IIvyClass<?>> getResultObjectClass(IIvyScriptClassRepository repo)
  {
    // An empty class reference skips the repository lookup entirely.
    if (type.isEmpty())
    {
      return Optional.empty();
    }
    var ivyClass = repo.getIvyClassForName(type.getClassName());
    if (ivyClass == null)
    {
      return Optional.empty();
    }
    return getResultObjectClass(repo, ivyClass);
  }

  @SuppressWarnings("rawtypes")
  private static Optional<IIvyClass<?>> getResultObjectClass(IIvyScriptClassRepository repo, IIvyClass<?> ivyClass)
  {
    try
    {
      var defaultObject = ivyClass.newInstance();
      var method = ivyClass.getMethod("getResultObjectClass", null);
      // If the method is missing, or it returns something that is not a Class, such as null, the
      // result is empty.
      if (method != null)
      {
        var resultObjectClass = method.invoke(defaultObject, new Object[0]);
        if (resultObjectClass instanceof Class)
        {
          return Optional.of(repo.getIvyClassForType((Class)resultObjectClass));
        }
      }
      return Optional.empty();
    }
    catch (IvyScriptException ex)
    {
      return Optional.empty();
    }
  }

}
