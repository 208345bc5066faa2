/*
 * Immutable case data: id, name, description and attached documents.
 */
package ch.veltavan.ivy.workflow.rest.caze;

import ch.veltavan.ivy.workflow.rest.document.DocumentBean;

import java.util.List;

public record CaseBean(long id, String name, String description, List<DocumentBean> documents) {}
