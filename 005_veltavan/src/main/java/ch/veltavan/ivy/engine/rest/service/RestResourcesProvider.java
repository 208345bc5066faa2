package ch.veltavan.ivy.engine.rest.service;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Extension point that contributes REST resource classes per context; each default is empty, so a
 * provider overrides only the contexts it serves.
 */
public interface RestResourcesProvider {

  /**
   * All classes denoted as web services.
   * @param ctx the engine context that asks for the classes
   * @return never null
   */
  default Set<Class<?>> securityContext(Context ctx) {
    return Set.of();
  }

  /**
   * All classes denoted as application services.
   * @return never null
   */
  default Set<Class<?>> appContext() {
    return Set.of();
  }

  /**
   * All classes denoted as designer services.
   * @return never null
   */
  default Set<Class<?>> designerContext() {
    return Set.of();
  }

  /**
   * Merged into a set: a class given by several providers appears once, and order is not kept.
   */
  public static Set<Class<?>> allForSecurityContext(Context ctx) {
    return stream()
            .flatMap(p -> p.securityContext(ctx).stream())
            .collect(Collectors.toSet());
  }

  public static Set<Class<?>> allForAppContext() {
    return stream()
            .flatMap(p -> p.appContext().stream())
            .collect(Collectors.toSet());
  }

  public static Set<Class<?>> allForDesignerContext() {
    return stream()
            .flatMap(p -> p.designerContext().stream())
            .collect(Collectors.toSet());
  }

  /**
   * Queries the extension manager on every call; nothing is cached.
   */
  private static Stream<RestResourcesProvider> stream() {
    return IIvyExtensionPointManager.instance().getExtensions(RestResourcesProvider.class).stream();
  }
}
