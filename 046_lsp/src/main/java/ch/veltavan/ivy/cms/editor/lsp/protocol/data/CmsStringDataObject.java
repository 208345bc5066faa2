/*
 * A STRING content object whose values map each key to text. It adds no fields, so equality is the
 * inherited uri, type and values check.
 */
package ch.veltavan.ivy.cms.editor.lsp.protocol.data;

import ch.veltavan.ivy.cm.ContentObjectType;

import java.util.Map;

public class CmsStringDataObject extends CmsValueDataObject<String>
{
  public static class Builder extends CmsValueDataObject.Builder<Builder, String>
  {
    @Override
    public CmsStringDataObject build()
    {
      return new CmsStringDataObject(uri, values);
    }
  }

  /**
   * Shared instance with an empty uri and an immutable empty map.
   */
  public static final CmsStringDataObject UNDEFINED = new CmsStringDataObject("", Map.of());

  private CmsStringDataObject(String uri, Map<String, String> values)
  {
    super(uri, ContentObjectType.STRING, values);
  }

  public static Builder builder()
  {
    return new Builder();
  }
}
