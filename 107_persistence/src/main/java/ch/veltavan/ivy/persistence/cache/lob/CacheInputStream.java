package ch.veltavan.ivy.persistence.cache.lob;

import java.io.IOException;
import java.io.InputStream;

/**
 * Passes the original stream through while copying up to maxBytesToCache bytes into memory. The
 * copy is stored only when end of stream is seen and the total stayed within the limit.
 */
class CacheInputStream extends InputStream
{
  private final LongDataKey key;
  private byte[] data;
  private int maxBytesToCache;
  private int bytesCached;
  private final LongBinariesCache cache;
  private final InputStream originalInputStream;
  private boolean endOfStream;
  
  public CacheInputStream(InputStream originalInputStream, LongDataKey key, 
                          int maxBytesToCache, LongBinariesCache cache)
  {
    this.originalInputStream = originalInputStream;
    this.key = key;
    this.maxBytesToCache = maxBytesToCache;
    this.cache = cache;
    // The buffer starts at no more than 8192 bytes and grows by doubling. For a limit of 20000 it
    // goes 8192, 16384, then is capped at 20000. With a limit of zero or less, data stays null and
    // nothing is ever cached.
    if (this.maxBytesToCache >= 8192)
    {
      data = new byte[8192];
    }
    else if (this.maxBytesToCache > 0)
    {
      data = new byte[this.maxBytesToCache];
    }
  }
  
  @Override
  public int read(byte[] cbuf, int off, int len) throws IOException
  {
    // Read
    int result = originalInputStream.read(cbuf, off, len);
    
    // Collect data if required
    endOfStream = result < 0;
    // A count of zero passes the limit check and copies nothing. Only a negative result, which
    // means end of stream, stores the data.
    if (canCache(result))
    {
      if (endOfStream)
      {
        writeDataToCache();
      }
      else
      {
        ensureCacheSize(result);
        System.arraycopy(cbuf, off, data, bytesCached, result);
        bytesCached += result; 
      }
    }
    return result;
  }
  
  @Override
  public int read() throws IOException
  {
    // Read
    int result = originalInputStream.read();
    
    // Collect data if required
    endOfStream = (result < 0);
    // A read byte is passed as 1 and end of stream as -1, so the limit check behaves as it does
    // for the array read.
    if (canCache(endOfStream ? -1 : 1))
    {
      if (endOfStream)
      {
        writeDataToCache();
      }
      else
      {
        ensureCacheSize(1);
        data[bytesCached] = (byte)result;
        bytesCached += 1; 
      }
    }
    return result;
  }

  
  @Override
  public void close() throws IOException
  {
    // In case the end of the stream has not been reached yet,
    // read once more so that an already exhausted stream still gets cached
    if (!endOfStream && maxBytesToCache > 0)
    {
      // If the caller stopped exactly at the end without seeing -1, this read returns -1 and still
      // stores the data. If bytes remain, one is buffered and nothing is stored.
      try
      {
        read();
      }
      catch (IOException ex)
      {
        // Ignore exception silently. Data has been written to the caller anyway.
      }
    }

    originalInputStream.close();
  }

  /**
   * Returns true if the counted bytes are still within the maximum limit of bytes to get cached. 
   */
  private boolean canCache(int bytesToCache)
  { 
    if (maxBytesToCache <= 0)
    {
      return false;
    }
    if (bytesToCache <= 0)
    {
      return true;
    }
    // Once the limit is crossed, the buffer is dropped and the limit becomes -1, so later reads,
    // end of stream included, never cache. With a limit of 100, 60 cached and 50 more read gives
    // 110, which is over the limit.
    if (bytesToCache + bytesCached > maxBytesToCache)
    {
      data = null;
      maxBytesToCache = -1;
      return false;
    }
    return true;
  }
  
  private void ensureCacheSize(int bytesToCache)
  {
    if (bytesToCache + bytesCached <= data.length)
    {
      return;
    }
    int newLength = data.length;
    while (newLength < bytesToCache + bytesCached)
    {
      newLength = newLength * 2;
    }
    // Capping at the limit is enough, because canCache already ensured that the cached and new
    // bytes fit within it.
    if (newLength > maxBytesToCache)
    {
      newLength = maxBytesToCache;
    }
    byte[] newData = new byte[newLength];
    System.arraycopy(data, 0, newData, 0, bytesCached);
    data = newData;
  }

  /**
   * If the stream has been completely read, this method will be called to 
   * write the data into the cache.
   */
  private void writeDataToCache()
  {
    if (data != null)
    {
      // Nulling data means a second end-of-stream read cannot store the entry again.
      cache.cache(key, new LongBinaryCache(key, data, bytesCached));
      data = null;
    }
  }
}
