package ch.veltavan.ivy.cm;

import ch.veltavan.api.PublicAPI;

/**
 * This enum holds all supported mime types within ivy for reading and writing Content Objects using MIME type API.
 * Remember to check mime types on a case insensitive way.
 */
@PublicAPI
@Deprecated(since = "9.4", forRemoval = true)
public enum CoMimeType {
  /**
   * MIME type for GIF images
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  ImageGif("image/gif"),
  /**
   * MIME type for JPEG images
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  ImageJpg("image/jpeg", "image/jpg"),
  /**
   * MIME type for PNG images
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  ImagePng("image/png"),
  /**
   * MIME type for SVG images
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  ImageSvg("image/svg+xml"),

  /**
   * MIME type for WebP images
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  ImageWebp("image/webp"),
  /**
   * MIME type for HTML.
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  TextHtml("text/html"),
  /**
   * MIME type for XML
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  TextXml("text/xml"),
  /**
   * MIME type for TEXT/PLAIN
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  TextPlain("text/plain"),
  /**
   * MIME type for TEXT/CSS
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  TextCss("text/css"),
  /**
   * MIME type for TEXT/CSV.
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  TextCsv("text/csv"),
  /**
   * MIME type for JSON data
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  ApplicationJson("application/json"),
  /**
   * MIME type for XML
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  ApplicationXml("application/xml"),
  /**
   * MIME type for XHTML.
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  ApplicationXmlXhtml("application/xml+xhtml", "application/xhtml+xml"),
  /**
   * MIME type for PDF Files.
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  ApplicationPdf("application/pdf"),
  /**
   * MIME type for Microsoft Word Files.
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  ApplicationDoc("application/msword", "MSWord"),
  /**
   * MIME type for Microsoft Excel Files.
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  ApplicationExcel("application/msexcel", "application/vnd.ms-excel", "MSExcel"),
  /**
   * MIME type for Microsoft PowerPoint Files.
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  ApplicationPowerPoint("application/mspowerpoint", "application/vnd.ms-powerpoint", "MSPowerpoint"),
  /**
   * MIME type for Microsoft Word OpenXML Files.
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  ApplicationDocx("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "MSWord OpenXML"),
  /**
   * MIME type for Microsoft Excel OpenXML Files.
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  ApplicationExcelXML("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "MSExcel OpenXML"),
  /**
   * MIME type for Microsoft PowerPoint OpenXML Files.
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  ApplicationPowerPointXML("application/vnd.openxmlformats-officedocument.presentationml.presentation", "MSPowerpoint OpenXML"),
  /**
   * MIME type for Open Document Format (OASIS) Spreadsheets
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  ApplicationOpenDocSpreadsheet("application/vnd.oasis.opendocument.spreadsheet", "OpenDocument Spreadsheet"),
  /**
   * MIME type for Open Document Format (OASIS) Presentations
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  ApplicationOpenDocPresentation("application/vnd.oasis.opendocument.presentation", "OpenDocument Presentation"),
  /**
   * MIME type for Open Document Format (OASIS) Text Files
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  ApplicationOpenDocText("application/vnd.oasis.opendocument.text", "OpenDocument Text"),
  /**
   * MIME type for ZIP Files.
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  ApplicationZip("application/zip"),
  /**
   * MIME type for Rich Text Files.
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  TextRtf("text/rtf","application/rtf"),
  /**
   * Unknown MIME type.
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  Unknown("");

  /**
   * Index 0 is the primary name that getName and toString return. Later entries are aliases that
   * only getValueFor accepts, e.g. "image/jpg" or "MSWord". Every constant passes at least one
   * name, so index 0 always exists.
   */
  private final String[] names;

  private CoMimeType(String... name) {
    names = name;
  }

  /**
   * Gives the primary (standardized) name for the MIME type, e.g. "image/jpeg" for JPEG files
   */
  @Deprecated(since = "9.4", forRemoval = true)
  public String getName() {
    return names[0];
  }

  @Override
  public String toString() {
    return getName();
  }

  @Deprecated(since = "9.4", forRemoval = true)
  private boolean matches(String coMimeTypeName) {
    // Every entry is compared ignoring case, so "IMAGE/PNG" matches ImagePng. A null argument
    // never matches, because equalsIgnoreCase(null) returns false.
    for (String mimeType : this.names) {
      if (mimeType.equalsIgnoreCase(coMimeTypeName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Gets the corresponding CoMimeType for the given mimeType.
   */
  @Deprecated(since = "9.4", forRemoval = true)
  public static CoMimeType getValueFor(String mimeType) {
    // Constants are checked in declaration order, and the first one whose primary name or alias
    // matches is returned. Input that matches nothing, including null, falls back to Unknown
    // instead of throwing.
    for (CoMimeType coMimeType : values()) {
      if (coMimeType.matches(mimeType)) {
        return coMimeType;
      }
    }
    return Unknown;
  }

  /**
   * Check if represented mime type is a text file
   */
  @Deprecated(since = "9.4", forRemoval = true)
  public boolean isTextMimeType() {
    // The "text/" prefix test uses only the primary name. It covers TextHtml, TextXml, TextPlain,
    // TextCss, TextCsv and TextRtf. The two application XML types have to be listed here by
    // identity, and ApplicationJson is not treated as text.
    if (getName().startsWith("text/") || this.equals(ApplicationXml) || this.equals(ApplicationXmlXhtml)) {
      return true;
    }
    return false;
  }

  /**
   * Checks if the mimetype represents an image.
   *
   */
  @Deprecated(since = "9.4", forRemoval = true)
  public boolean isImage() {
    // Of the shown constants, only the five Image* types have a primary name starting with
    // "image". Aliases are not checked.
    return getName().toLowerCase().startsWith("image");
  }

  /**
   * Checks if the mimetype represents rich text (RTF).
   */
  public boolean isRtf() {
    return this == TextRtf;
  }
}
