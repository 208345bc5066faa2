/*
 * Singleton, obtained through DI, that creates or stops an application's web-application class
 * loader through the injected provider. Each call runs the provider work on another thread with
 * runAsync and then blocks on join until it finishes. Any exception reaches the caller wrapped in
 * a CompletionException.
 */
package ch.veltavan.ivy.application.app.web;

import ch.veltavan.di.DI;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.classloader.IvyWebAppClassLoaderProvider;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.concurrent.CompletableFuture;

@Singleton
public class WebAppContextManager
{
  /**
   * The key holding the name of the Ivy application.
   */
  public static final String IVY_APP_NAME_KEY = "ch.veltavan.ivy.application.app.Application.Name";

  /**
   * The key holding the version of the Ivy application.
   */
  public static final String IVY_APP_VERSION_KEY = "ch.veltavan.ivy.application.app.Application.Version";

  private final IvyWebAppClassLoaderProvider webappClassLoaderProvider;

  @Inject
  public WebAppContextManager(IvyWebAppClassLoaderProvider webappClassLoaderProvider)
  {
    this.webappClassLoaderProvider = webappClassLoaderProvider;
  }

  public void ensure(Application app)
  {
    CompletableFuture.runAsync(() -> {
      webappClassLoaderProvider.get(app);
    }).join();
  }

  public void stop(Application app)
  {
    CompletableFuture.runAsync(() -> {
      webappClassLoaderProvider.stop(app);
    }).join();
  }

  public static WebAppContextManager instance()
  {
    return DI.get(WebAppContextManager.class);
  }
}
