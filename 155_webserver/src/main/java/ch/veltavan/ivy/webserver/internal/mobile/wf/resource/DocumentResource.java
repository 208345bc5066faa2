/*
 * REST endpoints under workflow/case/{caseId}/document that download, delete and upload the
 * documents of one case. Every method first resolves the case through WorkflowService.findCase,
 * which answers 404 for an unknown case and 403 when the current user is not involved. Only after
 * that does a method touch the document. Delete and upload answer with a MessageBean wrapping a
 * DocumentBean built from the request's UriInfo.
 */
package ch.veltavan.ivy.webserver.internal.mobile.wf.resource;

import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.ivy.webserver.internal.mobile.wf.acl.DocumentToDocumentBeanConverter;
import ch.veltavan.ivy.webserver.internal.mobile.wf.model.DocumentBean;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.document.IDocument;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;

import javax.inject.Inject;
import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;

@Path("workflow/case/{caseId}/document")
@Tag(name = "mobile")
public class DocumentResource
{
  @Inject
  private DiInjector injector;
  
  @GET
  @Path("{documentId}")
  @Produces({
    MediaType.APPLICATION_OCTET_STREAM
  })
  public Response getContent(@PathParam("caseId")
  long caseId, @PathParam("documentId")
  long documentId, @Context
  ServletContext servletContext) throws Exception
  {
    // Resolving the case first means a caller without access gets 403 and cannot learn whether a
    // document id exists.
    ICase caze = getCaseAndVerifyPermissions(caseId);
    IDocument document = caze.documents().get(documentId);

    if(document == null)
    {
      throw new NotFoundException("The document with the identifier '" + documentId
              + "' does not exist.");
    }

    File javaFile = document.read().asJavaFile();
    // The servlet container picks the MIME type from the document name's extension. An unknown
    // extension yields null, which falls back to application/octet-stream.
    String contentType = servletContext.getMimeType(document.getName());

    if(contentType == null)
    {
      contentType = MediaType.APPLICATION_OCTET_STREAM;
    }
    // The attachment disposition tells clients to save the file under the document's own name
    // rather than display it inline.
    return Response.ok(javaFile, contentType)
            .header("Content-Disposition", "attachment; filename=\"" + document.getName() + "\"")
            .build();
  }
  
  @DELETE
  @Path("{documentId}")
  @Produces("application/json")
  public MessageBean delete(@PathParam("caseId") long caseId, @PathParam("documentId") long documentId) throws Exception
  {
    ICase caze = getCaseAndVerifyPermissions(caseId);
    IDocument document = caze.documents().get(documentId);

    if(document == null)
    {
      throw new NotFoundException("The document with the identifier '" + documentId
              + "' does not exist.");
    }
    String name = document.getName();
    String message = "Document '" + name + "' successfully deleted";
    // The bean is built from the document before deletion, since the converter needs the
    // document's data and links.
    MessageBean response = createSuccessResponse(caze, document, message);
    // the response is built while the document still exists
    caze.documents().delete(documentId);
    return response;
  }
  
  @POST
  @Consumes(MediaType.MULTIPART_FORM_DATA)
  @Produces(MediaType.APPLICATION_JSON)
  public MessageBean add(@PathParam("caseId") long caseId, @FormDataParam("file") InputStream uploadedInputStream,
          @FormDataParam("file") FormDataContentDisposition fileDetail)
  {
    ICase caze = getCaseAndVerifyPermissions(caseId);
    // The uploaded file's name becomes the document path inside the case.
    String fileName = fileDetail.getFileName();

    ch.veltavan.ivy.workflow.document.Path path = new ch.veltavan.ivy.workflow.document.Path(fileName);
    // An existing document at the same path is reused, so uploading a file with a name already
    // present replaces its content instead of adding a second entry.
    IDocument document = caze.documents().get(path);

    if(document == null)
    {
      document = caze.documents().add(path);
    }
    // Content is written only after the document is known to exist, whether it was found or just
    // added.
    document.write().withContentFrom(uploadedInputStream);
    String message = "Document '" + document.getName() + "' successfully uploaded";
    return createSuccessResponse(caze, document, message);
  }

  /**
   * Injected per request by JAX-RS. createSuccessResponse uses it so that the document links in
   * the response refer to the current request's base URI.
   */
  @Context
  private UriInfo uriInfo;
  
  /**
   * The permission check lives entirely in WorkflowService.findCase. This method only fetches that
   * service from the injector on each call and returns the case it finds.
   */
  private ICase getCaseAndVerifyPermissions(long caseId)
  {
    WorkflowService workflowService = injector.getInstance(WorkflowService.class);
    return workflowService.findCase(caseId);
  }
  
  private MessageBean createSuccessResponse(ICase caze, IDocument document, String message)
  {
    DocumentBean documentBean = new DocumentToDocumentBeanConverter(document, caze).convert(uriInfo);
    // The status code is always HTTP_OK (200) here, because failures leave through the exceptions
    // thrown earlier rather than through a MessageBean.
    return new MessageBean(message, HttpURLConnection.HTTP_OK, documentBean);
  }
  
  /**
   * Response body for delete and add, produced as JSON through its getters: a human-readable
   * message, a status code and the affected document.
   */
  private static class MessageBean
  {
    private final String message;
    private final int statusCode;
    private final DocumentBean document;
    
    public MessageBean(String message, int statusCode, DocumentBean documentBean)
    {
      this.message = message;
      this.statusCode = statusCode;
      this.document = documentBean;
    }
    
    public String getMessage()
    {
      return message;
    }
    
    public int getStatusCode()
    {
      return statusCode;
    }
    
    public DocumentBean getDocument()
    {
      return document;
    }
  }
}
