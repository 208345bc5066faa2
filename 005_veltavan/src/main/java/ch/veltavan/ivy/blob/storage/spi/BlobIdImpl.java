/*
 * Immutable BlobId value that holds a blob's path together with its legacy path.
 */
package ch.veltavan.ivy.blob.storage.spi;

public record BlobIdImpl(String path, String legacyPath) implements BlobId {}
