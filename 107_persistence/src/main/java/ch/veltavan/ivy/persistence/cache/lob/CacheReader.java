package ch.veltavan.ivy.persistence.cache.lob;

import java.io.IOException;
import java.io.Reader;

/**
 * While reading the given **originalReader** the data will also be cached in the memory
 * as long as the number of characters does not exceed **maxCharactersToCache**.
 * If the reader is closed before its end has been reached, it is read once more
 * so that an already exhausted reader still gets cached.
 * 
 * If **maxCharactersToCache** is exceeded while reading the reader, the clear
 * content of the reader will be returned, but will not be cached anymore.
 */
class CacheReader extends Reader
{
  private final LongDataKey key;
  private char[] data;
  private int maxCharactersToCache;
  private int charactersCached;
  private final LongCharactersCache cache;
  private final Reader originalReader;
  private boolean endOfStream;
  
  
  CacheReader(Reader originalReader, LongDataKey key, int maxCharactersToCache, LongCharactersCache cache)
  {
    this.originalReader = originalReader;
    this.key = key;
    this.maxCharactersToCache = maxCharactersToCache;
    this.cache = cache;
    // The buffer grows the same way as for binaries. For a limit of 10000 it starts at 8192,
    // doubles to 16384, and is capped at 10000.
    if (maxCharactersToCache >= 8192)
    {
      data = new char[8192];
    }
    else if (maxCharactersToCache > 0)
    {
      data = new char[maxCharactersToCache];
    }
  }
  
  @Override
  public int read(char[] cbuf, int off, int len) throws IOException
  {
    // Read
    int result = originalReader.read(cbuf, off, len);
    
    // Collect data if required
    endOfStream = result < 0;
    // Zero characters pass the limit check without copying anything. Only a negative count, which
    // means end of reader, stores the collected characters.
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
    // In case the end of the reader has not been reached yet,
    // read once more so that an already exhausted reader still gets cached
    if (!endOfStream && maxCharactersToCache > 0)
    {
      try
      {
        // Reader.read() delegates to read(char[], int, int), so this goes through the overridden
        // method and can still store the data at end of reader.
        read();
      }
      catch (IOException ex)
      {
        // Ignore exception silently. Data has been written to the caller anyway.
      }
    }

    originalReader.close();
  }

  /**
   * Returns true if the counted characters are still within the maximum limit of characters to get cached. 
   */
  private boolean canCache(int charactersToCache)
  { 
    if (maxCharactersToCache <= 0)
    {
      return false;
    }
    if (charactersToCache <= 0)
    {
      return true;
    }
    // Exceeding the limit discards the buffer and sets the limit to -1. For this reader the value
    // is then never cached, even after it reaches its end.
    if (charactersToCache + charactersCached > maxCharactersToCache)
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
    int newLength = data.length;
    while (newLength < charactersToCache + charactersCached)
    {
      newLength = newLength * 2;
    }
    // No larger buffer is needed, since canCache rejects any read that would go past the limit.
    if (newLength > maxCharactersToCache)
    {
      newLength = maxCharactersToCache;
    }
    char[] newData = new char[newLength];
    System.arraycopy(data, 0, newData, 0, charactersCached);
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
      // LongCharacterCache keeps only charactersCached characters. Nulling data keeps a repeated
      // end-of-reader read from caching twice.
      cache.cache(key, new LongCharacterCache(key, data, charactersCached));
      data = null;
    }
  }

}
