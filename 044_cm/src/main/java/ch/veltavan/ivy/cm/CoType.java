package ch.veltavan.ivy.cm;

import ch.veltavan.api.PublicAPI;

import java.util.Set;

/**
 * Each constant pairs a display name with a CoTypeGroup. Lookups by name return the first exact
 * match in declaration order, so the names must stay unique for each constant to stay reachable.
 */
@Deprecated(since = "9.4", forRemoval = true)
@PublicAPI
public enum CoType {
  /** <b><i>unknown</i></b> type */
  @Deprecated(since = "9.4", forRemoval = true)
  @PublicAPI
  UNKNOWN("", CoTypeGroup.NONE),

  /** Content Object Type: a folder */
  @Deprecated(since = "9.4", forRemoval = true)
  @PublicAPI
  FOLDER("Folder", CoTypeGroup.REGULAR),

  /** Content Object Type: an HTML/ XHTML <i>page</i> */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  PAGE("Page", CoTypeGroup.REGULAR),

  /** Content Object Type: an HTML/XHTML snippet to be inserted in a {@link CoType#PAGE} */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  PANEL("Panel", CoTypeGroup.REGULAR),

  /**
   * Content Object Type: a small amount of special text (e.g. a label)
   */
  @Deprecated(since = "9.4", forRemoval = true)
  @PublicAPI
  STRING("String", CoTypeGroup.REGULAR),

  /** Content Object Type: a <i>small text</i> snippet */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  TEXT("Text", CoTypeGroup.REGULAR),

  /** Content Object Type: <b><i>Obsolete.</i></b> a source */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  SOURCE("Source", CoTypeGroup.REGULAR),

  /**
   * Content Object Type: <b><i>Obsolete.</i></b> a table with <i>table component</i> logic attached.
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  TABLE("Table", CoTypeGroup.REGULAR),

  /**
   * Content Object Type: <b><i>Obsolete.</i></b>
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  RESULT_TABLE("Result Table", CoTypeGroup.REGULAR),

  /**
   * Content Object Type: Data, used in tables
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  SMART_TABLE("Smart Table", CoTypeGroup.REGULAR),
  /** Content Object Type: <b><i>Obsolete.</i></b> */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  PROCESS_LINK("Process Link", CoTypeGroup.REGULAR),
  /** Content Object Type: <b><i>Obsolete.</i></b> */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  NAVIGATION_NODE("Navigation Node", CoTypeGroup.REGULAR),
  /** Content Object Type: <b><i>Obsolete.</i></b> */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  LAYOUT("Layout", CoTypeGroup.REGULAR),

  /** Content Object Type: <b>CSS data</b>, mostly used with <i>html</i> templates like {@link CoType#PAGE}. */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  CSS("CSS", CoTypeGroup.REGULAR),
  /** Content Object Type: a .jsp view */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  JSP("JSP", CoTypeGroup.REGULAR),

  /** Content Object Type: <b>GIF image data</b>, used with <i>img</i> tags, for example in a {@link PANEL}. */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  GIF("GIF Image", CoTypeGroup.IMAGE),

  /** Content Object Type: <b>JPEG Image data</b>, used with <i>img</i> tags, for example in a {@link PANEL}. */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  JPEG("JPEG Image", CoTypeGroup.IMAGE),

  /** Content Object Type: <b>PNG Image data</b>, used with <i>img</i> tags, for example in a {@link PANEL}. */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  PNG("PNG Image", CoTypeGroup.IMAGE),

  /** Content Object Type: <b>SVG Image</b>, can be atached directly to a {@link PAGE} or a {@link PANEL} using img tag */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  SVG("SVG Image", CoTypeGroup.IMAGE),

  /** Content Object Type: Audio. */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  AUDIO("Basic Audio", CoTypeGroup.DOCUMENT),
  /** Content Object Type: AAC Audio. */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  AAC_AUDIO("AAC Audio", CoTypeGroup.DOCUMENT),

  /** Content Object Type: HTML. */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  HTML("HTML", CoTypeGroup.DOCUMENT),

  /** Content Object Type: MS Excel .xls data. */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  EXCEL("MSExcel", CoTypeGroup.DOCUMENT),

  /** Content Object Type: MS Excel OpenXML .xlsx data. */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  EXCEL_OPENXML("MSExcel OpenXML", CoTypeGroup.DOCUMENT),

  /** Content Object Type: MS Powerpoint .ppt data. */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  POWERPOINT("MSPowerpoint", CoTypeGroup.DOCUMENT),

  /** Content Object Type: MS Powerpoint OpenXML .pptx data. */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  POWERPOINT_OPENXML("MSPowerpoint OpenXML", CoTypeGroup.DOCUMENT),

  /** Content Object Type: MS Word .doc data. */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  WORD("MSWord", CoTypeGroup.DOCUMENT),

  /** Content Object Type: MS Word OpenXML .docx data. */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  WORD_OPENXML("MSWord OpenXML", CoTypeGroup.DOCUMENT),

  /** Content Object Type: Open Document Spreadsheet data. */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  OD_SPREADSHEET("OpenDocument Spreadsheet", CoTypeGroup.DOCUMENT),

  /** Content Object Type: Open Document Presentation data. */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  OD_PRESENTATION("OpenDocument Presentation", CoTypeGroup.DOCUMENT),

  /** Content Object Type: Open Document Text data. */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  OD_TEXT("OpenDocument Text", CoTypeGroup.DOCUMENT),

