/*
 * Gathers the set of Java classes that a script depends on while the engine reports class usages.
 * Container types are unwrapped recursively down to their element classes before anything is
 * recorded. The collected set is handed out directly or wrapped in a validation result.
 */
package ch.veltavan.ivy.scripting.language.check.impl;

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
   * The HashSet records each Java class only once, no matter how often it is used.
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
    // This returns the live set itself, so later callbacks still change what the caller holds.
    return dependencies;
  }

  @Override
  public void foundClassUsage(IIvyClass<?> type)
  {
    addClass(type);
  }

  /**
   * Arrays, lists and tuples contribute only their member types, and static types their instance
   * type. For example, a list of String arrays records only String. A null type, or one with no
   * Java class, adds nothing.
   */
  private void addClass(IIvyClass<?> type)
  {
    if (type instanceof IArrayClass<?>)
    {
      var array = (IArrayClass<?>) type;
      addClass(array.getMemberType());
    }
    else if (type instanceof IJavaListClass<?, ?>)
    {
      var list = (IJavaListClass<?, ?>) type;
      addClass(list.getMemberClass());
    }
    else if (type instanceof ITupleClass)
    {
      var tuple = (ITupleClass) type;
      final int memberCount = tuple.getMemberCount();
      for(int i = 0; i < memberCount; i++)
      {
        addClass(tuple.getMemberType(i));
      }
    }
    else if (type instanceof StaticIvyType)
    {
      var staticType = (StaticIvyType) type;
      addClass(staticType.getNonStaticInstance());
    }
    else if(type != null && type.getJavaClass() != null)
    {
      dependencies.add(type.getJavaClass());
    }
  }
}
