/*
 * Implements the search service by building a new BeanAttributesAccessorFinder on each call from
 * the given source, the stored engine and the context, and returning that finder's matches.
 */
package ch.veltavan.ivy.scripting.internal.language.search;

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
    super();
    this.ivyScriptEngine = ivyScriptEngine;
  }

  @Override
  public Set<Match> findBeanAttributesAccessor(String sourceCode, IIvyScriptContext context, Set<IIvyField> attributes) throws IvyScriptException
  {
    // A new finder per call keeps matches from earlier searches out of the result, since a finder
    // never clears its match set.
    BeanAttributesAccessorFinder attributeFinder = new BeanAttributesAccessorFinder(sourceCode, ivyScriptEngine, context);
    return attributeFinder.findMatchesOf(attributes);
  }

}
