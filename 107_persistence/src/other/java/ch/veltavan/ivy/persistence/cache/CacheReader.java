/*
 * Character counterpart of the byte stream cache. It reads from a wrapped Reader, copies the
 * characters into a growing buffer and, at end of stream, gives them to the LongCharactersCache as
 * a LongCharacterCache for the key. Reading past maxCharactersToCache characters drops the buffer
 * and stops caching for this reader.
 */
package ch.veltavan.ivy.persistence.cache;

import java.io.IOException;
import java.io.Reader;

class CacheReader extends Reader
{
  private LongDataKey key;
  private char[] data;
  private int maxCharactersToCache;
  private int charactersCached = 0;
  private LongCharactersCache cache;
  private Reader originalReader;
  private boolean endOfStream = false;
  
  CacheReader(Reader _originalReader, LongDataKey _key,
          int _maxCharactersToCache, LongCharactersCache longCharactersCache)
  {
    originalReader = _originalReader;
    key = _key;
    maxCharactersToCache = _maxCharactersToCache;
    cache = longCharactersCache;
    if (maxCharactersToCache >= 8*1024)
    {
      data = new char[8*1024];
    }
    else if (maxCharactersToCache > 0)
    {
      data = new char[maxCharactersToCache];
    }
    // negative values means do not cache
  }

  @Override
  public int read(char[] cbuf, int off, int len) throws IOException
  {
    // A result of 0 passes canCache and copies nothing. A result of -1 triggers the single write
    // to the cache, after which data is null, so later end-of-stream reads do nothing.
    int result  = originalReader.read(cbuf, off, len);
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
        System.arraycopy(cbuf, off, data, charactersCached, result);
        charactersCached += result;
      }
    }
    return result;
  }

  @Override
  public void close() throws IOException
  {
    if (!endOfStream && maxCharactersToCache > 0)
    {
      try
      {
        // Reader.read() calls read(char[], int, int) with length 1, so this probe goes through the
        // caching logic above.
        read();
      }
      catch (@SuppressWarnings("unused") IOException ex)
      {
      }
    }
    originalReader.close();
  }

  private boolean canCache(int charactersToCache)
  {
    if (maxCharactersToCache <= 0)
    {
      return false;
    }
    else if (charactersToCache <= 0)
    {
      return true;
    }
    else if (charactersToCache + charactersCached > maxCharactersToCache)
    {
      data = null;
      maxCharactersToCache = -1;
      return false;
    }
    return true;
  }

  private void ensureCacheSize(int charactersToCache)
  {
    if (charactersToCache + charactersCached <= data.length)
    {
      return;
    }
    // cache size needs to be enlarged
    int newLength = data.length;
    while (newLength < charactersToCache + charactersCached)
    {
      newLength = newLength * 2;
    }
    if (newLength > maxCharactersToCache)
    {
      newLength = maxCharactersToCache;
    }
    char[] newData = new char[newLength];
    System.arraycopy(data, 0, newData, 0, charactersCached);
    data = newData;
  }

  private void writeDataToCache()
  {
    if (data != null)
    {
      cache.cache(key, new LongCharacterCache(key, data, charactersCached));
      data = null;
    }
  }
}
