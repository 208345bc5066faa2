/*
 * Holds one cached CLOB value as a private char copy and returns a fresh reader over it on each
 * read; a null array marks a value cached as null.
 */
package ch.veltavan.ivy.persistence.cache;

import java.io.CharArrayReader;
import java.io.Reader;

/**
 * Caches character data, hold by a CLOB within the database.
 * 
 */
public class LongCharacterCache extends LongDataCache
{
  private char[] data;
  
  Reader getReader()
  {
    if (data == null)
    {
      return null;
    }
    // Each call gets its own reader, so readers never share a position.
    return new CharArrayReader(data);
  }
  
  LongCharacterCache(LongDataKey key, char[] data, int len)
  {
    super(key);
    assert(data != null) : "Parameter _data must not be null";
    assert(len >= 0) : "Parameter len must be >= 0";
    // Copies exactly len chars from the start of the buffer, leaving the caller free to reuse its
    // buffer.
    this.data = new char[len];
    System.arraycopy(data, 0, this.data, 0, len);
  }

  LongCharacterCache(LongDataKey key)
  {
    super(key);
    this.data = null;
  }
}
