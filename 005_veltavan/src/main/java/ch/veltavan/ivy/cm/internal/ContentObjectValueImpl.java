/*
 * Represents one locale-specific value of a content object. Storage is resolved through the store
 * that matches the parent's type, and reading and writing are both handed to a new
 * ContentObjectReaderWriter for this value. Equality is based on the parent and the locale, and
 * the builder replaces a missing locale with Locale.ROOT.
 */
package ch.veltavan.ivy.cm.internal;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectReader;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.ContentObjectWriter;
import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.cm.event.ContentManagementEvent;
import ch.veltavan.ivy.cm.event.ContentManagementEvent.Kind;
import ch.veltavan.ivy.cm.internal.store.Store;
import ch.veltavan.ivy.io.DataStream;
import ch.veltavan.ivy.io.impl.DataStreamImpl;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.mime.MimeTypeEvaluator;

import java.time.Instant;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ContentObjectValueImpl implements IContentObjectValue
{

  private final ContentObject parent;
  private final Locale locale;

  protected ContentObjectValueImpl(ContentObject parent, Locale locale)
  {
    this.parent = parent;
    this.locale = locale;
  }

  @Override
  public Locale locale()
  {
    return locale;
  }

  @Override
  public ContentObject parent()
  {
    return parent;
  }

  public ContentManagementSystemImpl cms()
  {
    return (ContentManagementSystemImpl) parent.cms();
  }

  @Override
  public ContentObjectReader read()
  {
    return new ContentObjectReaderWriter(this);
  }

  @Override
  public ContentObjectWriter write()
  {
    return new ContentObjectReaderWriter(this);
  }

  public FileResource file()
  {
    // The file is resolved by the store from the parent URI, the locale and the parent's file
    // extension; it may be null, which delete() allows for.
    return store().file(parent.uri(), locale, parent().meta().fileExtension());
  }

  public Instant timestamp()
  {
    return store().timestamp(parent.uri(), locale);
  }

  /**
   * Changes when the stored content changes.
   */
  @Override
  public int getContentVersionHashCode()
  {
    // Based only on the store timestamp, so any write that moves the timestamp changes it; a null
    // timestamp gives 0.
    return Objects.hashCode(timestamp());
  }

  private Store store()
  {
    return cms().store(parent.meta().contentObjectType());
  }

  @Override
  public void delete()
  {
    // STRING values are removed from the string store only, without file cache invalidation.
    if (parent.meta().contentObjectType() == ContentObjectType.STRING)
    {
      cms().stringStore().delete(parent().uri(), locale);
      cms().event(new ContentManagementEvent(this, Kind.DELETED));
      return;
    }

    FileResource file = file();
    // When there is no file, nothing is deleted and no event is fired.
    if (file == null)
    {
      return;
    }
    file.delete();
    cms().invalidateFiles();
    cms().event(new ContentManagementEvent(this, Kind.DELETED));
  }

  @Override
  public DataStream dataStream()
  {
    // The name joins the parent name and extension, e.g. "logo" and "png" give "logo.png"; the
    // content supplier opens a new stream each time it is called.
    return DataStreamImpl.create()
            .name(parent.name() + "." + parent.meta().fileExtension())
            .contentType(MimeTypeEvaluator.ofFileExtension(parent.meta().fileExtension()))
            .content(() -> this.read().inputStream())
            .toDataStream();
  }

  @Override
  public String toString()
  {
    return "cov " + parent().uri() + " " + locale;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof ContentObjectValueImpl)
    {
      ContentObjectValueImpl other = (ContentObjectValueImpl) obj;
      return new EqualsBuilder()
              .append(parent, other.parent)
              .append(locale, other.locale)
              .isEquals();
    }

    return false;
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
            .append(parent)
            .append(locale)
            .toHashCode();
  }

  public static Builder create()
  {
    return new Builder();
  }

  public static class Builder
  {
    private ContentObject contentObject;
    private Locale locale;

    public Builder contentObject(ContentObject contentObject)
    {
      this.contentObject = contentObject;
      return this;
    }

    public Builder locale(Locale locale)
    {
      this.locale = locale;
      return this;
    }

    public ContentObjectValueImpl toContentObjectValue()
    {
      // A missing locale becomes Locale.ROOT, so a value built without a locale equals one built
      // with ROOT.
      if (locale == null)
      {
        locale = Locale.ROOT;
      }

      return new ContentObjectValueImpl(contentObject, locale);
    }
  }

}
