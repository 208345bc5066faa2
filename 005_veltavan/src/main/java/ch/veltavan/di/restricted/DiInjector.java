package ch.veltavan.di.restricted;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Names;

import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.inject.Singleton;

import java.lang.annotation.Annotation;

/**
 * The default injector for casting parameters into the injector
 * <p>
 * Use {@link DiCore#getGlobalInjector()} to get the global injector used in the whole application.
 * </p>
 *
 */
@Singleton
public class DiInjector {

  /**
   * Every lookup delegates to the Guice injector this wrapper was built with.
   */
  private final Injector injector;

  /**
   * Guice passes in the injector that is creating this object, so each injector gets a wrapper
   * around itself.
   */
  @Inject
  public DiInjector(Injector injector) {
    this.injector = injector;
  }

  /**
   * Gets an instance within the current scope context.
   *
   * @param <T>          the type to instantiate
   * @param type the type
   *
   * @return the instance
   */
  public <T> T getInstance(Class<T> type) {
    return injector.getInstance(type);
  }

  /**
   * performs member injection on an instance.
   *
   * @param object the object that needs to be injected with dependencies
   *
   */
  public void injectMembers(Object object) {
    injector.injectMembers(object);
  }

  /**
   * Gets an instance within the current scope context.
   *
   * @param <T>          the type
   * @param type the type
   * @param name         the name of the object in traditional javax.inject.Named approach
   * @return the instance
   */
  public <T> T getInstance(Class<T> type, String name) {
    // Names.named builds the same annotation as @Named(name), so this matches bindings declared
    // with that name.
    Key<T> key = Key.get(type, Names.named(name));
    return injector.getInstance(key);
  }

  /**
   * Gets an instance within the current scope context.
   *
   * @param <T>          the type
   * @param type the type
   * @param name         the name of the object
   * @return the instance
   */
  public <T> T getInstance(Class<T> type, Named name) {
    Key<T> key = Key.get(type, name);
    return injector.getInstance(key);
  }

  /**
   * Gets an instance within the current scope context.
   *
   * @param <T>          the type
   * @param type the type
   * @param name         the binding annotation type of the object
   * @return the instance
   */
  public <T> T getInstance(Class<T> type, Class<? extends Annotation> name) {
    Key<T> key = Key.get(type, name);
    return injector.getInstance(key);
  }

  /**
   * Package-private so that setGlobalInjector can take over the underlying Guice injector.
   */
  Injector getGuiceInjector() {
    return injector;
  }

}
