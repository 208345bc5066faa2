package ch.veltavan.ivy.cm;

import java.util.Locale;
import java.util.Optional;
import java.util.Set;

/**
 * A content management system: a tree of content objects below a root.
 */
public interface ContentManagementSystem
{
  /**
   * @return the root content object ("/")
   */
  ContentObject root();

  /**
   * @param uri the uri of a content object, e.g. "/Labels/Hello"
   * @return the content object with the uri; empty if there is none
   */
  Optional<ContentObject> get(String uri);

  /**
   * @return the locales the content management system holds values for
   */
  Set<Locale> locales();
}
