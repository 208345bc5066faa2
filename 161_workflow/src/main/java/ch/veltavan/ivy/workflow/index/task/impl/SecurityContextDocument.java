/*
 * Pairs a task document with its security context id so readFor can group by it.
 */
package ch.veltavan.ivy.workflow.index.task.impl;

import ch.veltavan.ivy.searchengine.client.IndexDocument;

record SecurityContextDocument(long securityContextId, IndexDocument indexDocument) {
}
