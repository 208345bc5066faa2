/*
 * Holds one cached binary value, or a null marker, and hands it out as a new stream.
 */
package ch.veltavan.ivy.persistence.cache.lob;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class LongBinaryCache extends LongDataCache
{
  /**
   * If the cached value is null this field will be null
   */
  private final byte[] data;
  
  /**
   * Keeps only the first len bytes, so a buffer of 8192 holding 100 is stored as exactly 100.
   */
  LongBinaryCache(LongDataKey key, byte[] data, int len)
  {
    super(key);
    this.data = new byte[len];
    System.arraycopy(data, 0, this.data, 0, len);
  }
  
  public LongBinaryCache(LongDataKey key)
  {
    super(key);
    data = null;
  }

  public InputStream getInputStream()
  {
    if (data == null)
    {
      return null;
    }
    return new ByteArrayInputStream(data);
  }
  
}
