/*
 * Opens a Java class in the editor when an inscription action of kind "openProgram" is triggered.
 * The selection's project is mapped to an Eclipse project, and the action payload is used as the
 * class name to open. Any failure is logged as a warning instead of being propagated.
 */
package ch.veltavan.ivy.designer.inscription.ui.wizard.bean;

import ch.veltavan.ivy.designer.inscription.ui.view.action.SwtInscriptionActionHandler;
import ch.veltavan.ivy.inscription.lsp.server.protocol.ElementSelection;
import ch.veltavan.ivy.lsp.common.action.ActionContext;
import ch.veltavan.ivy.persistence.filesystem.EclipseProjectMapper;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.log.Logger;

import java.util.Optional;

import org.eclipse.core.resources.IProject;

public class OpenProgramBeanActionHandler extends SwtInscriptionActionHandler
{
  private static final Logger LOGGER = Logger.getLogger(OpenProgramBeanActionHandler.class);
  private static final String ID = "openProgram";

  public String kindId()
  {
    return ID;
  }

  @Override
  protected void swtRunnable(ElementSelection<BaseElement> elementSelection, ActionContext context)
  {
    Optional<Project> ivyProject = elementSelection.project();
    // Without a project there is nothing to look the class up in, so the action quietly does
    // nothing.
    if (ivyProject.isEmpty())
    {
      return;
    }
    IProject project = EclipseProjectMapper.from(ivyProject.get());
    String programClassName = context.payload();
    try
    {
      JavaUiUtil.openJavaEditorSwt(project, programClassName);
    }
    catch (Exception ex)
    {
      // Opening the editor can fail for many reasons, and none of them should break the UI action,
      // so the exception is only logged.
      LOGGER.warn("Couldn't open java class", ex);
    }

  }

}
