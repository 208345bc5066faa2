package ch.veltavan.io;

import java.io.ByteArrayOutputStream;

/**
 * A special {@link ByteArrayOutputStream} that allows to access it's internal buffer byte array with data.
 *
 */
public class BufferByteArrayOutputStream extends ByteArrayOutputStream {

  public BufferByteArrayOutputStream() {
    super();
  }

  public BufferByteArrayOutputStream(int size) {
    super(size);
  }

  /**
   * Returns the live internal array, not a copy. Only the first size() bytes hold written data,
   * and later writes may replace the array.
   */
  public byte[] getInternalBuffer() {
    return buf;
  }

}
