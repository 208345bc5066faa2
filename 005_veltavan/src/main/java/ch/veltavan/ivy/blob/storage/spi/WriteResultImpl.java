/*
 * Package-private immutable WriteResult that carries only the size of a write, as a long.
 */
package ch.veltavan.ivy.blob.storage.spi;

record WriteResultImpl(long size) implements WriteResult {

}
