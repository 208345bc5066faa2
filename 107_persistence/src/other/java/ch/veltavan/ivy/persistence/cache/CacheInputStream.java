/*
 * Passes bytes through from a wrapped stream while copying them into a buffer. When end of stream
 * is seen, the buffer goes to the LongBinariesCache under its key, unless more than
 * maxBytesToCache bytes have arrived. Crossing that limit drops the buffer and turns caching off
 * for the rest of the stream.
 */
package ch.veltavan.ivy.persistence.cache;

import java.io.IOException;
import java.io.InputStream;

class CacheInputStream extends InputStream
{
  private LongDataKey key;
  private byte[] data;
  private int maxBytesToCache;
  private int bytesCached = 0;
  private LongBinariesCache cache;
  private InputStream originalInputStream;
  private boolean endOfStream = false;
  
  public CacheInputStream(InputStream _originalInputStream, LongDataKey _key,
          int _maxBytesToCache, LongBinariesCache _cache)
  {
    originalInputStream = _originalInputStream;
    key = _key;
    maxBytesToCache = _maxBytesToCache;
    cache = _cache;
    // The buffer starts at no more than 8 KiB and grows on demand up to the limit; a limit of zero
    // or below leaves data null, and canCache then refuses every read.
    if (maxBytesToCache >= 8*1024)
    {
      data = new byte[8*1024];
    }
    else if (maxBytesToCache > 0)
    {
      data = new byte[maxBytesToCache];
    }
    // negative values means do not cache
  }

  @Override
  public int read(byte[] cbuf, int off, int len) throws IOException
  {
    int result  = originalInputStream.read(cbuf, off, len);
    endOfStream = result < 0;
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
    int result  = originalInputStream.read();
    endOfStream = result < 0;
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
        bytesCached++;
      }
    }
    return result;
  }

  @Override
  public void close() throws IOException
  {
    // A stream closed before its end gets one more byte read. A stream that was already fully
    // consumed but has not yet reported its end is cached that way, and an IOException from this
    // read is ignored.
    if (!endOfStream && maxBytesToCache > 0)
    {
      try
      {
        read();
      }
      catch (@SuppressWarnings("unused") IOException ex)
      {
      }
    }
    originalInputStream.close();
  }

  private boolean canCache(int bytesToCache)
  {
    if (maxBytesToCache <= 0)
    {
      return false;
    }
    else if (bytesToCache <= 0)
    {
      return true;
    }
    else if (bytesToCache + bytesCached > maxBytesToCache)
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
    // cache size needs to be enlarged
    int newLength = data.length;
    // Doubles until the data fits, then caps at the limit. Example: with a limit of 20000, 16384
    // bytes held and 3000 more read, 16384 doubles to 32768 and is cut to 20000; canCache has
    // already checked that the total fits.
    while (newLength < bytesToCache + bytesCached)
    {
      newLength = newLength * 2;
    }
    if (newLength > maxBytesToCache)
    {
      newLength = maxBytesToCache;
    }
    byte[] newData = new byte[newLength];
    System.arraycopy(data, 0, newData, 0, bytesCached);
    data = newData;
  }

  private void writeDataToCache()
  {
    if (data != null)
    {
      // Setting data to null afterwards makes any later end-of-stream read skip a second cache
      // entry.
      cache.cache(key, new LongBinaryCache(key, data, bytesCached));
      data = null;
    }
  }
}
