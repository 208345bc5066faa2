/*
 * Callback giving import providers their project and a change-notification hook.
 */
package ch.veltavan.ivy.scripting.dataclass.restricted.imprt;

import ch.veltavan.ivy.project.model.Project;

public interface IProjectIvyScriptImporter {

  Project project();

  void importsChanged();

}
