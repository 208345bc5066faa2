package ch.veltavan.ivy.cm.internal;

import ch.veltavan.ivy.cm.ContentObjectMeta;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.FileContentType;
import ch.veltavan.util.mime.MimeTypeEvaluator;

/**
 * Type and file extension of a content object; the content type follows from them: strings are
 * characters, files are characters if their extension names a character based mime type.
 */
public class ContentObjectMetaImpl implements ContentObjectMeta
{
  private final String fileExtension;
  private final ContentObjectType type;

  public ContentObjectMetaImpl(String fileExtension, ContentObjectType type)
  {
    this.fileExtension = fileExtension;
    this.type = type;
  }

  @Override
  public ContentObjectType contentObjectType()
  {
    return type;
  }

  @Override
  public String fileExtension()
  {
    return fileExtension;
  }

  @Override
  public FileContentType fileContentType()
  {
    if (type == ContentObjectType.STRING)
    {
      return FileContentType.CHARACTER;
    }
    if (type == ContentObjectType.FILE && MimeTypeEvaluator.isCharacterBasedFileExtension(fileExtension))
    {
      return FileContentType.CHARACTER;
    }
    return FileContentType.BINARY;
  }

  @Override
  public String toString()
  {
    return type + " " + fileExtension;
  }
}
