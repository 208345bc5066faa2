/*
 * Collects the distinct Java classes a script depends on, fed by foundClassUsage callbacks during
 * analysis and handed out through dependencies or as a validation result.
 */
package ch.veltavan.ivy.scripting.internal.language.check;

import ch.veltavan.ivy.scripting.language.TypeAnalyzer;
import ch.veltavan.ivy.scripting.types.IArrayClass;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IJavaListClass;
import ch.veltavan.ivy.scripting.types.ITupleClass;
import ch.veltavan.ivy.scripting.types.impl.StaticIvyType;
import ch.veltavan.ivy.scripting.validator.IvyScriptValidationResult;

import java.util.HashSet;
import java.util.Set;

public class DependenciesAnalyzer implements TypeAnalyzer, IvyScriptValidationResult.Provider
{
  /**
   * A HashSet, so a class used many times is recorded once.
   */
  Set<Class<?>> dependencies = new HashSet<>();

  @Override
  public IvyScriptValidationResult toValidationResult()
  {
    return IvyScriptValidationResult.build()
            .dependencies(dependencies())
            .toResult();
  }

  public Set<Class<?>> dependencies()
  {
    return dependencies;
  }
  
  @Override
  public void foundClassUsage(IIvyClass<?> type)
  {
    addClass(type);
  }

  /**
   * Container types are unwrapped down to their member classes: an array of lists of X records
   * only X's Java class, and a tuple records the class of each member. Null types and types
   * without a Java class are skipped.
   */
  private void addClass(IIvyClass<?> type)
  {
    if (type instanceof IArrayClass)
    {
      addClass(((IArrayClass)type).getMemberType());
    }
    else if (type instanceof IJavaListClass)
    {
      addClass(((IJavaListClass)type).getMemberClass());
    }
    else if (type instanceof ITupleClass)
    {
      ITupleClass tupleClass = (ITupleClass) type;
      int memberCount = tupleClass.getMemberCount();
      for (int i = 0; i<memberCount; i++)
      {
        addClass(tupleClass.getMemberType(i));
      }
    }
    else if (type instanceof StaticIvyType)
    {
      addClass(((StaticIvyType)type).getNonStaticInstance());
    }
    else if (type != null && type.getJavaClass() != null)
    {
      dependencies.add(type.getJavaClass());
    }
  }
}
