/*
 * Holds one cached character value, or a null marker, and hands it out as a new reader.
 */
package ch.veltavan.ivy.persistence.cache.lob;

import java.io.CharArrayReader;
import java.io.Reader;

public class LongCharacterCache extends LongDataCache
{
  /**
   * If the cached value is null this field will be null
   */
  private final char[] data;
  
  /**
   * Keeps only the first len characters, so a buffer of 8192 holding 50 stores 50.
   */
  LongCharacterCache(LongDataKey key, char[] data, int len)
  {
    super(key);
    this.data = new char[len];
    System.arraycopy(data, 0, this.data, 0, len);
  }
  
  LongCharacterCache(LongDataKey key)
  {
    super(key);
    data = null;
  }

  public Reader getReader()
  {
    if (data == null)
    {
      return null;
    }
    return new CharArrayReader(data);
  }
  
}
