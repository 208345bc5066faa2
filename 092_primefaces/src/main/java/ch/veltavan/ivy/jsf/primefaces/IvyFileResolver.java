/*
 * Turns a PrimeFaces file upload written through EL into a platform File stored on the bean. When
 * setValue receives an UploadedFile for a bean property whose declared type is File, checked with
 * commons-beanutils in isIvyFile, convertToIvyFile copies the upload into a new File in a freshly
 * generated-ID directory. It then sets the property reflectively and passes the base and property
 * to IvyAutoInitBeanPropertyELResolver.setParentValue. getType reports UploadedFile for such
 * properties, while reads and every other property are left unresolved for the rest of the
 * resolver chain.
 */
package ch.veltavan.ivy.jsf.primefaces;

import ch.veltavan.ivy.dialog.execution.jsf.controller.el.resolver.IvyAutoInitBeanPropertyELResolver;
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
import org.primefaces.model.file.UploadedFile;

/**
 * Ivy custom {@link ELResolver} which transforms {@link UploadedFile} to {@link File}.
 */
public class IvyFileResolver extends ELResolver
{
  private static final Logger LOGGER = Logger.getClassLogger(IvyFileResolver.class);
  /**
   * One shared PropertyUtilsBean serves both the type lookup in isIvyFile and the property write
   * after a conversion.
   */
  private static final PropertyUtilsBean BEAN_UTILS = new PropertyUtilsBean();

  @Override
  public Object getValue(ELContext context, Object base, Object property)
          throws NullPointerException, PropertyNotFoundException, ELException
  {
    // Reads are never marked resolved here, so a File property is always read through other
    // resolvers.
    return null;
  }

  @Override
  public Class<?> getType(ELContext context, Object base, Object property)
          throws NullPointerException, PropertyNotFoundException, ELException
  {
    if (context == null)
    {
      throw new NullPointerException();
    }
    if (isIvyFile(base, property))
    {
      context.setPropertyResolved(true);
      // The upload type is reported, not the declared File type, because that is the value type
      // setValue accepts for this property.
      return UploadedFile.class;
    }
    return null;
  }

  @Override
  public void setValue(final ELContext context, final Object base, final Object property, final Object value)
          throws NullPointerException, PropertyNotFoundException, PropertyNotWritableException, ELException
  {
    if (context == null)
    {
      throw new NullPointerException();
    }

    // Values that are not uploads, including null, leave the property unresolved, so a later
    // resolver performs the write.
    if (value instanceof UploadedFile)
    {
      if (isIvyFile(base, property))
      {
        // The property is marked resolved before conversion, so a failed conversion, which is logged
        // and rethrown as an ELException, still stops other resolvers from writing the raw upload.
        context.setPropertyResolved(true);
        convertToIvyFile(context, base, property, (UploadedFile) value);
      }
    }
  }

  @Override
  public boolean isReadOnly(ELContext context, Object base, Object property)
          throws NullPointerException, PropertyNotFoundException, ELException
  {
    if (context == null)
    {
      throw new NullPointerException();
    }
    // Writable is reported without marking the property resolved, so other resolvers still decide
    // the outcome.
    return false;
  }

  private void convertToIvyFile(final ELContext context, final Object base, final Object property, final UploadedFile value)
  {
    InputStream inputStream = null;
    FileOutputStream outputStream = null;
    try
    {
      // The path is a fresh generated ID plus the base file name, so two uploads of "a.pdf" land
      // in different directories instead of overwriting each other.
      File ivyFile = new File(GuidUtil.generateID() + "/" + getFileName(value), true);
      inputStream = value.getInputStream();
      java.io.File javaFile = ivyFile.getJavaFile();
      javaFile.getParentFile().mkdirs(); // IOUtils.copy has no native support to create required directories
      outputStream = new FileOutputStream(javaFile);
      IOUtils.copy(inputStream, outputStream);
      // The property is set only after the copy completed, so a failed copy throws before the bean
      // ever references the new file.
      BEAN_UTILS.setProperty(base, property.toString(), ivyFile);
      IvyAutoInitBeanPropertyELResolver.setParentValue(context, base, property);
    }
    catch (Exception ex)
    {
      // Any failure, including I/O during the copy, is logged and rethrown as an ELException so
      // the caller sees the failed upload.
      LOGGER.error(ex);
      throw new ELException(ex);
    }
    finally
    {
      // Both streams are closed whether or not the copy succeeded; closeQuietly ignores a null
      // stream that was never opened.
      IOUtils.closeQuietly(inputStream);
      IOUtils.closeQuietly(outputStream);
    }
  }

  /**
   * Reduces the submitted name to its last path segment: "C:\tmp\r.txt" becomes "C:/tmp/r.txt" and
   * then "r.txt", a plain "r.txt" is unchanged, and a null name stays null.
   */
  private String getFileName(final UploadedFile value)
  {
    String fileName = value.getFileName();
    fileName = StringUtils.replace(fileName, "\\", "/");
    if (StringUtils.contains(fileName, "/"))
    {
      fileName = StringUtils.substringAfterLast(fileName, "/");
    }
    return fileName;
  }

  /**
   * @param bean the base object holding the property
   * @param property Ivy property (ivy type = <code>File</code>)
   * @return <code>true</code> if <code>property</code> is <code>File</code>
   */
  private boolean isIvyFile(final Object bean, final Object property)
  {
    try
    {
      if (bean == null || property == null)
      {
        return false;
      }
      // Only an exact match with File counts; a property that cannot be inspected is logged and
      // treated as not a File, so setValue then ignores it.
      return File.class.equals(BEAN_UTILS.getPropertyType(bean, property.toString()));
    }
    catch (Exception ex)
    {
      LOGGER.error(ex);
      return false;
    }
  }

  @Override
  public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base)
  {
    if (context == null)
    {
      throw new NullPointerException();
    }
    return null;
  }

  @Override
  public Class<?> getCommonPropertyType(ELContext context, Object base)
  {
    if (context == null)
    {
      throw new NullPointerException();
    }
    return null;
  }
}
