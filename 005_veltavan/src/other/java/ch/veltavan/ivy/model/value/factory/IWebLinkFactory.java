/*
 * Builds WebLinks from root-relative URIs; create looks up the implementation from the global
 * injector on every call.
 */
package ch.veltavan.ivy.model.value.factory;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.model.value.WebLink;

import java.net.URI;

public interface IWebLinkFactory {

  WebLink createFromRootRelative(URI uri);

  static WebLink create(URI rootRelativeUri) {
    return DiCore.getGlobalInjector().getInstance(IWebLinkFactory.class).createFromRootRelative(rootRelativeUri);
  }
}
