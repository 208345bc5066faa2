package ch.veltavan.util.io.resource;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads the content of a {@link FileResource}. Every default method is based on
 * {@link #bytes()}.
 */
public interface FileReader
{
  /**
   * @return the whole content
   */
  byte[] bytes();

  /**
   * @return a stream over the content; the caller closes it
   */
  InputStream inputStream();

  /**
   * @return the content as text in UTF-8
   */
  default String string()
  {
    return string(StandardCharsets.UTF_8);
  }

  default String string(Charset charset)
  {
    return new String(bytes(), charset);
  }
}
