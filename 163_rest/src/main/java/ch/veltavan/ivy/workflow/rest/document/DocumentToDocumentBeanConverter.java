/*
 * Turns a case document into a DocumentBean, building its URL from the request base URI plus the
 * path DocumentResource serves; for example, case 5 and document 12 give
 * base/workflow/case/5/document/12.
 */
package ch.veltavan.ivy.workflow.rest.document;

import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.document.IDocument;

import java.net.URI;

import javax.ws.rs.core.UriInfo;

public class DocumentToDocumentBeanConverter
{
  private final ICase caze;
  private final IDocument document;

  public DocumentToDocumentBeanConverter(IDocument document, ICase caze)
  {
    this.document = document;
    this.caze = caze;
  }

  public DocumentBean convert(UriInfo uriInfo)
  {
    URI uri = uriInfo.getBaseUriBuilder()
            .path(DocumentResource.PATH)
            .path(Long.toString(caze.getId()))
            .path(DocumentResource.SUBPATH)
            .path(Long.toString(document.getId()))
            .build();

    return new DocumentBean(document.getId(), document.getName(), uri, document.getPath().asString());
  }
}
