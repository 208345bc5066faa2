/*
 * Turns a path string into a URI, as used by InstallContext.
 */
package ch.veltavan.ivy.market.installer;

import java.net.URI;

public interface UriResolver {

  URI resolve(String path);

}
