package ch.veltavan.ivy.macro.beanvalidation;

import ch.veltavan.ivy.java.JavaRuntime;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.ProjectRequest;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.context.ThreadContextClassLoaderContext;

import javax.validation.ConstraintViolation;
import javax.validation.Validator;
import javax.validation.executable.ExecutableValidator;
import javax.validation.metadata.BeanDescriptor;

import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Decorates a Validator so that validation and metadata calls run with the thread context class
 * loader set to the class loader of the current project's Java runtime, when the current request
 * is a ProjectRequest. getConstraintsForClass additionally wraps the result in
 * ExpandedMessageBeanDescriptor, so constraint messages come back interpolated. forExecutables is
 * the one method that skips the class loader switch.
 */
public class IvyProjectClassLoaderAwareValidator implements Validator {

  private final Validator originalValidator;

  public IvyProjectClassLoaderAwareValidator(Validator originalValidator) {
    this.originalValidator = originalValidator;
  }

  @Override
  public <T> Set<ConstraintViolation<T>> validate(final T object, final Class<?>... groups) {
    // The groups varargs are captured and handed on unchanged to the wrapped validator.
    return executeWithinIvyProjectClassLoaderContext(() -> originalValidator.validate(object, groups));
  }

  @Override
  public <T> Set<ConstraintViolation<T>> validateProperty(final T object, final String propertyName, final Class<?>... groups) {
    return executeWithinIvyProjectClassLoaderContext(() -> originalValidator.validateProperty(object, propertyName, groups));
  }

  @Override
  public <T> Set<ConstraintViolation<T>> validateValue(final Class<T> beanType, final String propertyName, final Object value, final Class<?>... groups) {
    return executeWithinIvyProjectClassLoaderContext(() -> originalValidator.validateValue(beanType, propertyName, value, groups));
  }

  @Override
  public BeanDescriptor getConstraintsForClass(final Class<?> clazz) {
    return executeWithinIvyProjectClassLoaderContext(
        () -> {
          // The lookup runs inside the context, so the project class loader is in effect while the
          // descriptor is built.
          BeanDescriptor bean = originalValidator.getConstraintsForClass(clazz);
          return new ExpandedMessageBeanDescriptor(bean);
        });
  }

  @Override
  public <T> T unwrap(final Class<T> type) {
    return executeWithinIvyProjectClassLoaderContext(() -> originalValidator.unwrap(type));
  }

  @Override
  public ExecutableValidator forExecutables() {
    // Delegates directly, without switching the class loader.
    return originalValidator.forExecutables();
  }

  private <T> T executeWithinIvyProjectClassLoaderContext(Callable<T> action) {
    ClassLoader projectClassLoader = getCurrentProjectClassLoader();

    // When there is no project request, the action runs under whatever context class loader the
    // thread already has.
    if (projectClassLoader != null) {
      return new ThreadContextClassLoaderContext(projectClassLoader).callUncheckedInContext(action);
    } else {
      return callAction(action);
    }
  }

  private <T> T callAction(Callable<T> action) {
    try {
      // Catching Exception also wraps runtime exceptions, so every failure here surfaces as an
      // IvyRuntimeException.
      return action.call();
    } catch (Exception ex) {
      throw new IvyRuntimeException(ex);
    }
  }

  private ClassLoader getCurrentProjectClassLoader() {
    final IRequest request = IRequest.current();
    // A null request or any other request type yields null, which means no class loader switch.
    if (request instanceof ProjectRequest) {
      var projectRequest = (ProjectRequest)request;
      return JavaRuntime.of(projectRequest.projectModel()).getClassLoader();
    }
    return null;
  }
}
