/*
 * Builds the REST representation of one case document. It copies the id, name and path, and
 * derives the document's URL below the request's base URI.
 */
package ch.veltavan.ivy.webserver.internal.mobile.wf.acl;

import static ch.veltavan.ivy.webserver.internal.mobile.wf.RestPathConstants.CASE_RESOURCE_SUB_PATH;
import static ch.veltavan.ivy.webserver.internal.mobile.wf.RestPathConstants.DOCUMENT_RESOURCE_SUB_PATH;

import ch.veltavan.ivy.webserver.internal.mobile.wf.model.DocumentBean;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.document.IDocument;

import java.net.URI;

import javax.ws.rs.core.UriInfo;

public class DocumentToDocumentBeanConverter
{
  private ICase caze;
  private IDocument document;

  public DocumentToDocumentBeanConverter(IDocument document, ICase caze)
  {
    this.document = document;
    this.caze = caze;
  }

  public DocumentBean convert(UriInfo uriInfo)
  {
    DocumentBean documentBean = new DocumentBean();
    documentBean.setId(document.getId());
    documentBean.setName(document.getName());
    documentBean.setPath(document.getPath().asString());

    // Example: with case 12 and document 34, the URL is the base URI followed by
    // "workflow/case/12/document/34". UriBuilder.path inserts the slashes between segments.
    URI uri = uriInfo.getBaseUriBuilder()
            .path(CASE_RESOURCE_SUB_PATH)
            .path(Long.toString(caze.getId()))
            .path(DOCUMENT_RESOURCE_SUB_PATH)
            .path(Long.toString(document.getId()))
            .build();
    documentBean.setUrl(uri);

    return documentBean;
  }

}
