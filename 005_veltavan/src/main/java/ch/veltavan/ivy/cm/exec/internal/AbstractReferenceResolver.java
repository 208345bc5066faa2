/*
 * Produces a link for the content object at uri: a locale set through either locale method is kept
 * in mutable state, get defaults it to the session's content locale, resolves the value and passes
 * it to the subclass's resolve, returning an empty string when nothing resolves.
 */
package ch.veltavan.ivy.cm.exec.internal;

import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.cm.exec.ReferenceResolver;
import ch.veltavan.ivy.security.ISession;

import java.util.Locale;

import org.apache.commons.lang3.LocaleUtils;

/**
 * Base implementation of ReferenceResolver
 */
abstract class AbstractReferenceResolver implements ReferenceResolver
{
  private final ContentManagement cm;
  private final String uri;
  private Locale locale;

  AbstractReferenceResolver(ContentManagement cm, String uri)
  {
    this.cm = cm;
    this.uri = uri;
  }

  @Override
  public ReferenceResolver locale(Locale value)
  {
    this.locale = value;
    return this;
  }

  @Override
  public ReferenceResolver locale(String value)
  {
    return locale(LocaleUtils.toLocale(value));
  }

  @Override
  public String get()
  {
    if (locale == null)
    {
      // The session locale is written into the field, so later calls to get on the same instance
      // keep it even if the session's content locale changes.
      locale = ISession.current().getContentLocale();
    }
    return cm.findValue(uri).resolve(locale).map(this::resolve).orElse("");
  }

  abstract String resolve(ContentObjectValue value);

}
