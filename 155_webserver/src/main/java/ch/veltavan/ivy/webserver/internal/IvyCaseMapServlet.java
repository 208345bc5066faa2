package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.ivy.casemap.runtime.service.restricted.CaseMapApplicationService;
import ch.veltavan.ivy.request.IProcessModelVersionRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.RequestException;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Handles the Case Map starting from a web browser request.
 * The remaining request path holds the Case Map UUID, optionally ending with .icm.
 * A side step is started instead if the parameters sideStepProcessId and businessCaseId are given.
 */
public class IvyCaseMapServlet extends AbstractProcessModelVersionServlet
{

  /**
   * @category INTERNAL
   */
  public IvyCaseMapServlet()
  {
    super(RequestKind.CASE_MAP);
  }

  /**
   * @param request
   * @throws RequestException
   * @category INTERNAL
   */
  @Override
  protected void handleProcessModelVersionRequest(IProcessModelVersionRequest request) throws RequestException
  {
    // The UUID is parsed first, so a side step request must also carry a valid Case Map UUID in
    // its path.
    UUID caseMapUuid = getCaseMapUuid(request);
    if (isSideStepStartRequest(request))
    {
      String sideStepProcessId = getSideStepProcessId(request);
      long businessCaseId = getBusinessCaseId(request);      
      CaseMapApplicationService.startSideStep(request.getApplication(), businessCaseId, sideStepProcessId);
    }
    else
    {
      CaseMapApplicationService.startCaseMap(request.getProcessModelVersion(), caseMapUuid, java.util.Collections.emptyMap());
    }
  }

  /**
   * @param request
   * @return true if the side step process parameter is present
   * @category INTERNAL
   */
  private boolean isSideStepStartRequest(IRequest request)
  {
    // Only checks that the parameter is present. A blank value still counts as a side step request
    // and is rejected later with 400.
    if (request.getFirstParameter("sideStepProcessId") != null)
    {
     return true; 
    }
    return false;
  }

  /**
   * @param request
   * @return the side step process id
   * @category INTERNAL
   */
  private String getSideStepProcessId(IRequest request) throws RequestException
  {
    String sideStepProcessId = request.getFirstParameter("sideStepProcessId");
    if (StringUtils.isBlank(sideStepProcessId))
    {
      throw RequestException.badRequest().withMessage("Side step process parameter 'sideStepProcessId' must be defined!").build();
    }
    return sideStepProcessId;
  }

  /**
   * @param request
   * @return the Case Map UUID from the request path
   * @throws RequestException
   * @category INTERNAL
   */
  private UUID getCaseMapUuid(IRequest request) throws RequestException
  {
    String path = request.getRequestPath();
    if (StringUtils.isBlank(path))
    {
      throw RequestException.badRequest().withMessage("No Case Map UUID found in request path").build();
    }
    try
    {
      // Only a trailing ".icm" is removed. Example: "3f2504e0-4f89-11d3-9a0c-0305e82c3301.icm"
      // parses to that UUID, and anything else that is not a UUID gives 400.
      path = StringUtils.removeEnd(path, ".icm");
      return UUID.fromString(path);
    }
    catch(Exception ex)
    {
      throw RequestException.badRequest().withMessage("Case Map UUID '" +  path + "' has wrong format!").withCause(ex).build();
    }
  }
  
  private long getBusinessCaseId(IRequest request) throws RequestException
  {
    String businessCaseIdParamValue = request.getFirstParameter("businessCaseId");
    if (businessCaseIdParamValue == null)
    {
      throw RequestException.badRequest().withMessage("Business case parameter 'businessCaseId' not set.").build();
    }
    // A non-numeric value throws NumberFormatException. It is an IllegalArgumentException, so the
    // base class maps it to 400.
    return Long.parseLong(businessCaseIdParamValue);
  }
}
