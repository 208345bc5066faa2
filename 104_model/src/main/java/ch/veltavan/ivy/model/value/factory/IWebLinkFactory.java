package ch.veltavan.ivy.model.value.factory;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.model.value.WebLink;

import java.net.URI;

/**
 * Static web link factory interface.
 *
 */
public interface IWebLinkFactory
{

  /**
   * Creates a new {@link WebLink} object. The specified URI should be relative to the web context (of the
   * application of the session to which the link belongs).
   *
   * @param rootRelativeUri the root-relative URI (the base is one slash sign /)
   * @return the link
   */
  WebLink createFromRootRelative(URI rootRelativeUri);

  /**
   * Creates a new {@link WebLink} object by using the {@link IWebLinkFactory} instance of the global
   * injector.
   *
   * @param rootRelativeUri the root-relative URI (the base is one slash sign /)
   * @return the link
   */
  @SuppressWarnings("javadoc")
  public static WebLink create(URI rootRelativeUri)
  {
    // The implementation is looked up from the global injector on every call. Pass a root-relative
    // URI such as "/app/page", not an absolute one.
    return DiCore.getGlobalInjector().getInstance(IWebLinkFactory.class).createFromRootRelative(rootRelativeUri);
  }
}
