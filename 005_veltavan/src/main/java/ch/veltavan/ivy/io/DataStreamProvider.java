/*
 * Single-method source of a DataStream, so it can be given as a lambda or method reference.
 */
package ch.veltavan.ivy.io;

import ch.veltavan.api.PublicAPI;

@PublicAPI
@FunctionalInterface
public interface DataStreamProvider {

  @PublicAPI
  DataStream dataStream();
}
