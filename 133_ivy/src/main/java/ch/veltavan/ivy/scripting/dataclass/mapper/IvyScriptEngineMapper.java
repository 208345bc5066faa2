/*
 * Looks up the project's data class manager and returns its IvyScript engine, keeping no state.
 */
package ch.veltavan.ivy.scripting.dataclass.mapper;

import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

public interface IvyScriptEngineMapper {

  static IIvyScriptEngine from(Project project) {
    return IProjectDataClassManager.of(project).getIvyScriptEngine();
  }

}
