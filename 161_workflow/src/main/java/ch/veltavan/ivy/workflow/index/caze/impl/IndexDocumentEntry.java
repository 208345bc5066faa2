package ch.veltavan.ivy.workflow.index.caze.impl;

import ch.veltavan.ivy.searchengine.client.IndexDocument;

/**
 * An entry with a matching {@link ch.veltavan.ivy.security.ISecurityContext} id and an {@link IndexDocument}
 */
record IndexDocumentEntry(long securityContextId, IndexDocument indexDocument) {
}
