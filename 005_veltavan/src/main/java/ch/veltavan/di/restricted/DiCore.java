package ch.veltavan.di.restricted;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Scope;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Dependency injector API. Can be used to customize the injector: the modules installed, etc. 
 * <p>
 * The first call of {@link #getGlobalInjector()} creates the global injector.
 * To ensure the correct injector, follow the following guidelines:
 * </p>
 * <ul>
 * <li>Customize the injector as early as possible: Best direct on
 * the bootstrap of the application.</li>
 * <li>
 * Use {@link #installModules(Module...)} to install modules. Ensure all modules are installed before
 * the first call of a {@link #getGlobalInjector()} method.</li>
 * <li>
 * Avoid using the {@link #setGlobalInjector(DiInjector)} method.</li>
 * </ul>
 *
 */
public class DiCore {

  static {
    // Defaults guice_custom_class_loading to CHILD only when the property is unset or blank, so a
    // value set earlier at startup wins.
    if (System.getProperty("guice_custom_class_loading", "").isBlank()) {
      System.setProperty("guice_custom_class_loading", "CHILD");
    }
  }

  private final static Object injectorLock = new Object();
  /**
   * Volatile so that the null check in getGuiceInjector, made without the lock, sees a fully
   * published injector.
   */
  private static volatile Injector injector;
  /**
   * Keeps insertion order and drops duplicates. It is read only when the injector is created, and
   * installModules refuses additions after that.
   */
  private static Set<Module> modules = new LinkedHashSet<>();

  /**
   * Installs an own Guice module to provide additional dependencies 
   * <b> Attention:</b> This method must be called before the first call of any of the 
   * {@link #getGlobalInjector()} methods.
   *
   * @param modules the modules that should be installed in the injector
   */
  public static void installModules(Module... modules) {
    synchronized (injectorLock) {
      if (injector != null) {
        throw new RuntimeException(
                "An injector already exists, you are no longer allowed to install new modules."
                );
      }
      // A null array is ignored.
      if (modules != null) {
        DiCore.modules.addAll(Arrays.asList(modules));
      }
    }
  }

  /**
   * Gets the global injector.
   *
   * @return the global injector that is usually used in the whole application.
   */
  public static DiInjector getGlobalInjector() {
    // DiInjector is a @Singleton, so repeated calls return the same wrapper around the one Guice
    // injector.
    return getGuiceInjector().getInstance(DiInjector.class);
  }

  /**
   * Rarely used method to override the global injector. Use {@link #installModules(Module...)}
   * if you do not know that you need this method.
   *
   * @param globalInjector the global injector to set
   * @throws RuntimeException when the global injector is already set.
   */
  public static void setGlobalInjector(DiInjector globalInjector) {
    synchronized (injectorLock) {
      if (injector != null) {
        throw new RuntimeException(
                "An injector already exists, you are no longer allowed to install new modules."
                );
      }
      // Modules installed earlier are not applied to the given injector. Only its Guice injector
      // is kept.
      injector = globalInjector.getGuiceInjector();
    }
  }

  /**
   * Gets a new instance of a DiInjector.
   *
   * @param modules the modules for the injector
   * @return the injector that has been created
   */
  public static DiInjector createInjector(Module... modules) {
    // Independent of the global injector and of any modules passed to installModules.
    return Guice.createInjector(modules).getInstance(DiInjector.class);
  }

  /**
   * Double-checked locking. The outer check avoids the lock once the injector exists, and the
   * inner check stops two threads from each creating one.
   */
  static Injector getGuiceInjector() {
    if (DiCore.injector == null) {
      synchronized (injectorLock) {
        if (injector == null) {
          injector = Guice.createInjector(modules);
        }
        return injector;
      }
    }
    return injector;
  }

  /**
   * Resets the dependency injector to allow custom installation of modules of the dependency
   * injector.
   *
   * <p>Normally you should not use this function. It is only used for JUnit tests to reset
   * the injector.</p>
   *
   */
  public static void reset() {
    synchronized (injectorLock) {
      // Both are cleared together, so the next getGuiceInjector builds only from modules installed
      // after the reset.
      injector = null;
      modules.clear();
    }
  }

  /**
   * Gets the environment of the scope bound to the given scope annotation.
   * <p>
   * This is mainly to be used to customize the injection behavior.
   * </p>
   *
   * @param scopeAnnotation the annotation of the scope
   * @param scopeEnvironmentObject the scope object that provides a specific tenant
   *
   * @return the current scope environment.
   */
  public static DiScopeEnvironment getScopeEnvironment(Class<? extends Annotation> scopeAnnotation, Object scopeEnvironmentObject) {
    // Reads the field directly, so no injector is created here. It must already have been created
    // or set, or this throws NullPointerException.
    Scope scope = injector.getScopeBindings().get(scopeAnnotation);
    if (scope == null) {
      throw new IllegalArgumentException("No scope binded for annotation " + scopeAnnotation);
    }
    if (!(scope instanceof AbstractDiScope)) {
      throw new IllegalStateException("Binded scope is not an "+AbstractDiScope.class.getName());
    }
    return new DiScopeEnvironment((AbstractDiScope) scope, scopeEnvironmentObject);
  }
}
