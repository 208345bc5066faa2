/*
 * Holds the fixed properties of one content object type of the former API in an immutable object
 * that only its nested builder can make. create() hands out a fresh builder whose fields start at
 * neutral defaults. Each builder setter replaces one field and returns the same builder for
 * chaining, and toContentObjectType copies the current values into a new instance. TypeTable
 * builds its entries this way and leaves guid, icon key and renderer at their defaults.
 */
package ch.veltavan.ivy.cm.internal;

import ch.veltavan.ivy.cm.CoDataType;
import ch.veltavan.ivy.cm.CoMimeType;
import ch.veltavan.ivy.cm.CoType;
import ch.veltavan.ivy.cm.IContentObjectType;

/**
 * A content object type of the former content management API, built with {@link #create()}.
 */
@SuppressWarnings("deprecation")
public class ContentObjectType implements IContentObjectType
{
  private final String guid;
  private final String name;
  private final CoType type;
  private final CoMimeType mimeType;
  private final CoDataType dataType;
  private final boolean downloadable;
  private final String iconKey;
  private final String fileExtension;
  private final String rendererName;

  /**
   * Private, so instances come only from Builder. Each field is copied once here, so later setter
   * calls on the builder do not reach an object already built.
   */
  private ContentObjectType(Builder builder)
  {
    this.guid = builder.guid;
    this.name = builder.name;
    this.type = builder.type;
    this.mimeType = builder.mimeType;
    this.dataType = builder.dataType;
    this.downloadable = builder.downloadable;
    this.iconKey = builder.iconKey;
    this.fileExtension = builder.fileExtension;
    this.rendererName = builder.rendererName;
  }

  public static Builder create()
  {
    return new Builder();
  }

  @Override
  public String getGuid()
  {
    return guid;
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public String getRendererClassName()
  {
    // The value set through the builder's rendererName, or an empty string if it was never set.
    return rendererName;
  }

  @Override
  public CoMimeType getMimeType()
  {
    return mimeType;
  }

  @Override
  public CoDataType getDataType()
  {
    return dataType;
  }

  @Override
  public CoType getCoType()
  {
    return type;
  }

  @Override
  public boolean isDownloadable()
  {
    return downloadable;
  }

  @Override
  public String getFileExtension()
  {
    return fileExtension;
  }

  @Override
  public String getIconKey()
  {
    return iconKey;
  }

  @Override
  public String toString()
  {
    return "ContentObjectType [" + name + ", " + fileExtension + "]";
  }

  public static final class Builder
  {
    /**
     * Unset fields keep these defaults: empty strings, unknown type and mime type, binary data and
     * not downloadable. A getter returns null only if a setter was given null.
     */
    private String guid = "";
    private String name = "";
    private CoType type = CoType.UNKNOWN;
    private CoMimeType mimeType = CoMimeType.Unknown;
    private CoDataType dataType = CoDataType.Binary;
    private boolean downloadable;
    private String iconKey = "";
    private String fileExtension = "";
    private String rendererName = "";

    private Builder()
    {
    }

    public Builder guid(String id)
    {
      this.guid = id;
      return this;
    }

    public Builder name(String typeName)
    {
      this.name = typeName;
      return this;
    }

    public Builder type(CoType coType)
    {
      this.type = coType;
      return this;
    }

    public Builder mimeType(CoMimeType mime)
    {
      this.mimeType = mime;
      return this;
    }

    public Builder dataType(CoDataType data)
    {
      this.dataType = data;
      return this;
    }

    public Builder downloadable(boolean isDownloadable)
    {
      this.downloadable = isDownloadable;
      return this;
    }

    public Builder iconKey(String key)
    {
      this.iconKey = key;
      return this;
    }

    public Builder fileExtension(String extension)
    {
      this.fileExtension = extension;
      return this;
    }

    public Builder rendererName(String renderer)
    {
      this.rendererName = renderer;
      return this;
    }

    /**
     * Each call builds a new object from the builder's current values. One builder can therefore
     * make several types that differ only in the fields set between calls.
     */
    public ContentObjectType toContentObjectType()
    {
      return new ContentObjectType(this);
    }
  }
}
