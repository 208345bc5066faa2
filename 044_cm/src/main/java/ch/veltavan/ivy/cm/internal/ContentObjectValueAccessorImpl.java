/*
 * Hands out a newly built value object for the wrapped content object and the requested locale on
 * every call. Nothing is cached here.
 */
package ch.veltavan.ivy.cm.internal;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.ContentObjectValueAccessor;

import java.util.Locale;

/**
 * Gives the value of a content object in a locale.
 */
public class ContentObjectValueAccessorImpl implements ContentObjectValueAccessor
{
  private final ContentObject co;

  public ContentObjectValueAccessorImpl(ContentObject co)
  {
    this.co = co;
  }

  @Override
  public ContentObjectValue get(Locale locale)
  {
    // Built even when nothing is stored yet for this locale.
    return ContentObjectValueImpl.create()
            .contentObject(co)
            .locale(locale)
            .toContentObjectValue();
  }
}
