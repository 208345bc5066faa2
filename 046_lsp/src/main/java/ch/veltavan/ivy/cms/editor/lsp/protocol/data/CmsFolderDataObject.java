/*
 * Folder data object: its builder builds one with the builder's uri and the type FOLDER, through a
 * private constructor that only the builder reaches.
 */
package ch.veltavan.ivy.cms.editor.lsp.protocol.data;

import ch.veltavan.ivy.cm.ContentObjectType;

/**
 * Folder content object: only its uri, no values.
 */
public class CmsFolderDataObject extends CmsDataObject
{
  public static class Builder extends CmsDataObject.Builder<Builder>
  {
    @Override
    public CmsFolderDataObject build()
    {
      // Only the uri is passed on; any other builder state is ignored for folders.
      return new CmsFolderDataObject(uri);
    }
  }

  private CmsFolderDataObject(String uri)
  {
    super(uri, ContentObjectType.FOLDER);
  }

  public static Builder builder()
  {
    return new Builder();
  }
}
