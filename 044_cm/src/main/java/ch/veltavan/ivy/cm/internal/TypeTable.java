package ch.veltavan.ivy.cm.internal;

import ch.veltavan.ivy.cm.CoDataType;
import ch.veltavan.ivy.cm.CoMimeType;
import ch.veltavan.ivy.cm.CoType;
import ch.veltavan.ivy.cm.IContentObjectType;
import ch.veltavan.util.mime.MimeTypeEvaluator;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The content object types of the former content management API. Content objects are files now,
 * so a type is known by its file extension; the mime type follows from the extension. Folders and
 * strings have a type of their own. The former types without a file of their own (pages, panels,
 * tables, ...) have no entry.
 */
@SuppressWarnings("deprecation")
public final class TypeTable
{
  private static final Map<CoType, IContentObjectType> BY_TYPE = new EnumMap<>(CoType.class);
  private static final Map<String, IContentObjectType> BY_EXTENSION = new HashMap<>();

  static
  {
    put(CoType.FOLDER, "", CoMimeType.Unknown, CoDataType.Binary, false);
    put(CoType.STRING, "", CoMimeType.TextPlain, CoDataType.String, false);
    file(CoType.CSS, "css");
    file(CoType.JSP, "jsp");
    file(CoType.GIF, "gif");
    file(CoType.JPEG, "jpg");
    file(CoType.PNG, "png");
    file(CoType.SVG, "svg");
    file(CoType.WEBP_IMAGE, "webp");
    file(CoType.AUDIO, "au");
    file(CoType.AAC_AUDIO, "aac");
    file(CoType.HTML, "html");
    file(CoType.EXCEL, "xls");
    file(CoType.EXCEL_OPENXML, "xlsx");
    file(CoType.POWERPOINT, "ppt");
    file(CoType.POWERPOINT_OPENXML, "pptx");
    file(CoType.WORD, "doc");
    file(CoType.WORD_OPENXML, "docx");
    file(CoType.OD_SPREADSHEET, "ods");
    file(CoType.OD_PRESENTATION, "odp");
    file(CoType.OD_TEXT, "odt");
    file(CoType.CSV, "csv");
    file(CoType.JSON, "json");
    file(CoType.MPEG, "mpeg");
    file(CoType.OGG_AUDIO, "oga");
    file(CoType.OGG_VIDEO, "ogv");
    file(CoType.WEBM_AUDIO, "weba");
    file(CoType.WEBM_VIDEO, "webm");
    file(CoType.PDF, "pdf");
    file(CoType.PLAIN_TEXT, "txt");
    file(CoType.QUICKTIME, "mov");
    file(CoType.RTF, "rtf");
    file(CoType.XML, "xml");
    file(CoType.DVI, "dvi");
    file(CoType.AVI, "avi");
    file(CoType.FLASH, "swf");
    file(CoType.WAV, "wav");
    file(CoType.ZIP, "zip");
  }

  private TypeTable()
  {
  }

  private static void file(CoType type, String extension)
  {
    var mimeType = CoMimeType.getValueFor(MimeTypeEvaluator.ofFileExtension(extension));
    var dataType = mimeType.isTextMimeType() ? CoDataType.Text : CoDataType.Binary;
    var contentObjectType = put(type, "." + extension, mimeType, dataType, true);
    BY_EXTENSION.put(extension, contentObjectType);
  }

  private static IContentObjectType put(CoType type, String fileExtension, CoMimeType mimeType, CoDataType dataType,
          boolean downloadable)
  {
    var contentObjectType = ContentObjectType.create()
            .name(type.getName())
            .type(type)
            .mimeType(mimeType)
            .dataType(dataType)
            .downloadable(downloadable)
            .fileExtension(fileExtension)
            .toContentObjectType();
    BY_TYPE.put(type, contentObjectType);
    return contentObjectType;
  }

  /**
   * @param type a type
   * @return the content object type, or null if the type has none
   */
  public static IContentObjectType get(CoType type)
  {
    return BY_TYPE.get(type);
  }

  /**
   * @param fileExtension a file extension without the dot, e.g. "png"
   * @return the content object type of files with the extension, or null if none is known
   */
  public static IContentObjectType ofExt(String fileExtension)
  {
    if (StringUtils.isEmpty(fileExtension))
    {
      return null;
    }
    return BY_EXTENSION.get(fileExtension.toLowerCase(Locale.ROOT));
  }
}
