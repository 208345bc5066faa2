/*
 * Holds a fixed catalogue of content types, each an immutable record of identifier, display name,
 * MIME type, data kind, file extension, download flag, icon key, renderer class name and two
 * boolean flags. A static initializer builds every record once, when the class is first
 * initialized, and appends it to the public list types in the order written. No other code in the
 * class adds or removes entries. The constructors are private, so no instances can be made outside
 * the class, and callers read the catalogue through that list and the package-private fields.
 */
package ch.veltavan.ivy.cm.project.conversion.v94000;

import java.util.ArrayList;
import java.util.List;

public class Type
{
  /**
   * Filled by the static block below. Its initializer comes earlier in the source, so the list
   * already exists when the block adds to it. Order follows the add calls, so a scan that stops at
   * the first match on a shared field returns the earlier entry; for example, ext ".txt" on Source
   * comes before Plain Text.
   */
  public static final List<Type> types = new ArrayList<Type>();
  
  /**
   * In every entry built here, guid and id hold the same string.
   */
  final String guid;
  final String name;
  /**
   * Empty for entries such as Folder and Panel. "text/html" appears on both Page and Layout, so
   * this value does not single out one type.
   */
  final String mimetype;
  /**
   * Across the entries this is always one of "text", "string" or "image". The audio, video and
   * office-document entries also carry "image".
   */
  final String datatype;
  /**
   * Includes the leading dot, as in ".pdf". ".html", ".jsp" and ".txt" each appear on more than
   * one entry, and several entries give an empty extension.
   */
  final String ext;
  /**
   * Stored as the text "true" or "false" rather than a boolean, so reading it as a flag needs a
   * string comparison.
   */
  final String download;
  /**
   * An icon key shared by many entries: "document" for most downloadable files, "image" for the
   * GIF, JPEG, PNG and SVG entries, and "folder" for both Folder and Panel.
   */
  final String icon;
  final String id;

  /**
   * Fully qualified renderer class name kept as text; nothing here loads it. Entries such as
   * Folder, Navigation Node and Class leave it empty.
   */
  final String render;

  /**
   * False for each entry made through the nine-argument constructor. It is true only where an
   * entry passes it explicitly, as Page, Panel, Smart Table and the Class, Layout and JSP entries
   * do.
   */
  final boolean isDead;

  /**
   * True by default through the nine-argument constructor. Page, Class, Layout and JSP pass false,
   * and CSS passes false for both flags.
   */
  final boolean isMultiLanguage;
  
