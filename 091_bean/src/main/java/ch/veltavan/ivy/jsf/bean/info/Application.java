/*
 * Wraps an IApplication for listing. The name, the description (with a generated fallback) and the
 * process models are captured once in the constructor. The index URL and the disabled flag are
 * computed on each call from the application's current state.
 */
package ch.veltavan.ivy.jsf.bean.info;

import ch.veltavan.ivy.application.ActivityOperationState;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.log.Logger;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("restriction")
public class Application
{
  private static final Logger LOGGER = Logger.getLogger(Application.class);
  private final IApplication app;
  private final String name;
  private final String description;
  private final List<IProcessModel> processModels;

  public Application(IApplication app)
  {
    this.app = app;
    processModels = app.getProcessModels();
    this.name = app.getName();
    // A null or empty description is replaced by a generated text containing the application name.
    this.description = StringUtils.defaultIfEmpty(app.getDescription(), "Axon Ivy Application '"+app.getName()+"'");
  }

  public String getName()
  {
    return name;
  }

  public String getDescription()
  {
    return description;
  }

  public String getIndex()
  {
    return app.getSecurityContext().contextPath() + "/faces/home.xhtml";
  }

  public boolean isDisabled()
  {
    try
    {
      // Disabled when the application is not active, has no process models, or has no active
      // released process model version. Models without a released version are skipped.
      return (
              app.getActivityOperationState() != ActivityOperationState.ACTIVE
              ||
              processModels.isEmpty()
              ||
              processModels
                .stream()
                .map(IProcessModel::getReleasedProcessModelVersion)
                .filter(Objects::nonNull)
                .noneMatch(pmv -> pmv.getActivityOperationState() == ActivityOperationState.ACTIVE)
      );
    }
    catch (Exception e)
    {
      // Any failure during evaluation is logged, and the application is then reported as disabled.
      LOGGER.error("There was an error while try to evaluate the state of the applicaiton '"+name+"'" , e);
    }
    return true;
  }
}
