package ch.veltavan.ivy.cm;

import java.io.InputStream;
import java.io.Reader;

/**
 * Reads the content of a content object value.
 */
public interface ContentObjectReader
{
  String string();

  Reader reader();

  byte[] bytes();

  InputStream inputStream();
}
