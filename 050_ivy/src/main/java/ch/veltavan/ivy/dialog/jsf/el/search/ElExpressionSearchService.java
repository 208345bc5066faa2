/*
 * Finds where an EL expression in a given XHTML file reads any of the given bean fields, handing
 * the search to a finder built for each call.
 */
package ch.veltavan.ivy.dialog.jsf.el.search;

import ch.veltavan.ivy.dialog.jsf.internal.el.search.BeanAttributeAccessorFinder;
import ch.veltavan.ivy.scripting.language.IIvyScriptSearchService;

import java.lang.reflect.Field;
import java.util.Set;

import org.eclipse.core.resources.IFile;

/**
 * Finds accessors of bean attributes in an EL expression of a JSF file.
 */
public class ElExpressionSearchService {

  public Set<IIvyScriptSearchService.Match> findBeanAttributesAccessor(String elExpression, IFile xhtmlFile, Set<Field> attributes)
          throws Exception {
    // A new finder is built per call because each one is tied to a single expression and file.
    BeanAttributeAccessorFinder beanAttributeFinder = new BeanAttributeAccessorFinder(elExpression, xhtmlFile);
    return beanAttributeFinder.findMatchesOf(attributes);
  }
}
