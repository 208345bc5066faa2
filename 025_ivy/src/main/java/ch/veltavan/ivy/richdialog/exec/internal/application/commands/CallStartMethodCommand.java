/*
 * Queued command that runs a rich dialog's start method on a panel. When executed, it gets the
 * panel's API and obtains the rich dialog configuration through that API's adapter. It parses the
 * stored signature string into a method signature, looks up the matching start method description,
 * and hands it with the argument tuple to the panel API. A missing method or a failing invocation
 * is written to the runtime log instead of being thrown. getDescription and toString return the
 * same text.
 */
package ch.veltavan.ivy.richdialog.exec.internal.application.commands;

import ch.veltavan.ivy.richdialog.config.IRichDialog;
import ch.veltavan.ivy.richdialog.config.RichDialogConstants;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;
import ch.veltavan.ivy.richdialog.exec.application.RichApplicationCommand;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanelAPI;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.scripting.objects.Tuple;

import java.lang.reflect.InvocationTargetException;

class CallStartMethodCommand extends RichApplicationCommand
{
  private IRichDialogPanel panel = null; 
  private String startMethodSignature = null;
  /**
   * Argument tuple passed unchanged to callStartMethod; unlike the panel and signature, it is not
   * asserted non-null.
   */
  private Tuple args;

  CallStartMethodCommand(IRichDialogPanel _panel, 
      String _startMethodSignature, Tuple _args)
  {
    super(false);
    // These checks only run with assertions enabled; otherwise a null panel fails later in
    // getDescription or executeCommand.
    assert (_panel != null) : "Parameter _panel must not be null";
    assert (_startMethodSignature != null) : "Parameter _startMethodSignature must not be null";

    panel = _panel;
    startMethodSignature = _startMethodSignature;
    args = _args;
  }

  /*
   * @see ch.veltavan.ivy.richdialog.exec.application.RichApplicationCommand#getDescription()
   */
  @Override
  public String getDescription()
  {
    // For a panel class FooPanel and signature "start(String)" this yields "Start method call:
    // <FooPanel.start(String)>".
    return new StringBuilder("Start method call: <")
      .append(panel.getClass().getSimpleName())
      .append(".")
      .append(startMethodSignature)
      .append(">")
      .toString();
  }

  /*
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    return getDescription();
  }

  /*
   * @see ch.veltavan.ivy.richdialog.exec.application.RichApplicationCommand#executeCommand()
   */
  @SuppressWarnings("boxing")
  @Override
  protected void executeCommand()
  {
    IRichDialogPanelAPI panelImpl = panel.getPanelAPI();
    // This relies on the adapter returning an IRichDialog when asked for that class.
    IRichDialog rd = panelImpl.getAdapter(IRichDialog.class);

    // RD_DEFAULT_START is passed as the second argument, the same constant the assertion below
    // names as the start method that must exist.
    MethodSignature methodSignature = MethodSignature.parseMethodSignature(
        startMethodSignature, RichDialogConstants.RD_DEFAULT_START);
    
    try
    {
      // With assertions disabled, a null description is not caught here and goes straight to
      // callStartMethod.
      IRdMethodDesc method = rd.getStartMethod(methodSignature);
      assert (method != null) : (new StringBuilder(
          "Method desc must not be null. At least <")
        .append(RichDialogConstants.RD_DEFAULT_START)
        .append("> must be defined")).toString();
      panelImpl.callStartMethod(method, args);
    }
    catch (InvocationTargetException ex)
    {
      // Both catch blocks log instead of rethrowing, so executeCommand returns normally; the
      // dialog is identified by the panel class's package name, not its class name.
      RichDialogUtil.getRuntimeLog().error(
          "Execution of start method <{0}> failed on rich dialog <{1}>", ex,
          startMethodSignature, panel.getClass().getPackage().getName());
    }
    catch (NoSuchMethodException ex)
    {
      RichDialogUtil.getRuntimeLog().error(
          "Start method <{0}> not found on rich dialog <{1}>", ex,
          startMethodSignature, panel.getClass().getPackage().getName());
    }
  }
}
