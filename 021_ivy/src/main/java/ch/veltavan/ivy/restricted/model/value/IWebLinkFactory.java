/*
 * Builds WebLink values from root-relative URIs; the static create method delegates to the
 * injected factory.
 */
package ch.veltavan.ivy.restricted.model.value;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.model.value.WebLink;

import java.net.URI;

/**
 * Factory for {@link WebLink} instances, obtained through dependency injection.
 *
 */
public interface IWebLinkFactory
{
  WebLink createFromRootRelative(URI rootRelative);

  /**
   * Looks up the factory in the global injector on every call, so that injector's binding decides
   * the result.
   */
  static WebLink create(URI rootRelative)
  {
    return DiCore.getGlobalInjector()
        .getInstance(IWebLinkFactory.class)
        .createFromRootRelative(rootRelative);
  }
}