  static
  {
    // Folder uses the nine-argument constructor, so it ends up with isDead false and
    // isMultiLanguage true without naming them.
    types.add(new Type("E6AFEA2049948BDF", "Folder", "", "text", "", "false", "folder", "E6AFEA2049948BDF", ""));
    // Page passes both flags explicitly, isDead true and isMultiLanguage false, replacing the
    // defaults the shorter constructor would give.
    types.add(new Type("E6AFEA203E1E829F", "Page", "text/html", "text", ".ivc", "true", "page", "E6AFEA203E1E829F", "ch.veltavan.ivy.renderer.internal.renderer.PageRenderer", true, false));
    types.add(new Type("E6AFEA1F1421A232", "Panel", "", "text", ".jsp", "true", "folder", "E6AFEA1F1421A232", "", true, true));
    types.add(new Type("E6AFEA2034301F66", "String", "", "string", "", "false", "cstring", "E6AFEA2034301F66", "ch.veltavan.ivy.renderer.internal.renderer.PlainRenderer"));
    types.add(new Type("E6AFEA202AFB4911", "Text", "", "text", ".html", "false", "ctext", "E6AFEA202AFB4911", "ch.veltavan.ivy.renderer.internal.renderer.PlainRenderer"));
    types.add(new Type("E6AFEA203ACD23E6", "Source", "", "text", ".txt", "false", "csource", "E6AFEA203ACD23E6", "ch.veltavan.ivy.renderer.internal.renderer.PlainRenderer"));
    types.add(new Type("E6AFEA4140291A34", "Table", "", "text", ".html", "false", "table", "E6AFEA4140291A34", "ch.veltavan.ivy.renderer.internal.renderer.PlainRenderer"));
    types.add(new Type("E6AFEA2030012379", "Result Table", "", "text", "", "false", "resulttable", "E6AFEA2030012379", "ch.veltavan.ivy.renderer.internal.renderer.PlainRenderer", true, true));
    types.add(new Type("1065A70458AB226C", "Smart Table", "", "text", "", "false", "smarttable", "1065A70458AB226C", "ch.veltavan.ivy.renderer.internal.smart.table.SmartTableRenderer", true, true));
    types.add(new Type("E6AFEA1F2184828C", "Process Link", "", "text", "", "false", "link", "E6AFEA1F2184828C", "ch.veltavan.ivy.renderer.internal.renderer.PlainRenderer", true, true));
    types.add(new Type("E6AFEA2045848BAA", "Navigation Node", "", "string", "", "false", "navnode", "E6AFEA2045848BAA", "", true, true));

    // Each of these four image formats uses the default flags, ImageRenderer, the "image" icon and
    // a download value of "true", with its own mimetype and ext.
    types.add(new Type("E6AFEA1F8A858C24", "GIF Image", "image/gif", "image", ".gif", "true", "image", "E6AFEA1F8A858C24", "ch.veltavan.ivy.renderer.internal.renderer.ImageRenderer"));
    types.add(new Type("E6AFEA1F9EA8C5B2", "JPEG Image", "image/jpeg", "image", ".jpg", "true", "image", "E6AFEA1F9EA8C5B2", "ch.veltavan.ivy.renderer.internal.renderer.ImageRenderer"));
    types.add(new Type("E6AFEA1F8A858C25", "PNG Image", "image/png", "image", ".png", "true", "image", "E6AFEA1F8A858C25", "ch.veltavan.ivy.renderer.internal.renderer.ImageRenderer"));
    types.add(new Type("E6AFEA1F824BA823", "SVG Image", "image/svg+xml", "image", ".svg", "true", "image", "E6AFEA1F824BA823", "ch.veltavan.ivy.renderer.internal.renderer.ImageRenderer"));

    // From here through ZIP, every entry except CSS names LinkRenderer. All but CSS and PDF use
    // the "document" icon, and each one has download "true".
    types.add(new Type("F182E177D812D5FB", "Basic Audio", "audio/basic", "image", ".au", "true", "document", "F182E177D812D5FB", "ch.veltavan.ivy.renderer.internal.renderer.LinkRenderer"));
    types.add(new Type("CAD30038547B668A", "AAC Audio", "audio/aac", "image", ".aac", "true", "document", "CAD30038547B668A", "ch.veltavan.ivy.renderer.internal.renderer.LinkRenderer"));

    // CSS is the one entry in this run built with the eleven-argument form, passing false for both
    // flags. It is also the only one here using PlainRenderer and the "system" icon.
    types.add(new Type("E6AFEA1FA821BE69", "CSS", "text/css", "text", ".css", "true", "system", "E6AFEA1FA821BE69", "ch.veltavan.ivy.renderer.internal.renderer.PlainRenderer", false, false));
    types.add(new Type("F182E177D89E62DD", "HTML", "text/html", "text", ".html", "true", "document", "F182E177D89E62DD", "ch.veltavan.ivy.renderer.internal.renderer.LinkRenderer"));
    types.add(new Type("F182BD4B14CFE20E", "MSExcel OpenXML", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "image", ".xlsx", "true", "document", "F182BD4B14CFE20E", "ch.veltavan.ivy.renderer.internal.renderer.LinkRenderer"));
    types.add(new Type("F182BD4B9390ADC4", "MSExcel", "application/vnd.ms-excel", "image", ".xls", "true", "document", "F182BD4B9390ADC4", "ch.veltavan.ivy.renderer.internal.renderer.LinkRenderer"));
    types.add(new Type("F182BD4B1A62445F", "MSPowerpoint OpenXML", "application/vnd.openxmlformats-officedocument.presentationml.presentation", "image", ".pptx", "true", "document", "F182BD4B1A62445F", "ch.veltavan.ivy.renderer.internal.renderer.LinkRenderer"));
    types.add(new Type("F182BD4B9D66BD00", "MSPowerpoint", "application/vnd.ms-powerpoint", "image", ".ppt", "true", "document", "F182BD4B9D66BD00", "ch.veltavan.ivy.renderer.internal.renderer.LinkRenderer"));
    types.add(new Type("E6AFEA1FE94B6A7F", "MSWord OpenXML", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "image", ".docx", "true", "document", "E6AFEA1FE94B6A7F", "ch.veltavan.ivy.renderer.internal.renderer.LinkRenderer"));
    types.add(new Type("E6AFEA1FF894D833", "MSWord", "application/msword", "image", ".doc", "true", "document", "E6AFEA1FF894D833", "ch.veltavan.ivy.renderer.internal.renderer.LinkRenderer"));
    types.add(new Type("5A87C88393D23260", "OpenDocument Spreadsheet", "application/vnd.oasis.opendocument.spreadsheet", "image", ".ods", "true", "document", "5A87C88393D23260", "ch.veltavan.ivy.renderer.internal.renderer.LinkRenderer"));
    types.add(new Type("5A87C883E09070FF", "OpenDocument Presentation", "application/vnd.oasis.opendocument.presentation", "image", ".odp", "true", "document", "5A87C883E09070FF", "ch.veltavan.ivy.renderer.internal.renderer.LinkRenderer"));
    types.add(new Type("5A87C883C1181CE1", "OpenDocument Text", "application/vnd.oasis.opendocument.text", "image", ".odt", "true", "document", "5A87C883C1181CE1", "ch.veltavan.ivy.renderer.internal.renderer.LinkRenderer"));
    types.add(new Type("54C7AF2B5207F1B5", "CSV", "text/csv", "text", ".csv", "true", "document", "54C7AF2B5207F1B5", "ch.veltavan.ivy.renderer.internal.renderer.LinkRenderer"));
    types.add(new Type("6762191D75D454E1", "JSON", "application/json", "text", ".json", "true", "document", "6762191D75D454E1", "ch.veltavan.ivy.renderer.internal.renderer.LinkRenderer"));
    types.add(new Type("E6AFEA200270B394", "MP3", "audio/mpeg", "image", ".mp3", "true", "document", "E6AFEA200270B394", "ch.veltavan.ivy.renderer.internal.renderer.LinkRenderer"));
    types.add(new Type("E95E1C632CAD55C6", "MP4", "video/mp4", "image", ".mp4", "true", "document", "E95E1C632CAD55C6", "ch.veltavan.ivy.renderer.internal.renderer.LinkRenderer"));
    types.add(new Type("E6AFEA200C479B19", "MPEG Video", "video/mpeg", "image", ".mpg", "true", "document", "E6AFEA200C479B19", "ch.veltavan.ivy.renderer.internal.renderer.LinkRenderer"));
    types.add(new Type("EA13F229E9EE69D8", "OGG Audio", "audio/ogg", "image", ".oga", "true", "document", "EA13F229E9EE69D8", "ch.veltavan.ivy.renderer.internal.renderer.LinkRenderer"));
    types.add(new Type("D7F52C7A7CEE7E6D", "OGG Video", "video/ogg", "image", ".ogv", "true", "document", "D7F52C7A7CEE7E6D", "ch.veltavan.ivy.renderer.internal.renderer.LinkRenderer"));
    types.add(new Type("1BF4740870DC3688", "WEBM Audio", "audio/webm", "image", ".weba", "true", "document", "1BF4740870DC3688", "ch.veltavan.ivy.renderer.internal.renderer.LinkRenderer"));
    types.add(new Type("75FE58E1A933E1E0", "WEBM Video", "video/webm", "image", ".webm", "true", "document", "75FE58E1A933E1E0", "ch.veltavan.ivy.renderer.internal.renderer.LinkRenderer"));
    types.add(new Type("494AAD1391D5E11C", "WEBP Image", "image/webp", "image", ".webp", "true", "document", "494AAD1391D5E11C", "ch.veltavan.ivy.renderer.internal.renderer.LinkRenderer"));
    // PDF differs from its neighbours only in its icon key "pdf" instead of "document".
    types.add(new Type("E6AFEA1FC6D56C60", "PDF", "application/pdf", "image", ".pdf", "true", "pdf", "E6AFEA1FC6D56C60", "ch.veltavan.ivy.renderer.internal.renderer.LinkRenderer"));
    types.add(new Type("E6AFEA1FBC44F7F7", "Plain Text", "text/plain", "text", ".txt", "true", "document", "E6AFEA1FBC44F7F7", "ch.veltavan.ivy.renderer.internal.renderer.LinkRenderer"));
    types.add(new Type("E6AFEA201693ED21", "Quicktime Video", "video/quicktime", "image", ".qvc", "true", "document", "E6AFEA201693ED21", "ch.veltavan.ivy.renderer.internal.renderer.LinkRenderer"));
    types.add(new Type("E6AFEA1FEE6001DE", "RTF", "text/rtf", "text", ".rtf", "true", "document", "E6AFEA1FEE6001DE", "ch.veltavan.ivy.renderer.internal.renderer.LinkRenderer"));
    types.add(new Type("E6AFEA1FE4719EA5", "XML", "text/xml", "text", ".xml", "true", "document", "E6AFEA1FE4719EA5", "ch.veltavan.ivy.renderer.internal.renderer.LinkRenderer"));
    types.add(new Type("F182BD4B9DC8BAC6", "X-DVI", "application/x-dvi", "image", ".dvi", "true", "document", "F182BD4B9DC8BAC6", "ch.veltavan.ivy.renderer.internal.renderer.LinkRenderer"));
    types.add(new Type("F182E177D83D102C", "X-MSVideo", "video/x-msvideo", "image", ".avi", "true", "document", "F182E177D83D102C", "ch.veltavan.ivy.renderer.internal.renderer.LinkRenderer"));
    types.add(new Type("F182BD4B9DE4EF3F", "X-Shockwave-Flash", "application/x-shockwave-flash", "image", ".swf", "true", "document", "F182BD4B9DE4EF3F", "ch.veltavan.ivy.renderer.internal.renderer.LinkRenderer"));
    types.add(new Type("F182E177D8E963FF", "X-WAV Audio", "audio/x-wav", "image", ".wav", "true", "document", "F182E177D8E963FF", "ch.veltavan.ivy.renderer.internal.renderer.LinkRenderer"));
    types.add(new Type("E6AFEA1FD0A42B60", "ZIP", "application/zip", "image", ".zip", "true", "document", "E6AFEA1FD0A42B60", "ch.veltavan.ivy.renderer.internal.renderer.LinkRenderer"));
    
    
    // All four entries in this group pass isDead true. Class, Layout and JSP pass isMultiLanguage
    // false, while Class Configuration passes true.
    types.add(new Type("1065A70221F5F227", "Class", "", "text", "", "false", "class", "1065A70221F5F227", "", true, false));
    types.add(new Type("1065A70222E84F59", "Class Configuration", "", "text", "", "false", "classconfig", "1065A70222E84F59", "", true, true));
    types.add(new Type("E6AFEA1FA821BE70", "Layout", "text/html", "text", ".jsp", "true", "system", "E6AFEA1FA821BE70", "", true, false));
    types.add(new Type("117C0BCF2AB8D6B1", "JSP", "", "text", ".jsp", "true", "jsp", "117C0BCF2AB8D6B1", "ch.veltavan.ivy.renderer.internal.renderer.PageRenderer", true, false));

  }
  
  /**
   * Shorthand for the common case: forwards all nine values and fills in isDead false and
   * isMultiLanguage true. For example, the String entry gets both flags this way.
   */
  private Type(String guid, String name, String mimetype, String datatype, String ext, String download, String icon, String id, String render)
  {
    this(guid, name, mimetype, datatype, ext, download, icon, id, render, false, true);
  }
  
  /**
   * Copies every argument into its final field without checks, so null or empty strings are stored
   * as given. Being private, it is reached only from the other constructor and the static block.
   */
  private Type(String guid, String name, String mimetype, String datatype, String ext, String download, String icon, String id, String render, boolean isDead, boolean isMultiLanguage)
  {
    this.guid = guid;
    this.name = name;
    this.mimetype = mimetype;
    this.datatype = datatype;
    this.ext = ext;
    this.download = download;
    this.icon = icon;
    this.id = id;
    this.render = render;
    this.isDead = isDead;
    this.isMultiLanguage = isMultiLanguage;
  }

}
