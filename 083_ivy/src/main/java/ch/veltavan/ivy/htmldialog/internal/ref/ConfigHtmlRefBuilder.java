/*
 * Supplies the context path and server URI from the application configuration manager taken from
 * the global injector. Both values are computed on first use and cached in fields that start out
 * null, so later calls reuse them. The context name is read as system and prefixed with "/".
 */
package ch.veltavan.ivy.htmldialog.internal.ref;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.request.IProcessModelVersionRequest;
import ch.veltavan.ivy.request.RequestUriFactory;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.log.Logger;

import java.net.URI;
import java.util.concurrent.Callable;

public class ConfigHtmlRefBuilder extends AbstractHtmlRefBuilder {

  private String internalContext;
  private URI internalServerUri;

  public ConfigHtmlRefBuilder(IProcessModelVersionRequest request,
          IIvyProject project, Logger runtimeLogger) {
    super(request, project, runtimeLogger);
  }

  @Override
  protected String getContextPath() {
    if (internalContext == null) {
      // Checked exceptions thrown during the system call reach callers as RuntimeException via
      // asSystem.
      internalContext = asSystem(() -> "/" + RequestUriFactory.getIvyContextName(getAppConfigManager()));
    }
    return internalContext;
  }

  @Override
  protected URI getAbsoluteServerUri() {
    if (internalServerUri == null) {
      internalServerUri = RequestUriFactory.createExternalServerUri(getAppConfigManager());
    }
    return internalServerUri;
  }

  private IApplicationConfigurationManager getAppConfigManager() {
    return DiCore.getGlobalInjector().getInstance(IApplicationConfigurationManager.class);
  }

  /**
   * Converts any exception from executeAsSystem into an unchecked RuntimeException that keeps the
   * original as its cause.
   */
  private static <T> T asSystem(Callable<T> callable) {
    try {
      return DiCore.getGlobalInjector().getInstance(ISecurityManager.class).executeAsSystem(callable);
    } catch (Exception ex) {
      throw new RuntimeException("System execution failed", ex);
    }
  }
}
