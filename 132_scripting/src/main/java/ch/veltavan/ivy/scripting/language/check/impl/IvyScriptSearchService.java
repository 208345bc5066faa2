/*
 * Exposes the bean-attribute accessor search as a service backed by a given script engine.
 */
package ch.veltavan.ivy.scripting.language.check.impl;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptSearchService;
import ch.veltavan.ivy.scripting.language.impl.IvyScriptEngine;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;

import java.util.Set;

public class IvyScriptSearchService implements IIvyScriptSearchService
{
  private final IvyScriptEngine ivyScriptEngine;

  public IvyScriptSearchService(IvyScriptEngine ivyScriptEngine)
  {
    this.ivyScriptEngine = ivyScriptEngine;
  }

  @Override
  public Set<Match> findBeanAttributesAccessor(String sourceCode, IIvyScriptContext context,
          Set<IIvyField> attributes) throws IvyScriptException
  {
    // A fresh finder is created on every call because the finder keeps per-search state: the
    // wanted attributes and the collected matches.
    BeanAttributesAccessorFinder attributeFinder = new BeanAttributesAccessorFinder(sourceCode, ivyScriptEngine, context);
    return attributeFinder.findMatchesOf(attributes);
  }
}
