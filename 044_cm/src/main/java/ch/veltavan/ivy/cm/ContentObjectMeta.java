package ch.veltavan.ivy.cm;

/**
 * What kind of content a content object holds.
 */
public interface ContentObjectMeta
{
  /**
   * @return the type: string, file or folder
   */
  ContentObjectType contentObjectType();

  /**
   * @return the file extension; empty for strings and folders
   */
  String fileExtension();

  /**
   * @return whether the content is character or binary data
   */
  FileContentType fileContentType();
}
