/*
 * Wraps an EMail process element and builds one IvyScript model that every mail validator reads
 * through the public scriptModel field.
 */
package ch.veltavan.ivy.process.config.activity.mail;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.model.element.activity.EMail;

public class EmailConfigurator extends AbstractProxyElementConfigurator<EMail>
{
  public final IvyScriptInscriptionModel scriptModel;

  public EmailConfigurator(EMail processElement, ElementConfiguratorContext ctx)
  {
    super(processElement, ctx);
    this.scriptModel = scriptModelBuilder().toModel();

    // The same model is registered under the headers, message and attachments keys, so scripts in
    // all three sections are checked against one model.
    this.scriptingImpl.put("headers", scriptModel);
    this.scriptingImpl.put("message", scriptModel);
    this.scriptingImpl.put("attachments", scriptModel);
  }

  public MailExceptionConfigurator toExceptionConfigurator()
  {
    // Each call returns a new exception configurator wrapping this instance.
    return new MailExceptionConfigurator(this);
  }
}
