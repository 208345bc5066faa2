/*
 * Holds what is needed to configure the user exception of a web service start: the scripting model
 * for its expressions, the parent's project and an ExceptionAccess to its settings. The shorter
 * constructor builds the ExceptionAccess from the parent's process element, while the longer one
 * takes it from the caller.
 */
package ch.veltavan.ivy.process.config.event.ws;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractElementHolder;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.WebserviceStart;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

public class UserExceptionConfigurator extends AbstractElementHolder<WebserviceStart>
{
  public final IvyScriptInscriptionModel scriptModel;
  public final ProjectModel project;
  public final ExceptionAccess exception;

  public <P extends WebserviceStart> UserExceptionConfigurator(AbstractProxyElementConfigurator<P> parent,
          IvyScriptInscriptionModel scriptModel)
  {
    this(parent, scriptModel, new ExceptionAccess(parent.processElement));
  }

  public <P extends WebserviceStart> UserExceptionConfigurator(AbstractProxyElementConfigurator<P> parent,
          IvyScriptInscriptionModel scriptModel, ExceptionAccess exception)
  {
    super(parent.processElement);
    this.exception = exception;
    this.project = parent.project;
    this.scriptModel = scriptModel;
  }

  /**
   * The repository is taken from the scripting model, so required types match the model used to
   * check the exception expressions.
   */
  public IIvyScriptClassRepository getIvyScriptClassRepository()
  {
    return scriptModel.getIvyScriptClassRepository();
  }

}
