/*
 * Exposes the web-app class loader of one application by asking the provider on every call instead
 * of keeping a loader. isMyClassLoader compares the application the provider maps a loader to with
 * this holder's application, yielding false when the provider maps none. isCurrent is true only
 * when the given loader is the same instance the provider returns at that moment.
 */
package ch.veltavan.ivy.java.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.restricted.loader.IvyWebAppClassLoaderProvider;
import ch.veltavan.ivy.scripting.IIvyScriptChangeableClassLoaderHolder;

public final class WebAppClassLoaderHolder implements IIvyScriptChangeableClassLoaderHolder {

  private final IApplication application;
  private final IvyWebAppClassLoaderProvider webAppClassLoaderProvider;
  
  public WebAppClassLoaderHolder(IApplication application,
      IvyWebAppClassLoaderProvider webAppClassLoaderProvider) {
    this.application = application;
    this.webAppClassLoaderProvider = webAppClassLoaderProvider;
  }
  
  @Override
  public ClassLoader getClassLoader() throws IllegalStateException {
    return webAppClassLoaderProvider.get(this.application);
  }

  @Override
  public boolean isMyClassLoader(ClassLoader classLoader) {
    return webAppClassLoaderProvider.getApplicationOf(classLoader)
            .map(app -> app.equals(this.application))
            .orElse(false);
  }

  @Override
  public String getName() {
    return "WebApp "+this.application.getName();
  }

  @Override
  public boolean isCurrent(ClassLoader cl) {
    if (cl == getClassLoader()) {
      return true;
    }
    return false;
  }

}
