package ch.veltavan.ivy.cm;

import ch.veltavan.ivy.io.DataStream;

import java.util.Locale;

/**
 * The content of a content object in one locale.
 */
public interface ContentObjectValue
{
  /**
   * @return the locale of the value
   */
  Locale locale();

  /**
   * @return the content object the value belongs to
   */
  ContentObject parent();

  /**
   * @return a reader of the content
   */
  ContentObjectReader read();

  /**
   * @return a writer of the content
   */
  ContentObjectWriter write();

  /**
   * Deletes the value.
   */
  void delete();

  /**
   * @return the content as a data stream with name and content type
   */
  DataStream dataStream();
}
