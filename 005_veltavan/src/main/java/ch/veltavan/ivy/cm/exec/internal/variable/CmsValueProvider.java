package ch.veltavan.ivy.cm.exec.internal.variable;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.vars.request.RequestContextFactory;
import ch.veltavan.ivy.scripting.vars.request.RequestContextVariableValueProvider;
import ch.veltavan.log.Logger;

public class CmsValueProvider implements RequestContextVariableValueProvider {

  private static final Logger LOGGER = Logger.getLogger(CmsValueProvider.class);

  @Override
  public void setVariables(RequestContextFactory factory) throws IvyScriptException {
    try {
      // Binds the CMS of the current project's model. A process model version that no project
      // stands for sets no current project; its scripts run without cms and cm.
      var project = Project.current();
      if (project == null) {
        return;
      }
      ContentManagementSystem cms = ContentManagementManager.instance().cms(project.model());
      factory.setIvyMember("cms", cms);
      factory.setIvyMember("cm", ContentManagement.of(cms));
    } catch (IllegalStateException ex) {
      // An IllegalStateException from any step is only logged. Scripts then run without cms, or
      // without cm if it came after cms was set.
      LOGGER.warn("Failed to setup variable cms", ex);
    }
  }

}
