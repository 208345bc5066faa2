package ch.veltavan.ivy.cm;

import java.util.List;

/**
 * A content object: a string, a file or a folder of a content management system, identified by
 * its uri.
 */
public interface ContentObject
{
  /**
   * @return true if the content object is stored
   */
  boolean exists();

  /**
   * @return true if this is the root ("/")
   */
  boolean isRoot();

  /**
   * @return the name (last part of the uri); empty for the root
   */
  String name();

  /**
   * @return the uri, e.g. "/Labels/Hello"
   */
  String uri();

  /**
   * @return the parent content object; null for the root
   */
  ContentObject parent();

  /**
   * @return the content management system the content object belongs to
   */
  ContentManagementSystem cms();

  /**
   * @return access to the children by name
   */
  ContentObjectChildAccessor child();

  /**
   * @return the children, sorted by name
   */
  List<ContentObject> children();

  /**
   * @return access to the values by locale
   */
  ContentObjectValueAccessor value();

  /**
   * @return the values of all locales
   */
  List<ContentObjectValue> values();

  /**
   * @return the type, file extension and content type
   */
  ContentObjectMeta meta();

  /**
   * Deletes the content object with its values and children.
   */
  void delete();
}
