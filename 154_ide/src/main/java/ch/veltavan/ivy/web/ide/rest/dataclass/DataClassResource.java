/*
 * Creates and deletes data classes through the web IDE REST API. Creation first checks the name,
 * then finds the target process model version from a project identifier or a project directory,
 * saves a new class, builds it and returns its bean. Deletion looks the class up by identifier,
 * cleans its generated Java sources, deletes its storage and returns the identifier it was given.
 */
package ch.veltavan.ivy.web.ide.rest.dataclass;

import static io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED;

import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.restricted.codegen.DataClassSourceGenerator;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.web.ide.builder.IvyDataClassBuilder;
import ch.veltavan.ivy.web.ide.project.ProjectService;
import ch.veltavan.ivy.web.ide.rest.project.ProjectIdentifier;
import ch.veltavan.ivy.web.ide.validator.ArtifactValidator;

import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Optional;

import javax.annotation.security.PermitAll;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.eclipse.core.runtime.CoreException;

@Path("web-ide/dataclass")
@Tag(name = "web-ide")
@PermitAll
public class DataClassResource 
{
    /**
     * Request body for creation. project and projectDir are alternatives: when project is set it
     * wins and projectDir is ignored.
     */
    public record DataClassInit(
        @Schema(requiredMode = REQUIRED)
        String name,
        ProjectIdentifier project,
        String projectDir) implements ArtifactValidator 
    {
      
        @Override
        public void validateAndThrow()
        {
          // Checks name against the strict Java class name format before any class is created.
          validateAndThrow(CommonFormats.JAVA_CLASSNAME_STRICT, name);
        }
    }

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public DataClassBean createDataClass(DataClassInit init) 
    {
        init.validateAndThrow();
        // When project is null, the version is searched by projectDir. An empty search result
        // makes orElseThrow throw NoSuchElementException.
        var pmv = Optional.ofNullable(init.project()).map(ProjectIdentifier::toPmv).orElseGet(() -> ProjectService.findPmvFromPath(ISecurityContext.current(), init.projectDir()).orElseThrow());
        var dataClass = IProjectDataClassManager.of(pmv.project()).createDataClass(init.name());
        dataClass.save();
        IvyDataClassBuilder.build(dataClass, pmv);
        // The two-argument factory is used, so the returned bean has an empty field list.
        return DataClassBean.of(dataClass, pmv);
    }

    @DELETE
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public DataClassIdentifier deleteDataClass(DataClassIdentifier dataClassIdentifier) throws CoreException 
    {
      var pmv = dataClassIdentifier.project().toPmv();
      // A null result from getDataClass is turned into a NoSuchElementException here, before any
      // cleanup runs.
      var dataClass = Optional.ofNullable(IProjectDataClassManager.of(pmv.project()).getDataClass(dataClassIdentifier.name())).orElseThrow();
      // clean up generated java classes
      var sourceGenerator = DataClassSourceGenerator.of(dataClass);
      // Generated sources are cleaned while the class's storage still exists; the storage is
      // deleted only on the next line.
      sourceGenerator.clean();
      dataClass.getStorage().delete(true);
      return dataClassIdentifier;
    }
}
