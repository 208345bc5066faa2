/*
 * Turns the process wizard's NewProcessState into a ProcessCreator.Builder. Both public entry
 * points create the builder from a target project and the process name, then call addCommon to set
 * namespace, kind and data class. Only builderFor adds an in/out mapping, which it resolves
 * through the project's script class repository.
 */
package ch.veltavan.ivy.designer.project.ui.wizard.process;

import ch.veltavan.ivy.persistence.filesystem.ProjectMapper;
import ch.veltavan.ivy.process.rdm.resource.ProcessCreator;
import ch.veltavan.ivy.process.rdm.resource.ProcessCreatorUtil;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import org.eclipse.core.resources.IProject;

public class NewProcessBuilder
{
  /**
   * The target is mapped from the Eclipse IProject with ProjectMapper instead of being read from
   * creationData.project, and no mapping is ever added on this path.
   */
  public static ProcessCreator.Builder builderForNewProject(IProject newProject, final NewProcessState creationData)
  {
    var builder = ProcessCreator.create(ProjectMapper.from(newProject), creationData.processName);
    addCommon(builder, creationData);
    return builder;
  }

  public static ProcessCreator.Builder builderFor(NewProcessState creationData)
  {
    var builder = ProcessCreator.create(creationData.project.project(), creationData.processName);
    addCommon(builder, creationData);

    // The mapping is optional. With no model, the builder carries only the common settings.
    if (creationData.inOutMappingModel != null)
    {
      IIvyScriptClassRepository scriptRepo = IProjectDataClassManager.of(creationData.project.project()).getIvyScriptEngine().getClassRepository();
      ProcessCreatorUtil.addMapping(builder, creationData.inOutMappingModel, scriptRepo);
    }

    return builder;
  }

  /**
   * Both entry points share this, so a new setting added here applies to new and existing projects
   * alike.
   */
  private static void addCommon(ProcessCreator.Builder creatorBuilder, final NewProcessState creationData)
  {
    creatorBuilder.namespace(creationData.parentPath)
        .kind(creationData.processKind)
        .dataClassName(creationData.processDataClass);
  }

}
