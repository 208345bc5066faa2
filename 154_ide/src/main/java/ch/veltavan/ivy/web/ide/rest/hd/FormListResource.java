/*
 * Lists every user dialog whose view technology is Form, across each process model version of each
 * application visible to the current security context. One dialog manager is fetched per request
 * and handed to each version. Each version then contributes a stream of HdBean values, and these
 * streams are flattened into one list.
 */
package ch.veltavan.ivy.web.ide.rest.hd;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialogManager;
import ch.veltavan.ivy.security.ISecurityContext;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.stream.Stream;

import javax.annotation.security.PermitAll;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("web-ide/forms")
@Tag(name = "web-ide")
@PermitAll
public class FormListResource
{

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public List<HdBean> forms()
  {
    var securityContext = ISecurityContext.current();
    var hdManager = IUserDialogManager.instance();
    return IApplicationRepository.of(securityContext).all().stream()
       .flatMap(IApplication::getProcessModelVersions)
       .flatMap(pmv -> toFormBean(pmv, hdManager))
       .toList();
  }

  private static Stream<HdBean> toFormBean(IProcessModelVersion pmv, IUserDialogManager hdManager)
  {
    IProjectUserDialogManager projectDataModelFor = hdManager.getProjectDataModelFor(pmv);
    return projectDataModelFor
       .getUserDialogs().stream()
       .filter(hd -> "Form".equals(hd.getViewTechnologyId()))
       .map(hd -> HdBean.of(hd, pmv));
  }
}
