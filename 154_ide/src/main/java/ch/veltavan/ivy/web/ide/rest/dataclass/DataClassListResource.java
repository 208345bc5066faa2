/*
 * Lists the data classes of every process model version in every application visible to the
 * current security context, as one flat JSON array. Each version's classes are read from its
 * project's dataclasses folder and mapped with DataClassBean.of. Fields are filled only when the
 * withFields query parameter is true.
 */
package ch.veltavan.ivy.web.ide.rest.dataclass;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.security.ISecurityContext;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.stream.Stream;

import javax.annotation.security.PermitAll;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("web-ide/dataclasses")
@Tag(name = "web-ide")
@PermitAll
public class DataClassListResource 
{

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public List<DataClassBean> dataClasses(@QueryParam("withFields") boolean withFields) 
  {
    var securityContext = ISecurityContext.current();
    return IApplicationRepository.of(securityContext).all().stream()
            .flatMap(IApplication::getProcessModelVersions)
            .flatMap(pmv -> toDataClassBean(pmv, withFields)).toList();
  }

  private static Stream<DataClassBean> toDataClassBean(IProcessModelVersion pmv, Boolean withFields) 
  {
    // The lookup is limited to the project folder named dataclasses, which getDataModels receives
    // below.
    var dataClassSourceFolder = IProcessModelVersionInternal.of(pmv).getEclipseProject().getFolder("dataclasses");
    return IProjectDataClassManager.of(pmv.project()).getDataModels(dataClassSourceFolder).getModels().stream().map(d -> DataClassBean.of(d, pmv, withFields));
  }
}
