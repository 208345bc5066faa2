package ch.veltavan.io;

import ch.veltavan.api.API;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Appends the content of a {@link InputStream} to a existing {@link StringBuilder} up to a defined limit. The {@link InputStreamStringAppender}
 * is stateless and thread-safe as long as the {@link StringBuilder} is not accessed concurrently by another thread.
 * 
 */
public class InputStreamStringAppender {

  private final StringBuilder builder;
  private final int maxBytesToAppend;
  private final int bufferSize;

  /**
   * 
   * @param builder - the builder to append the read content to
   * @param maxBytesToAppend - max number of bytes to read from the input stream
   * @param bufferSize - size of the internal buffer. Larger buffer means larger heap usage per instance.
   */
  public InputStreamStringAppender(StringBuilder builder, int maxBytesToAppend, int bufferSize) {
    this.builder = builder;
    this.maxBytesToAppend = maxBytesToAppend;
    this.bufferSize = bufferSize;
  }

  /**
   * Transforms the bytes read from an {@link InputStream} to a {@link String} and appends it to the {@link StringBuilder}. 
   * This method does not close the <code>inputStream</code>.
   * 
   * @param inputStream - must not be <code>null</code>
   * @param charset - the charset to use for {@link InputStream} to {@link String} conversion
   * @return <code>true</code> if <code>maxBytesToAppend</code> bytes have been read, so further bytes of the {@link InputStream}
   *          may have been omitted, otherwise <code>false</code>
   * @throws IOException - if anything went wrong while reading from the {@link InputStream}
   */
  public boolean append(InputStream inputStream, Charset charset) throws IOException {
    // The limiting wrapper's close does nothing, so leaving this block never closes inputStream.
    try (var bos = new ByteArrayOutputStream(bufferSize);
            var stream = new LimitedInputStream(inputStream, maxBytesToAppend)) {
      stream.transferTo(bos);
      // All bytes are decoded in one go, so a multi-byte character is never split between buffer
      // reads. Only a character cut off by the limit can decode to replacement characters.
      builder.append(bos.toString(charset));
      // Only the remaining count is checked, so this is also true when the stream ended after
      // exactly maxBytesToAppend bytes.
      return stream.hasReachedLimit();
    }
  }

  private static final class LimitedInputStream extends FilterInputStream {

    private int left;

    public LimitedInputStream(InputStream is, int limit) {
      super(is);
      API.checkParameterNotNull(is, "is");
      // The limit is checked against a lower border of 1, so maxBytesToAppend must be at least 1.
      API.checkParameterLowerBorder(limit, "limit", 1);
      this.left = limit;
    }

    /**
     * 
     * @return true if the limit has been reached and 0 bytes are left otherwise false
     */
    public boolean hasReachedLimit() {
      if (left <= 0) {
        return true;
      }
      return false;
    }

    @Override
    public int read() throws IOException {
      if (hasReachedLimit()) {
        return -1;
      }
      int result = super.read();
      // End of stream (-1) leaves the count unchanged.
      if (result >= 0) {
        left--;
      }
      return result;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
      if (hasReachedLimit()) {
        return -1;
      }
      // Never requests more than is left. For example, len 8192 with 100 left reads at most 100
      // bytes.
      len = Math.min(len, left);
      int result = in.read(b, off, len);
      if (result >= 0) {
        left -= result;
      }
      return result;
    }

    /**
     * Do not close the underlying {@link InputStream}
     */
    @Override
    public void close() throws IOException {
      // keeps the underlying stream open
    }
  }

}
