/*
 * Supplies a blob query executor from the repository of the security context captured at
 * construction, and fails when there was none.
 */
package ch.veltavan.ivy.blob.storage.core.impl;

import ch.veltavan.ivy.security.ISecurityContext;

public class BlobQueryExecutorProvider {

  /**
   * Read once when the provider is created, so if it is null here, every later get call throws.
   */
  private final ISecurityContext securityContext = ISecurityContext.current();

  public BlobQueryExecutor get() {
    if (securityContext == null) {
      throw new RuntimeException("Blob query can only be executed in ivy context.");
    }
    return BlobRepository.of(securityContext).queryExecutor();
  }
}
