/*
 * Deletes each visited content object value whose locale is in the given set, and always returns
 * true so the traversal visits every value.
 */
package ch.veltavan.ivy.cm.locale.impl;

import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.ContentObjectValueVisitor;

import java.util.Locale;
import java.util.Set;

class DeleteLocaleVisitor implements ContentObjectValueVisitor
{
  private final Set<Locale> locales;

  DeleteLocaleVisitor(Set<Locale> locales)
  {
    this.locales = locales;
  }

  @Override
  public boolean visit(ContentObjectValue value)
  {
    if (locales.contains(value.locale()))
    {
      value.delete();
    }
    return true;
  }
}
