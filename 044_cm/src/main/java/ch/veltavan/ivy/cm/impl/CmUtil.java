/*
 * Static helpers that move a content object value's data between a file and the value, plus
 * lookups for the session user name and a value's timestamp. The parent object's file content type
 * picks the path: binary content goes byte by byte. Other content goes through a reader or writer
 * in the given encoding, or the platform default when that is null. On export, string objects are
 * first read whole into one String. Every IOException is rethrown as ContentManagementException.
 */
package ch.veltavan.ivy.cm.impl;

import ch.veltavan.ivy.cm.ContentManagementException;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.FileContentType;
import ch.veltavan.ivy.cm.internal.ContentObjectValueImpl;
import ch.veltavan.ivy.security.ISession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.file.Files;
import java.time.Instant;

/** 
 *  Import and export of content object values from and to files
 */
public final class CmUtil
{
  /**
   * Only static members, so no instances are made.
   */
  private CmUtil() {}

  /**
   * The user stored as the one who changed content: the user of the current session, or null
   * without a current session.
   */
  public static String getUserName()
  {
    ISession session = ISession.current();
    return session == null ? null : session.getSessionUserName();
  }
  
  public static void importContentFromFile(ContentObjectValue cov, File file, String encoding)
  {
    // Binary content is copied as raw bytes and ignores the encoding argument entirely.
    if (cov.parent().meta().fileContentType() == FileContentType.BINARY)
    {
      try (InputStream is = Files.newInputStream(file.toPath()))
      {
        cov.write().inputStream(is);
      }
      catch (IOException e)
      {
        throw new ContentManagementException(e);
      }
    }
    else
    {
      if (encoding == null)
      {
        // A null encoding falls back to the JVM's file.encoding system property.
        encoding = System.getProperty("file.encoding");
      }
      // The try-with-resources closes the file even when the value write fails.
      try (var r = new InputStreamReader(new FileInputStream(file), encoding))
      {
        cov.write().reader(r);
      }
      catch (IOException e)
      {
        throw new ContentManagementException(e);
      }
    }    
  }  
  
  public static void exportContentToFile(ContentObjectValue cov, File file, String encoding)
  {
    if (encoding == null)
    {
      encoding = System.getProperty("file.encoding");
    }
    var dataType = cov.parent().meta().fileContentType();
    // Checks run in order: binary first, then string object type whatever its file content type,
    // then character; any other combination throws UnsupportedOperationException.
    if (FileContentType.BINARY == dataType)
    {
      try (InputStream is = cov.read().inputStream();
           var fos = new FileOutputStream(file))
      {
        is.transferTo(fos);
      }
      catch (IOException ex)
      {
        throw new ContentManagementException(ex);
      }
    }
    else if (cov.parent().meta().contentObjectType() == ContentObjectType.STRING)
    {
      try (var osw = new OutputStreamWriter(new FileOutputStream(file), encoding))
      {
        // The whole string is held in memory before it is written.
        String content = cov.read().string();
        osw.write(content);
      }
      catch (IOException ex)
      {
        throw new ContentManagementException(ex);
      }    
    }
    else if (FileContentType.CHARACTER == dataType)
    {
      try (Reader r = cov.read().reader();
           var osw = new OutputStreamWriter(new FileOutputStream(file), encoding))
      {
        r.transferTo(osw);
      }
      catch (IOException ex)
      {
        throw new ContentManagementException(ex);
      }
    }
    else
    {
      throw new UnsupportedOperationException();
    }
  }

  public static Instant timestamp(ContentObjectValue cov)
  {
    // The cast works only for ContentObjectValueImpl instances; any other implementation throws
    // ClassCastException.
    return ((ContentObjectValueImpl)cov).timestamp();
  }
  
}
