/*
 * Checks that a configured REST client feature names a class the project can load, that the class
 * has an accessible no-argument constructor, and that it implements at least one JAX-RS extension
 * interface. validate runs these checks in that order and stops at the first failure. It records
 * exactly one error in the shared validation result and returns that message so the caller can set
 * its location.
 */
package ch.veltavan.ivy.rest.client.config.internal.validate;

import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.rest.client.config.restricted.IRestFeature;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.ws.rs.core.Feature;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.ParamConverterProvider;
import javax.ws.rs.ext.ReaderInterceptor;
import javax.ws.rs.ext.WriterInterceptor;

import org.apache.commons.lang3.reflect.ConstructorUtils;
import org.apache.commons.lang3.reflect.TypeUtils;

class FeatureValidator {

  /**
   * A feature class qualifies if it is assignable to any one of these types.
   */
  private static List<Class<?>> JAX_RS_EXTENSIONS = Arrays.asList(
          Feature.class, MessageBodyReader.class, MessageBodyWriter.class, ParamConverterProvider.class,
          ExceptionMapper.class, ReaderInterceptor.class, WriterInterceptor.class);
  /**
   * Taken once from the project's Java configuration, so feature classes resolve against the
   * project's own classpath.
   */
  private final ClassLoader projectClassLoader;

  FeatureValidator(IJavaConfiguration javaConfig) {
    this.projectClassLoader = javaConfig.getClassLoader();
  }

  /**
   * Returns null when the feature passes all checks, otherwise the single error message that was
   * added to the result.
   */
  IvyValidationMessage validate(IRestFeature feature, IvyValidationResult result) {
    var featureImpl = loadClass(feature);
    if (featureImpl == null) {
      return result.addValidationError("RestClient feature class ''{0}'' is not accessible", feature.getClazz());
    }
    // The empty parameter array asks for the no-argument constructor; a class that has only
    // constructors with arguments fails here.
    if (ConstructorUtils.getAccessibleConstructor(featureImpl, new Class[0]) == null) {
      return result.addValidationError("RestClient feature ''{0}'' has no accessible default constructor", feature.getClazz());
    }
    if (!isOfType(featureImpl, JAX_RS_EXTENSIONS)) {
      return result.addValidationError("RestClient feature ''{0}'' is not an implementation of a JAX-RS component interface", feature.getClazz());
    }
    return null;
  }

  private Class<?> loadClass(IRestFeature feature) {
    try {
      return projectClassLoader.loadClass(feature.getClazz());
    } catch(Exception ex) {
      return null;
    }
  }

  private static boolean isOfType(Class<?> subject, Collection<Class<?>> candidates) {
    for (Class<?> candidate : candidates) {
      // Assignability covers both implementing an interface directly and inheriting it through a
      // superclass or a superinterface.
      if (TypeUtils.isAssignable(subject, candidate)) {
        return true;
      }
    }
    return false;
  }

}