  /**
   * Represents CSV files
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  CSV("CSV", CoTypeGroup.DOCUMENT),

  /**
   * Represents JSON files
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  JSON("JSON", CoTypeGroup.DOCUMENT),

  /**
   * Represents MP3 files
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  MP3("MP3", CoTypeGroup.DOCUMENT),

  /**
   * Represents MP4 files
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  MP4("MP4", CoTypeGroup.DOCUMENT),

  /**
   * Represents MPEG files
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  MPEG("MPEG Video", CoTypeGroup.DOCUMENT),

  /**
   * Represents Ogg audio files
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  OGG_AUDIO("OGG Audio", CoTypeGroup.DOCUMENT),

  /**
   * Represents Ogg video files
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  OGG_VIDEO("OGG Video", CoTypeGroup.DOCUMENT),

  /**
   * Represents webm audio
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  WEBM_AUDIO("WEBM Audio", CoTypeGroup.DOCUMENT),

  /**
   * Represents webm video
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  WEBM_VIDEO("WEBM Video", CoTypeGroup.DOCUMENT),

  /**
   * Represents webp image
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  WEBP_IMAGE("WEBP Image", CoTypeGroup.DOCUMENT),

  /**
   * Represents PDF file
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  PDF("PDF", CoTypeGroup.DOCUMENT),

  /**
   * Represents plain text file
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  PLAIN_TEXT("Plain Text", CoTypeGroup.DOCUMENT),

  /**
   * Represents Quicktime video file
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  QUICKTIME("Quicktime Video", CoTypeGroup.DOCUMENT),

  /**
   * Represents RTF file
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  RTF("RTF", CoTypeGroup.DOCUMENT),

  /**
   * Represents XML file
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  XML("XML", CoTypeGroup.DOCUMENT),

  /**
   * Represents DVI file
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  DVI("X-DVI", CoTypeGroup.DOCUMENT),

  /**
   * Represents AVI file
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  AVI("X-MSVideo", CoTypeGroup.DOCUMENT),

  /**
   * Represents Flash file
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  FLASH("X-Shockwave-Flash", CoTypeGroup.DOCUMENT),

  /**
   * Represents WAV audio
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  WAV("X-WAV Audio", CoTypeGroup.DOCUMENT),

  /**
   * Represents ZIP file
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  ZIP("ZIP", CoTypeGroup.DOCUMENT),

  /**
   * Content Object Type: a class
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  CLASS("Class", CoTypeGroup.CONFIG),

  /**
   * Content Object Type: a class configuration
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  CLASS_CONFIGURATION("Class Configuration", CoTypeGroup.CONFIG),
  /**
   * This semicolon ends the constant list on its own line, so constants can be added above it
   * without editing the terminator.
   */
  ;

  /**
   * Unlike the lookups in CoDataType and CoMimeType, this name is compared with case-sensitive
   * equals. For example, "plain text" does not match PLAIN_TEXT.
   */
  private final String name;
  private final CoTypeGroup group;

  private CoType(String name, CoTypeGroup group) {
    this.name = name;
    this.group = group;
  }

  /**
   * The name that is used within the visual Content Management
   *
   * @return a name or description of this type
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  public String getName() {
    return this.name;
  }

  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  public CoTypeGroup getGroup() {
    // The group is fixed per constant and does not follow from the name. WEBP_IMAGE reports
    // DOCUMENT while GIF reports IMAGE, so a check by group does not treat them alike.
    return group;
  }

  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  public boolean matches(IContentObjectType coType) {
    // A null argument returns false instead of throwing. This lets getValueForType pass its input
    // through without a check of its own.
    if (coType != null) {
      // The comparison is by identity with whatever getCoType returns, so only the exact enum
      // constant counts as a match.
      if (this == coType.getCoType()) {
        return true;
      }
    }
    return false;
  }

  /**
   *
   * @param coTypeName
   * @return true if the given {@link IContentObjectType#getName() coType name} belongs to this CoType
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  public boolean matches(String coTypeName) {
    // Exact, case-sensitive comparison against the display name. Every constant passes a non-null
    // literal, so a null argument returns false instead of throwing.
    return this.name.equals(coTypeName);
  }

  @Deprecated(since = "9.4", forRemoval = true)
  public static CoType getValueForType(IContentObjectType type) {
      // Since matches returns false for null, a null type falls through the loop and reaches the
      // exception below.
      for (CoType coType : values()) {
        if (coType.matches(type)) {
          return coType;
        }
      }
      // Unlike getValueForTypeName, this lookup has no UNKNOWN fallback. A type that matches no
      // constant ends in IllegalArgumentException.
      throw new IllegalArgumentException("IContentObjectType <" + type + "> cannot be associated with a CoType enum value");
  }

  @Deprecated(since = "9.4", forRemoval = true)
  public static CoType getValueForTypeName(String typeName) {
    for (CoType coType : values()) {
      if (coType.matches(typeName)) {
        return coType;
      }
    }
    // Names that match nothing, including null, map to UNKNOWN instead of throwing.
    return UNKNOWN;
  }

  @Deprecated(since = "9.4", forRemoval = true)
  public static Set<CoType> legacy() {
    // Set.of builds a new immutable set on every call, and it throws IllegalArgumentException if a
    // constant is listed twice. The set holds TEXT but not STRING, FOLDER or any image type.
    return Set.of(PANEL, PAGE, JSP, TEXT, SOURCE, TABLE, RESULT_TABLE, SMART_TABLE, PROCESS_LINK, NAVIGATION_NODE, LAYOUT, CSS);
  }
}
