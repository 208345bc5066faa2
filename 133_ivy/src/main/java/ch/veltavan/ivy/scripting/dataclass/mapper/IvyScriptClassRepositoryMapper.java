/*
 * Looks up the project's data class manager and returns its IvyScript class repository, keeping no
 * state.
 */
package ch.veltavan.ivy.scripting.dataclass.mapper;

import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

public interface IvyScriptClassRepositoryMapper {

  static IIvyScriptClassRepository from(Project project) {
    return IProjectDataClassManager.of(project).getIvyScriptClassRepository();
  }

}
