package ch.veltavan.ivy.cm;

import java.io.InputStream;
import java.io.Reader;

/**
 * Writes the content of a content object value.
 */
public interface ContentObjectWriter
{
  void string(String content);

  void reader(Reader content);

  void bytes(byte[] bytes);

  void inputStream(InputStream content);
}
