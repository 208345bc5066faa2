/*
 * Holds one cached BLOB value as a private byte copy and returns a fresh stream over it on each
 * read; a null array marks a value cached as null.
 */
package ch.veltavan.ivy.persistence.cache;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Caches binary data, hold by a BLOB within the database.
 * 
 */
public class LongBinaryCache extends LongDataCache
{
  private byte[] data;
  
  InputStream getInputStream()
  {
    if (data == null)
    {
      return null;
    }
    // A new stream per call gives each reader its own position over the shared bytes.
    return new ByteArrayInputStream(data);
  }
  
  LongBinaryCache(LongDataKey key, byte[] data, int len)
  {
    super(key);
    assert(data != null) : "Parameter _data must not be null";
    assert(len >= 0) : "Parameter len must be >= 0";
    // Keeps only the first len bytes; for example, a 4096-byte buffer with len 10 keeps 10 bytes.
    this.data = new byte[len];
    System.arraycopy(data, 0, this.data, 0, len);
  }

  LongBinaryCache(LongDataKey key)
  {
    super(key);
    this.data = null;
  }
}
