/*
 * Resolves business data classes by name and picks the class loader to use for them.
 * loadAndValidateType loads a stored class name through the loader chosen by getContextClassLoader
 * and checks that it is the expected type or a subtype. getContextClassLoader prefers the current
 * case project's loader unless ClassLoaderService says the type's own loader is required.
 */
package ch.veltavan.ivy.business.data.store.restricted;

import ch.veltavan.ivy.application.loader.ClassLoaderService;
import ch.veltavan.di.scope.FromCaseScope;
import ch.veltavan.ivy.workflow.ICase;

import com.google.inject.Provider;

import javax.inject.Inject;

/**
 * Loads Business Data types from project class loaders.
 *
 */
public class BusinessDataTypeLoader
{
  /**
   * Queried on each call because the case-scoped loader depends on the case that is current at
   * that moment.
   */
  @Inject
  @FromCaseScope
  private Provider<ClassLoader> caseProjectClassLoaderProvider;

  /**
   * Tries to load and validate the given typeName. Returns the loaded type, if
   * verification passed.
   *
   * @param <T> the expected type
   * @param required the required physically fully qualified class name
   * @param expected the expected type
   * @return the required type
   */
  @SuppressWarnings("unchecked")
  public <T> Class<T> loadAndValidateType(String required, Class<T> expected) {

    // A name match skips loading entirely; for example, required "a.B" with expected a.B returns
    // expected unchanged.
    if (required.equals(expected.getName())) {
      return expected;
    }

    var requiredClass = loadType(getContextClassLoader(expected), required);
    if (requiredClass == null) {
      throw new IllegalArgumentException(
              "Verification of the type fails: The given type ["+expected.getName()+
              "] is not equal the origin type ["+required+"] and " +
              "it was not possible to load the origin type with the classloader " +
              "of the given type or with the " +
              "classloader of current case-project [classloader: "+caseProjectClassLoaderProvider.get().toString()+"]. ");
    }

    // Subtypes are accepted: required a.Sub extending expected a.Base returns a.Sub cast to
    // Class<a.Base>.
    if (!expected.isAssignableFrom(requiredClass)) {
      throw new IllegalArgumentException(
              "Verification of the type fails: The given Type ["+expected.getName()+
              "] is not in the hierarchie of the origin type ["+required+"]. ");
    }

    return (Class<T>) requiredClass;
  }

  private static Class<?> loadType(ClassLoader classLoader, String required) {
    try {
      return classLoader.loadClass(required);
    } catch (ClassNotFoundException ex) {
      return null;
    }
  }

  public ClassLoader getContextClassLoader(Class<?> type)
  {
    var typeClassLoader = type.getClassLoader();
    // Classes from the bootstrap loader, such as java.lang.String, report a null loader, so the
    // system loader is used for them.
    if (typeClassLoader == null)
    {
      typeClassLoader = ClassLoader.getSystemClassLoader();
    }

    if (ICase.current() == null)
    {
      return typeClassLoader;
    }

    var caseClassLoader = caseProjectClassLoaderProvider.get();
    if (ClassLoaderService.requiresClassLoader(typeClassLoader, caseClassLoader))
    {
      return typeClassLoader;
    }
    return caseClassLoader;
  }
}
