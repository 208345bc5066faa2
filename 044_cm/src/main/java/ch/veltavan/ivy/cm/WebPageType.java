package ch.veltavan.ivy.cm;

import java.util.Set;

/**
 * The content object types that can be shown as a web page: files holding HTML or JSP markup.
 */
public final class WebPageType {
  private static final Set<String> PAGE_FILE_EXTENSIONS = Set.of("html", "jsp");

  private WebPageType() {
  }

  /**
   * @param co a content object
   * @return true if the content object is a file whose markup can be rendered as a page
   */
  public static boolean isCoTypeAbleToActAsPage(ContentObject co) {
    var meta = co.meta();
    return meta.contentObjectType() == ContentObjectType.FILE
            && PAGE_FILE_EXTENSIONS.contains(meta.fileExtension());
  }
}
