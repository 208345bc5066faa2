/*
 * Immutable JSON view of a case document: its id, name, download URL and path.
 */
package ch.veltavan.ivy.workflow.rest.document;

import java.net.URI;

public record DocumentBean(long id, String name, URI url, String path) {}
