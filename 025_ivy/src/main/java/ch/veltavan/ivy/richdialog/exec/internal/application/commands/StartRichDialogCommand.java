/*
 * Command that opens a rich dialog asynchronously from the API on behalf of a calling panel. The
 * static factory resolves the dialog by id with system rights and looks up the start method for
 * the configured signature. If either is missing, it throws IllegalArgumentException, so a bad
 * configuration fails at creation rather than when the command runs. On execution the command
 * fills OpenRdAgent parameters from the start configuration and the current request and response
 * metadata. It then opens the dialog through OpenRdAgent under system rights.
 */
package ch.veltavan.ivy.richdialog.exec.internal.application.commands;

import ch.veltavan.ivy.datawrapper.util.MapStringConvertor;
import ch.veltavan.ivy.dialog.execution.internal.UserDialogExecUtil;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.metadata.MetaData;
import ch.veltavan.ivy.richdialog.config.IRichDialog;
import ch.veltavan.ivy.richdialog.config.RichDialogException;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;
import ch.veltavan.ivy.richdialog.config.usercontext.RichDialogUserContextConfiguration;
import ch.veltavan.ivy.richdialog.exec.RichDialogStartConfiguration;
import ch.veltavan.ivy.richdialog.exec.application.RichApplicationCommand;
import ch.veltavan.ivy.richdialog.exec.internal.OpenRdAgent;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.objects.util.IIvyDataObject;
import ch.veltavan.ivy.security.SecurityManagerFactory;
import ch.veltavan.ivy.security.restricted.fw.ExecuteAsSystem;

import java.util.Properties;
import java.util.concurrent.Callable;

@SuppressWarnings("all")
public class StartRichDialogCommand extends RichApplicationCommand
{

  private final IRichDialogPanel callerRichDialogPanel;
  private final RichDialogStartConfiguration startConfiguration;
  /**
   * Start method resolved by the factory; it is used only to build the argument tuple in
   * createProcessData.
   */
  private final IRdMethodDesc startMethod;

  public static StartRichDialogCommand create(IRichDialogPanel callerRichDialogPanel,
          RichDialogStartConfiguration startConfiguration)
          throws IllegalArgumentException
  {
    String richDialogId = startConfiguration.getRichDialogId();

    IRichDialog richDialog = findRichDialogAsSystem(richDialogId);
    if (richDialog == null)
    {
      throw new IllegalArgumentException("Rich Dialog '" + richDialogId + "' was not found.");
    }

    MethodSignature signatureWithReturn = startConfiguration.getStartMethodSignature();
    // A null result means the dialog declares no start method for this signature, which is
    // reported with both the signature text and the dialog id.
    IRdMethodDesc callingStartMethod = richDialog.getStartMethod(signatureWithReturn);
    if (callingStartMethod == null)
    {
      throw new IllegalArgumentException("Start method '" + signatureWithReturn.getSignature()
              + "' on Rich Dialog '" + richDialogId + "'  was not found.");
    }

    return new StartRichDialogCommand(callerRichDialogPanel, startConfiguration, callingStartMethod);
  }

  /**
   * Private so that instances only come from create, which ensures startMethod is never null.
   */
  private StartRichDialogCommand(IRichDialogPanel callerRichDialogPanel,
          RichDialogStartConfiguration startConfiguration, IRdMethodDesc startMethod)
  {
    this.callerRichDialogPanel = callerRichDialogPanel;
    this.startConfiguration = startConfiguration;
    this.startMethod = startMethod;
  }

  @Override
  protected void executeCommand() throws Exception
  {
    final OpenRdAgent.OpenRdParams params = new OpenRdAgent.OpenRdParams();
    params.callerPanel = callerRichDialogPanel;
    // Asynchronous opening, consistent with the FROM_RD_PROCESS_ASYNC opening method set below.
    params.openAsynchronously = true;
    params.richDialogId = startConfiguration.getRichDialogId();
    params.startMethod = startConfiguration.getStartMethodSignature().getSignatureWithReturn();
    params.windowConfig = startConfiguration.getWindowConfiguration();
    // Panel init values start empty; the caller's actual arguments travel in processData instead.
    params.panelInitValues = new Properties();
    params.openingMethod = OpenRdAgent.OpeningMethod.FROM_RD_PROCESS_ASYNC;
    params.targetWindow = StartRichDialogCommandHelper.createWindowTarget(startConfiguration, callerRichDialogPanel);
    params.targetDisplay = startConfiguration.getTargetDisplay();
    params.richDialogUserContext = RichDialogUserContextConfiguration.createDefaultRdCallConfiguration();
    params.processData = createProcessData();
    params.request = (IProcessRequest) MetaData.getRequest();
    params.response = MetaData.getResponse();
    params.processIdentifier = "";
    params.elementPid = "";
    params.panelDisplayName = startConfiguration.getDisplayName();
    params.panelDisplayIcon = startConfiguration.getDisplayIcon();
    // Custom display parameters are flattened into a single string by MapStringConvertor.
    params.panelDisplayParams = MapStringConvertor.mapToString(startConfiguration.getCustomDisplayParameters());

    // The agent call is wrapped in executeAsSystem, matching the system-rights lookup done in
    // create.
    SecurityManagerFactory.getSecurityManager().executeAsSystem(new Callable<Object>()
    {
      @Override
      public Void call() throws RichDialogException
      {
        new OpenRdAgent(params).openRichDialog();
        return null;
      }
    });
  }

  @Override
  public String getDescription()
  {
    return "Start Rich Dialog from API";
  }

  @ExecuteAsSystem
  private static IRichDialog findRichDialogAsSystem(String richDialogId)
  {
    // The lookup is scoped by the task taken from the current request metadata.
    return (IRichDialog) UserDialogExecUtil.findUserDialog(richDialogId, MetaData.getTask());
  }

  private IIvyDataObject createProcessData()
  {
    // The helper builds the tuple of argument values for the resolved start method from the start
    // configuration.
    Tuple paramTuple = StartRichDialogCommandHelper.createParameterTuple(startConfiguration, startMethod);
    // Heavy internal implementation knowledge
    List processData = List.create();
    processData.add(null); // first parameter 0 is nothing ==> null
    processData.add(paramTuple); // second parameter is the tuple with the actual parameter values
    return processData;
  }
}
