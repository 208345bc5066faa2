package ch.veltavan.ivy.webserver.internal.rest.resource.wf;

import static ch.veltavan.ivy.webserver.internal.rest.resource.wf.RestPathConstants.DOCUMENT_RESOURCE_FORM_DATA_PARAM;

import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.document.IDocument;

import java.io.File;
import java.io.InputStream;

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

/**
 * Documents of one case. Every method first resolves the case through getCaseAndVerifyPermissions,
 * and a failure there aborts the request before any document is touched.
 */
@Path("{applicationName}/workflow/case/{caseId}/document")
public class Document
{
  /**
   * The injector is used to fetch WorkflowService on each call rather than holding an instance.
   */
  @Inject
  private DiInjector injector;

  /**
   * Needed to build absolute document URLs in success responses.
   */
  @Context
  private UriInfo uriInfo;

  /**
   * Retrieves the content of the document with the given ID.
   * 
   * @param caseId the case ID where the document is located in
   * @param documentId the ID of the to-be-retrieved document
   * @param servletContext the servlet context is needed to calculate the MIME-Type of the file to send
   *          to the client
   * @return the received document file
   * @throws Exception is thrown if the actual retrieving of the document failed
   * @throws WebApplicationException is thrown to e.g. show the user a 403 or 404 web page
   */
  @GET
  @Path("{documentId}")
  @Produces(MediaType.APPLICATION_OCTET_STREAM)
  public Response getContent(@PathParam(value = "caseId") long caseId, @PathParam(value = "documentId") long documentId,
          @Context ServletContext servletContext) throws Exception
  {
    // verify user permissions and get the required case from business layer
    ICase caze = getCaseAndVerifyPermissions(caseId);

    // check if there is a document with the given ID
    IDocument document = caze.documents().get(documentId);
    // An unknown id in an existing case ends as 404 with this message.
    if (document == null)
    {
      throw new NotFoundException("The document with the identifier '" + documentId + "' does not exist.");
    }

    // get the java file object from the retrieved document
    File javaFile = document.read().asJavaFile();

    // The servlet container guesses the type from the file name's extension and returns null for
    // unknown ones.
    String contentType = servletContext.getMimeType(document.getName());
    if (contentType == null)
    {
      contentType = MediaType.APPLICATION_OCTET_STREAM;
    }

    // create response to send the file to the client
    return Response.ok(javaFile, contentType)
            .header("Content-Disposition", "attachment; filename=\"" + document.getName() + "\"")
            .build();
  }

  /**
   * Deletes the document with the given ID and sends some info about the deleted document back to the client.
   * 
   * @param caseId the case ID where the document is located in
   * @param documentId the ID of the to-be-deleted document
   * @return the success message box (ajax)
   * @throws Exception is thrown to e.g. show the user a 403 or 404 web page
   */
  @DELETE
  @Path("{documentId}")
  @Produces(MediaType.APPLICATION_JSON)
  public Response delete(@PathParam(value = "caseId") long caseId, @PathParam(value = "documentId") long documentId)
          throws Exception
  {
    // verify user permissions and get the required case from business layer
    ICase caze = getCaseAndVerifyPermissions(caseId);

    // get the to-be-deleted document
    IDocument document = caze.documents().get(documentId);
    // The document is read before deleting so its name and id can still fill the message and bean.
    if (document == null)
    {
      throw new NotFoundException("The document with the identifier '" + documentId + "' does not exist.");
    }

    // delete the document from the business layer
    caze.documents().delete(documentId);

    // create the success message
    String message = "Document '" + document.getName() + "' successfully deleted";
    // The returned bean's URL points to the deleted document, so following it would hit the 404
    // branch above.
    return createSuccessResponse(caze, document, message);
  }

  /**
   * Adds a document file to the case.
   * 
   * @param caseId the case ID where the document should be stored
   * @param uploadedInputStream the document's file input stream
   * @param fileDetail the document's file form data
   * @return the success message box (ajax) in JSON format
   * @throws Exception is thrown to e.g. show the user a 403 or 404 web page
   */
  @POST
  @Consumes(MediaType.MULTIPART_FORM_DATA)
  @Produces(MediaType.APPLICATION_JSON)
  public Response add(@PathParam(value = "caseId") long caseId, @FormDataParam(value = DOCUMENT_RESOURCE_FORM_DATA_PARAM) InputStream uploadedInputStream,
          @FormDataParam(value = DOCUMENT_RESOURCE_FORM_DATA_PARAM) FormDataContentDisposition fileDetail)
          throws Exception
  {
    // verify user permissions and get the required case from business layer
    ICase caze = getCaseAndVerifyPermissions(caseId);

    // the document's filename
    String fileName = fileDetail.getFileName();

    // build the document's path
    ch.veltavan.ivy.workflow.document.Path path = new ch.veltavan.ivy.workflow.document.Path(fileName);

    // check if the document already exists or not
    IDocument document = caze.documents().get(path);

    // The path comes only from the client's file name. Uploading the same name again overwrites
    // that document's content instead of adding a second one.
    if (document == null) // create a new document
    {
      document = caze.documents().add(path);
    }

    // pump/write the document's file
    document.write().withContentFrom(uploadedInputStream);

    // create the success message
    String message = "Document '" + document.getName() + "' successfully uploaded";
    return createSuccessResponse(caze, document, message);
  }

  /**
   * Gets the case from the business layer and check if the current user is allowed to see the case or not
   * (permissions).
   * 
   * @param caseId the ID of the required case
   * @return the required case
   * @throws Exception is thrown to e.g. show the user a 403 or 404 web page
   */
  private ICase getCaseAndVerifyPermissions(long caseId) throws Exception
  {
    // Returns the WorkflowService instance.
    WorkflowService workflowService = injector.getInstance(WorkflowService.class);
    // Existence and permission checks are left to findCase; this method adds none of its own.
    return workflowService.findCase(caseId);
  }

  /**
   * Create a success message based on the given information in JSON format.
   * 
   * @param caze the case where the document is located in
   * @param document the document
   * @param message the message that will be shown to the client
   * @return the success response
   */
  private Response createSuccessResponse(ICase caze, IDocument document, String message)
  {
    // create bean document including the URL to access the document
    DocumentBean documentBean = new DocumentToDocumentBeanConverter(document, caze).convert(uriInfo);

    // create the message including a success status code and the document's info
    MessageBean messageBean = new MessageBean(message, Response.Status.OK.getStatusCode(), documentBean);

    // create the response to send to the client
    return Response.ok(messageBean).build();
  }

  /**
   * This bean stores some information that is necessary for the web browser client to know.
   */
  private class MessageBean
  {
    /**
     * Serialized through the getters as message, statusCode and document. Every current use passes
     * 200.
     */
    private String message;
    private int statusCode;
    private DocumentBean document;

    public MessageBean(String message, int statusCode, DocumentBean documentBean)
    {
      this.message = message;
      this.statusCode = statusCode;
      this.document = documentBean;
    }

    public String getMessage()
    {
      return this.message;
    }

    public int getStatusCode()
    {
      return this.statusCode;
    }

    public DocumentBean getDocument()
    {
      return this.document;
    }
  }
}
