/*
 * Marks the request start of a named process as triggerable and saves that process. The process is
 * looked up through the inherited searchProcess, and the first RequestStart in its model is
 * changed. Save failures are logged as warnings and not passed to the caller.
 */
package ch.veltavan.ivy.process.config.activity.call;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.element.activity.ProcessCaller;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.value.ProcessName;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.log.Logger;

import java.util.Optional;
import java.util.function.Predicate;

public class TriggerProcessCallConfigurator extends ProcessCallConfigurator
{
  /**
   * The logger is taken for ProcessCallConfigurator, so these messages appear under that class's
   * name.
   */
  private static final Logger LOGGER = Logger.getClassLogger(ProcessCallConfigurator.class);

  public <P extends ProcessCaller> TriggerProcessCallConfigurator(AbstractProxyElementConfigurator<P> parent,
          IvyScriptInscriptionModel callModel, Predicate<CallableStartEvent> filterMethod)
  {
    super(parent, callModel, filterMethod, ProcessKind.NORMAL);
  }

  public void setTriggerTriggerable(ProcessName processName)
  {
    // If no process is found for the name, nothing is changed.
    super.searchProcess(processName).ifPresent(process -> {
      var start = process.getModel().search().type(RequestStart.class).findOne();
      // findOne may return null when the process has no RequestStart, in which case nothing is set
      // or saved.
      Optional.ofNullable(start).ifPresent(s -> setTriggerOnRequestStart(process, s));
    });
  }

  private void setTriggerOnRequestStart(IProcess process, RequestStart start)
  {
    // The flag is set before saving, so a failed save leaves it set in the model in memory.
    start.setTriggerable(true);
    try
    {
      process.save();
    }
    catch (ResourceDataModelException ex)
    {
      LOGGER.warn("Could not save trigger state on process", ex);
    }
  }
}
