package ch.veltavan.ivy.cm.internal.eclipse;

import java.util.Objects;

/**
 * Key of an entity of a content management system: the system itself (only the cms id), one of
 * its supported languages (cms id and locale code) or one of its content objects (cms id and
 * uri).
 */
public final class CmKey
{
  private final String cmsId;
  private final String uri;
  private final String localeCode;

  public CmKey(String cmsId, String uri, String localeCode)
  {
    this.cmsId = cmsId;
    this.uri = uri;
    this.localeCode = localeCode;
  }

  /**
   * @return the id of the content management system the keyed entity belongs to
   */
  public String getCmsId()
  {
    return cmsId;
  }

  /**
   * @return the uri of the content object; null if this is no content object key
   */
  public String getUri()
  {
    return uri;
  }

  /**
   * @return the locale code of the language; null if this is no language key
   */
  public String getLocaleCode()
  {
    return localeCode;
  }

  /**
   * @return true if this key denotes a content object
   */
  public boolean isCoKey()
  {
    return uri != null;
  }

  /**
   * @return the key of the content management system the keyed entity belongs to
   */
  public CmKey getCmsKey()
  {
    if (uri == null && localeCode == null)
    {
      return this;
    }
    return new CmKey(cmsId, null, null);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (!(obj instanceof CmKey))
    {
      return false;
    }
    CmKey other = (CmKey) obj;
    return Objects.equals(cmsId, other.cmsId)
            && Objects.equals(uri, other.uri)
            && Objects.equals(localeCode, other.localeCode);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(cmsId, uri, localeCode);
  }
}
