/*
 * Resolves EL writes of PrimeFaces UploadedFile values into bean properties typed as the ivy File
 * class. getType reports UploadedFile for such properties. setValue copies the upload into a new
 * File inside a freshly generated id folder, then sets that File on the bean through
 * commons-beanutils. Reads are never resolved here, and any other property or value type passes
 * through unresolved to the other resolvers.
 */
package ch.veltavan.ivy.jsf.primefaces;

import ch.veltavan.ivy.scripting.objects.File;
import ch.veltavan.log.Logger;
import ch.veltavan.util.GuidUtil;

import java.beans.FeatureDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ELResolver;
import javax.el.PropertyNotFoundException;
import javax.el.PropertyNotWritableException;

import org.apache.commons.beanutils.PropertyUtilsBean;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.primefaces.model.UploadedFile;

public class IvyFileResolver extends ELResolver
{
  private static final Logger LOGGER = Logger.getClassLogger(IvyFileResolver.class);
  private static final PropertyUtilsBean BEAN_UTILS = new PropertyUtilsBean();
  
  public Object getValue(ELContext context, Object base, Object property) throws NullPointerException,
      PropertyNotFoundException, ELException
  {
    // Returning null without marking the property resolved lets the next resolver in the chain
    // read the value.
    return null;
  }

  public Class<?> getType(ELContext context, Object base, Object property) throws NullPointerException,
      PropertyNotFoundException, ELException
  {
    if (context == null)
    {
      throw new NullPointerException();
    }

    if (isIvyFile(base, property))
    {
      context.setPropertyResolved(true);
      // UploadedFile, not File, is reported as the type for an ivy File property, matching the
      // value type that setValue accepts for it.
      return UploadedFile.class;
    }

    return null;
  }

  public void setValue(ELContext context, Object base, Object property, Object value) throws NullPointerException,
      PropertyNotFoundException, PropertyNotWritableException, ELException
  {
    if (context == null)
    {
      throw new NullPointerException();
    }
    if(value instanceof UploadedFile)
    {
      if (isIvyFile(base, property))
      {
        // Marked resolved before converting, so a failed copy, which is logged and rethrown as an
        // ELException, still stops other resolvers from writing the value.
        context.setPropertyResolved(true);
        convertToIvyFile(base, property, (UploadedFile)value);
      }
    }
  }

  @SuppressWarnings("resource")
  private void convertToIvyFile(Object base, Object property, UploadedFile uploadedFile)
  {
    InputStream inputStream = null;
    FileOutputStream outputStream = null;
    try
    {
      // A generated id as the folder keeps uploads with the same name apart, for example
      // id/report.pdf.
      File ivyFile = new File(GuidUtil.generateID() + "/" + getFileName(uploadedFile), true);
      inputStream = uploadedFile.getInputstream();
      java.io.File javaFile = ivyFile.getJavaFile();
      // Only the immediate parent is created and the result of mkdir is ignored, so a failure
      // shows up when the output stream is opened.
      javaFile.getParentFile().mkdir();
      outputStream = new FileOutputStream(javaFile);
      IOUtils.copy(inputStream, outputStream);
      BEAN_UTILS.setProperty(base, property.toString(), ivyFile);
    }
    catch (Exception ex)
    {
      LOGGER.error(ex);
      throw new ELException(ex);
    }
    finally
    {
      // Both streams are closed even on failure, and closeQuietly ignores null, which covers a
      // failure before a stream was opened.
      IOUtils.closeQuietly(inputStream);
      IOUtils.closeQuietly(outputStream);
    }
  }
  
  private String getFileName(UploadedFile uploadedFile)
  {
    String fileName = uploadedFile.getFileName();
    // Backslashes become slashes so Windows-style client paths are cut too, for example
    // C:\dir\a.txt gives a.txt.
    fileName = StringUtils.replace(fileName, "\\", "/");
    if (StringUtils.contains(fileName, "/"))
    {
      fileName = StringUtils.substringAfterLast(fileName, "/");
    }
    return fileName;
  }

  private boolean isIvyFile(Object bean, Object property)
  {
    try
    {
      if (bean == null || property == null)
      {
        return false;
      }
      // Any lookup error, such as an unknown property, is logged and counts as not an ivy File, so
      // the resolver leaves the property alone.
      return File.class.equals(BEAN_UTILS.getPropertyType(bean, property.toString()));
    }
    catch (Exception ex)
    {
      LOGGER.error(ex);
      return false;
    }
  }

  public boolean isReadOnly(ELContext context, Object base, Object property) throws NullPointerException,
      PropertyNotFoundException, ELException
  {
    if (context == null)
    {
      throw new NullPointerException();
    }

    return false;
  }

  public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base)
  {
    if (context == null)
    {
      throw new NullPointerException();
    }

    return null;
  }

  public Class<?> getCommonPropertyType(ELContext context, Object base)
  {
    if (context == null)
    {
      throw new NullPointerException();
    }

    return null;
  }
}
