/*
 * Copies one value's content into another value whose parent has the same content object type. A
 * mismatch throws IllegalArgumentException before anything is read. The source parent's file
 * content type and object type then choose between a byte stream, a character reader or a whole
 * string.
 */
package ch.veltavan.ivy.cm.impl;

import ch.veltavan.ivy.cm.ContentManagementException;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.FileContentType;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public class ContentObjectValueCopier
{
  private final ContentObjectValue cov;

  public ContentObjectValueCopier(ContentObjectValue cov)
  {
    this.cov = cov;
  }

  public void copy(ContentObjectValue to)
  {
    ContentObjectType fromType = cov.parent().meta().contentObjectType();
    ContentObjectType toType = to.parent().meta().contentObjectType();
    
    if (!fromType.equals(toType))
    {
      throw new IllegalArgumentException("Type of <"+cov+"> and <"+to+"> do not match.");
    }
    try
    {    
      // Binary is checked first, so binary files go by bytes; types matching no branch, such as
      // folders, copy nothing.
      if (cov.parent().meta().fileContentType() == FileContentType.BINARY)
      {
        try (InputStream in = cov.read().inputStream())
        {
          to.write().inputStream(in);
        }
      }    
      else if (fromType == ContentObjectType.FILE)
      {  
        try (Reader in = cov.read().reader())
        {
          to.write().reader(in);
        }
      }    
      else if (fromType == ContentObjectType.STRING)
      {
        to.write().string(cov.read().string());
      }
    }
    catch (IOException ex)
    {
      // I/O failures from reading, writing or closing are wrapped unchecked.
      throw new ContentManagementException(ex);
    }
  }

}
