/*
 * Looks up one content item by URI, with an optional locale and named replacement values, and
 * returns its text. get() finds the object and its value for the locale, and returns an empty
 * string if either is missing or the content is not text, before filling in the parameters.
 */
package ch.veltavan.ivy.cm.exec.internal;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.FileContentType;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.cm.exec.ContentResolver;
import ch.veltavan.ivy.security.ISession;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;

public class ContentResolverImpl implements ContentResolver
{
  private final ContentManagement cm;
  private final String uri;
  /**
   * Left null until set. get() then stores the current session's content locale here, so later
   * calls reuse it.
   */
  private Locale locale;
  private final Map<String, String> params = new HashMap<>();

  public ContentResolverImpl(ContentManagement cm, String uri)
  {
    this.cm = cm;
    this.uri = uri;
  }

  @Override
  public ContentResolver locale(Locale locale)
  {
    this.locale = locale;
    return this;
  }

  @Override
  public ContentResolver locale(String locale)
  {
    return locale(LocaleUtils.toLocale(locale));
  }

  @Override
  public ContentResolver replace(String name, String value)
  {
    // A repeated name overwrites the earlier value.
    params.put(name, value);
    return this;
  }

  @Override
  public String get()
  {
    ContentObject co = cm.findObject(uri).orElse(null);
    if (co == null)
    {
      return "";
    }
    if (this.locale == null)
    {
      this.locale = ISession.current().getContentLocale();
    }
    ContentObjectValue cov = cm.findValue(co)
            .resolve(this.locale)
            .orElse(null);
    if (cov == null)
    {
      return "";
    }

    // Passes when either the object type is STRING or the file content type is CHARACTER.
    if (co.meta().contentObjectType() != ContentObjectType.STRING
      && !FileContentType.CHARACTER.equals(co.meta().fileContentType()))
    {
      return "";
    }

    String content = StringUtils.defaultString(cov.read().string());
    if (params.isEmpty())
    {
      return content;
    }
    // Replaces ${name} placeholders, so "Hi ${user}" with user=Ann gives "Hi Ann". Unknown names
    // are left as written.
    return new StringSubstitutor(params).replace(content);
  }
}
