package ch.veltavan.ivy.dialog.execution.jsf;

import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.jsf.controller.IvyJsfIntegrationHelper;
import ch.veltavan.ivy.lifecycle.ILifecycle;
import ch.veltavan.util.threadcontext.IIvyThreadLocal;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import javax.faces.context.FacesContext;

/**
 * Read-only thread-context entry named "hd" that reports the dialog runtime of the current JSF
 * request. Its value is not stored but derived from the current FacesContext on each read. Because
 * of that, set throws, while reset, remove and restoreFromMemento change nothing. A memento holds
 * the runtime seen when it was taken.
 */
public class DialogRuntimeThreadLocal implements IIvyThreadLocal<DialogRuntime>, ILifecycle
{

  @Override
  public DialogRuntime set(DialogRuntime value)
  {
    throw new UnsupportedOperationException("Current Html Dialog Thread Local cannot be set");
  }

  @Override
  public DialogRuntime get()
  {
    FacesContext context = FacesContext.getCurrentInstance();
    // Outside a JSF request, or when the faces context has no servlet request, there is no current
    // dialog and null is reported.
    if (context == null)
    {
      return null;
    }
    if (context.getExternalContext().getRequest() == null)
    {
      return null;
    }
    return IvyJsfIntegrationHelper.getCurrentDialogRuntime();
  }

  @Override
  public boolean isContextLoggingEnabled()
  {
    return true;
  }

  @Override
  public void formatValue(StringBuilder builder, boolean withDetails)
  {
    DialogRuntime value = get();
    formatValue(builder, value);
  }

  @Override
  public DialogRuntime reset()
  {
    // Nothing is stored to clear, so reset only reports the value currently derived.
    return get();
  }

  @Override
  public void remove()
  {
  }

  @Override
  public String getName()
  {
    return "hd";
  }

  @Override
  public Object saveToMemento()
  {
    // The memento captures the runtime itself, which lets later logging show the dialog name even
    // after the JSF request has ended.
    return get();
  }

  @Override
  public void restoreFromMemento(Object memento)
  {
  }

  @Override
  public void dumpMemento(StringBuilder builder, Object memento)
  {
    builder.append(getName());
    builder.append('=');
    formatValue(builder, (DialogRuntime) memento);
  }

  @Override
  public DialogRuntime getFromMemento(Object memento)
  {
    return (DialogRuntime) memento;
  }

  @Override
  public void formatValueFromMemento(StringBuilder builder, boolean withDetails, Object memento)
  {
    formatValue(builder, (DialogRuntime) memento);
  }

  private void formatValue(StringBuilder builder, DialogRuntime value)
  {
    // A null runtime appends nothing, so log output just shows an empty value after "hd".
    if (value != null)
    {
      builder.append(value.getDialogName());
    }
  }

  @Override
  public void start()
  {
    // A previous registration under the same name is removed first, so a restart replaces the old
    // instance.
    if (IvyThreadContext.getIvyThreadLocal(getName()) != null)
    {
      IvyThreadContext.unregisterThreadLocal(getName());
    }
    IvyThreadContext.registerThreadLocal(this);
  }

  @Override
  public void stop()
  {
    IvyThreadContext.unregisterThreadLocal(getName());
  }
}
