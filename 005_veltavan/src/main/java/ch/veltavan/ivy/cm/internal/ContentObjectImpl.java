/*
 * Represents one content object, identified by its CMS and a slash-separated URI, and carries its
 * type and file extension. Existence checks, child listing and deletion query every store of the
 * CMS, while values are read only from the store chosen by this object's type. Instances are built
 * through the nested Builder and never change after construction. Equality and hashing use only
 * the CMS and the URI, so two instances differing in type or extension still compare equal.
 */
package ch.veltavan.ivy.cm.internal;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectChildAccessor;
import ch.veltavan.ivy.cm.ContentObjectMeta;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.ContentObjectValueAccessor;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.IContentObject;
import ch.veltavan.ivy.cm.event.ContentManagementEvent;
import ch.veltavan.ivy.cm.event.ContentManagementEvent.Kind;
import ch.veltavan.ivy.cm.internal.store.Store;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ContentObjectImpl implements IContentObject
{
  /**
   * The root object's URI is exactly this separator, which isRoot relies on.
   */
  public static final String SEPERATOR = "/";

  private final ContentManagementSystemImpl cms;
  private final String uri;
  private final ContentObjectType type;
  private final String fileExtension;

  private ContentObjectImpl(ContentManagementSystemImpl cms, String uri, ContentObjectType type, String fileExtension)
  {
    this.cms = cms;
    this.uri = uri;
    this.type = type;
    this.fileExtension = fileExtension;
  }

  /**
   * Picks the store that matches this object's type; only values() uses it.
   */
  private Store store()
  {
    return cms.store(type);
  }

  @Override
  public boolean exists()
  {
    // Checks every store, not just the type's store, so an object held in any store counts as
    // existing.
    return cms.stores().stream().anyMatch(store -> store.exists(uri));
  }

  @Override
  public boolean isRoot()
  {
    return SEPERATOR.equals(uri);
  }

  @Override
  public String name()
  {
    // Takes the text after the last separator, e.g. "/a/b" gives "b"; for the root "/" the result
    // is empty.
    return StringUtils.substringAfterLast(uri, SEPERATOR);
  }

  @Override
  public String uri()
  {
    return uri;
  }

  @Override
  public ContentObject parent()
  {
    // The root has no parent; otherwise the parent is looked up in the CMS, and null comes back
    // when it is not found.
    return isRoot() ? null : cms.get(parentUri()).orElse(null);
  }

  private String parentUri()
  {
    // Cuts off the last segment and puts a leading separator back if needed: "/a/b" gives "/a",
    // and "/a" gives "" which becomes "/".
    return Strings.CS.prependIfMissing(StringUtils.substringBeforeLast(uri, SEPERATOR), SEPERATOR);
  }

  @Override
  public ContentManagementSystemImpl cms()
  {
    return cms;
  }

  @Override
  public ContentObjectChildAccessor child()
  {
    return new ContentObjectChildAccessorImpl(this);
  }

  @Override
  public List<ContentObject> children()
  {
    // Children are gathered from every store, so the same URI can appear more than once.
    List<ContentObject> list = new ArrayList<>();
    for (Store s : cms.stores())
    {
      list.addAll(s.getChildren(uri));
    }

    // Duplicates are merged by URI: an entry already held as FOLDER is replaced by the later one,
    // while a non-folder entry stays, e.g. a folder from one store and a string from another keep
    // the string.
    Map<String, ContentObject> map = new HashMap<String, ContentObject>();
    for (ContentObject co : list)
    {
      if (map.containsKey(co.uri()))
      {
        ContentObject val = map.get(co.uri());
        if (val.meta().contentObjectType() == ContentObjectType.FOLDER)
        {
          map.put(co.uri(), co);
        }
      }
      else
      {
        map.put(co.uri(), co);
      }
    }
    // Sorted case-insensitively by name, so "b" comes after "A".
    return map.values().stream().sorted(Comparator.comparing(ContentObject::name, String.CASE_INSENSITIVE_ORDER)).collect(Collectors.toList());
  }

  @Override
  public ContentObjectValueAccessor value()
  {
    return new ContentObjectValueAccessorImpl(this);
  }

  @Override
  public List<ContentObjectValue> values()
  {
    // Unlike children(), values are read only from the store of this object's type.
    return store().getValues(this, uri);
  }

  @Override
  public ContentObjectMeta meta()
  {
    return new ContentObjectMetaImpl(fileExtension, type);
  }

  @Override
  public void delete()
  {
    // Every store is asked to delete the URI, then exactly one DELETED event is fired for this
    // object.
    cms.stores().forEach(store -> store.deleteParent(uri));
    cms.event(new ContentManagementEvent(this, Kind.DELETED));
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    // Type and file extension are left out here and in hashCode, keeping both consistent.
    if (obj instanceof ContentObjectImpl)
    {
      ContentObjectImpl other = (ContentObjectImpl) obj;
      return new EqualsBuilder()
              .append(cms, other.cms)
              .append(uri, other.uri)
              .isEquals();
    }

    return false;
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
            .append(cms)
            .append(uri)
            .toHashCode();
  }

  @Override
  public String toString()
  {
    return "co: " + uri + " [" + type.name() + "]";
  }

  public static Builder create()
  {
    return new Builder();
  }

  /**
   * The builder does no validation; missing fields are passed on as null.
   */
  public static class Builder
  {
    private ContentManagementSystemImpl cms;
    private String uri;
    private ContentObjectType type;
    private String fileExtension;

    public Builder cms(IContentManagementSystem cms)
    {
      // The CMS must be a ContentManagementSystemImpl, otherwise this cast throws
      // ClassCastException.
      this.cms = (ContentManagementSystemImpl) cms;
      return this;
    }

    public Builder uri(String uri)
    {
      this.uri = uri;
      return this;
    }

    public Builder type(ContentObjectType type)
    {
      this.type = type;
      return this;
    }

    public Builder fileExtension(String fileExtension)
    {
      this.fileExtension = fileExtension;
      return this;
    }

    public ContentObjectImpl toContentObject()
    {
      return new ContentObjectImpl(cms, uri, type, fileExtension);
    }
  }

}
