/*
 * Writes file content; every default method ends in bytes(), so an implementation supplies only
 * that method. Strings default to UTF-8, empty() writes zero bytes, and inputStream() reads the
 * whole stream into memory, wrapping an IOException in a RuntimeException.
 */
package ch.veltavan.util.io.resource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public interface FileWriter
{
  FileResource bytes(byte[] bytes);

  default FileResource string(CharSequence csq)
  {
    return string(csq, StandardCharsets.UTF_8);
  }

  default FileResource string(CharSequence csq, Charset charset)
  {
    return bytes(csq.toString().getBytes(charset));
  }

  default FileResource empty()
  {
    return bytes(new byte[0]);
  }

  default FileResource inputStream(InputStream in)
  {
    try
    {
      return bytes(in.readAllBytes());
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }

}
