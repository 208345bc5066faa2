package ch.veltavan.ivy.webserver.internal.rest.resource.wf;

import static ch.veltavan.ivy.webserver.internal.rest.resource.wf.RestPathConstants.CASE_RESOURCE_SUB_PATH;
import static ch.veltavan.ivy.webserver.internal.rest.resource.wf.RestPathConstants.DOCUMENT_RESOURCE_SUB_PATH;

import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.document.IDocument;

import java.net.URI;

import javax.ws.rs.core.UriInfo;

class DocumentToDocumentBeanConverter
{
  private ICase caze;
  private IDocument document;

  public DocumentToDocumentBeanConverter(IDocument document, ICase caze)
  {
    this.document = document;
    this.caze = caze;
  }

  /**
   * The UriInfo supplies the request's base URI, so the URL uses the same scheme, host and port as
   * the incoming call.
   */
  DocumentBean convert(UriInfo uriInfo)
  {
    DocumentBean documentBean = new DocumentBean();
    documentBean.setId(document.getId());
    documentBean.setName(document.getName());
    documentBean.setPath(document.getPath().asString());

    URI uri = uriInfo.getBaseUriBuilder()
            .path(caze.getApplication().getName())
            .path(CASE_RESOURCE_SUB_PATH)
            .path(Long.toString(caze.getId()))
            .path(DOCUMENT_RESOURCE_SUB_PATH)
            .path(Long.toString(document.getId()))
            .build();
    documentBean.setUrl(uri);

    return documentBean;
  }
}
