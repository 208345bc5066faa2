/*
 * Loads classes by fully qualified name and instantiates them, and finds interceptors by type.
 * create first tries this class's own class loader, then the project class loader of the injected
 * process model version. It instantiates through the no-arg constructor and retries once inside
 * the CXF thread context class loader context from cxfTcl. A class that can't be found, or a
 * second failed instantiation, becomes an IvyRuntimeException.
 */
package ch.veltavan.ivy.webservice.exec.cxf.internal;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.context.ThreadContextClassLoaderContext;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.ClassUtils;
import org.apache.cxf.interceptor.Interceptor;
import org.apache.cxf.jaxws.spi.ProviderImpl;

public class ReflectionUtil
{

  /**
   * Returns null when the loaded class is not a subtype of type. A name that can't be found throws
   * instead.
   */
  public static <T> T create(Class<T> type, String fullyQualifiedClassName)
  {
    Class<T> featureClass = loadClass(fullyQualifiedClassName);
    if (featureClass != null && type.isAssignableFrom(featureClass))
    {
      return createInstance(fullyQualifiedClassName, featureClass);
    } else
    {
      return null;
    }
  }

  private static <T> T createInstance(String fullyQualifiedClassName, Class<T> featureClass)
  {
    T feature;
    try
    {
      // A missing or inaccessible no-arg constructor raises a ReflectiveOperationException, which
      // leads to the retry.
      feature = featureClass.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException ex)
    {
      try
      {
        // retry with the CXF provider classloader as thread context classloader
        feature = ReflectionUtil.createWithCXFContextClassloader(featureClass);
      } catch (ReflectiveOperationException ex2)
      {
        // Only the exception from the retry is attached as the cause.
        throw new IvyRuntimeException("Could not instantinate feature class " + fullyQualifiedClassName + ".", ex2);
      }
    }
    return feature;
  }

  private static <T> Class<T> loadClass(String fullyQualifiedClassName)
  {
    Class<T> featureClass = null;
    try
    {
      // The cast is unchecked; assignability is checked afterwards in create.
      featureClass = (Class<T>) ReflectionUtil.loadClassWithCurrentClassloader(fullyQualifiedClassName);
    } catch (ClassNotFoundException ex)
    {
      try
      {
        featureClass = (Class<T>) ReflectionUtil.loadClassWithProjectClassloader(fullyQualifiedClassName);
      } catch (ClassNotFoundException ex2)
      {
        throw new IvyRuntimeException("Could not find feature class " + fullyQualifiedClassName + ".", ex2);
      }
    }
    return featureClass;
  }

  private static Class<?> loadClassWithCurrentClassloader(String fullyQualifiedClassName) throws ClassNotFoundException
  {
    return ReflectionUtil.class.getClassLoader().loadClass(fullyQualifiedClassName);
  }

  private static Class<?> loadClassWithProjectClassloader(String fullyQualifiedClassName) throws ClassNotFoundException
  {
    var pmv = DiCore.getGlobalInjector().getInstance(IProcessModelVersion.class);
    ClassLoader projectClassLoader = IJavaConfiguration.of(pmv.project()).getClassLoader();
    // Passing false loads the class without running its static initializers.
    return ClassUtils.getClass(projectClassLoader, fullyQualifiedClassName, false);
  }

  public static <T> T createWithCXFContextClassloader(Class<T> clazz) throws ReflectiveOperationException
  {
    try
    {
      return cxfTcl().callInContext(() -> clazz.getDeclaredConstructor().newInstance());
    } catch(ReflectiveOperationException ex)
    {
      // Reflective exceptions pass through unchanged. Any other exception from callInContext
      // becomes an InstantiationException that keeps only the message.
      throw ex;
    } catch (Exception ex)
    {
      throw new InstantiationException(ex.getMessage());
    }
  }

  public static ThreadContextClassLoaderContext cxfTcl()
  {
    return new ThreadContextClassLoaderContext(ProviderImpl.class);
  }
  
  @SuppressWarnings("unchecked")
  public static <T> Optional<T> findInterceptor(List<Interceptor<?>> interceptors, Class<T> clazz)
  {
    // Returns the first interceptor in list order whose class is clazz or a subtype of it.
    for(Interceptor<?> interceptor : interceptors)
    {
      if (clazz.isAssignableFrom(interceptor.getClass()))
      {
        return (Optional<T>) Optional.of(interceptor);
      }
    }
    return Optional.empty();
  }

}
