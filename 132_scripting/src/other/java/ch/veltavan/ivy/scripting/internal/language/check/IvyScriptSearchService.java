/*
 * Answers attribute-accessor searches by handing each call to a new BeanAttributesAccessorFinder
 * that shares this service's engine.
 */
package ch.veltavan.ivy.scripting.internal.language.check;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.internal.language.IvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptSearchService;
import ch.veltavan.ivy.scripting.types.IIvyField;

import java.util.Set;

public class IvyScriptSearchService implements IIvyScriptSearchService
{
  private IvyScriptEngine ivyScriptEngine;

  public IvyScriptSearchService(IvyScriptEngine ivyScriptEngine)
  {
    this.ivyScriptEngine = ivyScriptEngine;
  }

  @Override
  public Set<Match> findBeanAttributesAccessor(String expression, IIvyScriptContext context, Set<IIvyField> attributes) throws IvyScriptException
  {
    // A new finder per call keeps matches from earlier searches out of the result, since a finder
    // never clears the set it collects.
    BeanAttributesAccessorFinder attribFinder = new BeanAttributesAccessorFinder
            (expression, ivyScriptEngine, context);
    return attribFinder.findMatchesOf(attributes);
  }

}
