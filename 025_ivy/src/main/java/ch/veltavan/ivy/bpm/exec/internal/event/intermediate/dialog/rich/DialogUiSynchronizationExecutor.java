/*
 * Pauses a rich dialog process at a UI synchronization element and continues it from a timer.
 * execute pushes the process data to the panel, shows a wait cursor and stores the data. It then
 * records a resume address and resume stack and starts a one-shot polling timer. When the timer
 * fires, the process is rerun at that address on the panel's task. resume restores the default
 * cursor and reads the data back from the panel through the reverse binding. That result becomes
 * the process data after the pause.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.intermediate.dialog.rich;

import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IDialogIntermediateEventExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ResumeData;
import ch.veltavan.ivy.bpm.exec.internal.event.end.dialog.rich.DataToPanelBindingExecutor;
import ch.veltavan.ivy.bpm.exec.internal.event.start.dialog.rich.PanelToDataBindingExecutor;
import ch.veltavan.ivy.process.call.ProcessStartPath;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.request.restricted.ResumeStack;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetPath;
import ch.veltavan.ivy.richdialog.exec.internal.RichDialogResumeData;
import ch.veltavan.ivy.richdialog.exec.internal.SuspensionUtil;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanelAPI;
import ch.veltavan.ivy.richdialog.exec.request.IRichDialogProcessRequest;
import ch.veltavan.ivy.richdialog.exec.restricted.RdProcessRunner;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.scripting.restricted.resume.SuspendedMethodCallSignal;
import ch.veltavan.log.Logger;

import com.solvozo.base.application.ULCFrame;
import com.solvozo.base.application.ULCPollingTimer;
import com.solvozo.base.application.ULCWindow;
import com.solvozo.base.application.event.ActionEvent;
import com.solvozo.base.application.event.IActionListener;
import com.solvozo.base.shared.UlcEventCategories;

import java.util.Collections;
import java.util.Map;

import javax.inject.Inject;

public class DialogUiSynchronizationExecutor implements IDialogIntermediateEventExecutor<DialogUiSynchronizationConfig>
{
  private static final Logger LOGGER = Logger.getPackageLogger(DialogUiSynchronizationExecutor.class);

  @Inject private DataToPanelBindingExecutor dataToPanelBindingExecutor;
  @Inject private PanelToDataBindingExecutor panelToDataBindingExecutor;
  @Inject private IRichDialogProcessRequest processRequest;
  @Inject private IProcessElement processElement;

  @Override
  public void execute(DialogIntermediateEventContext<DialogUiSynchronizationConfig> context)
  {
    // Binding runs first so the panel holds the process values before the process is suspended.
    executeDataToPanelBinding(context.getIn());
    setCursor(3); // wait cursor
    setRichDialogData(context.getIn());
    // The resume address is built from this element's id, so the rerun points back to this same
    // element.
    RichDialogResumeData resumeData = prepareResumeData(processElement.getId());
    resumeData = prepareSuspension(resumeData);
    startResumePollingTimer(resumeData);
  }

  @Override
  public ResumeData resume()
  {
    setCursor(0); // default cursor
    // The data stored on the panel in execute is run through the panel-to-data binding. The
    // binding's result becomes the resumed process data.
    Object rdData = executePanelToDataBinding();
    return new ResumeData(rdData);
  }

  private void executeDataToPanelBinding(Object inObject)
  {
    dataToPanelBindingExecutor.forPanel(getPanelApi()).withRichDialogData(inObject).execute();
  }

  private Object executePanelToDataBinding()
  {
    Object rdData = getPanelApi().getRichDialogProcessData();
    return panelToDataBindingExecutor.forPanel(getPanelApi()).withRichDialogData(rdData).execute();
  }

  private static void setCursor(int cursor)
  {
    // Null frames and null windows are skipped. Each frame gets the cursor before its owned
    // windows.
    for (ULCFrame frame : ULCFrame.getFrames())
    {
      if (frame != null)
      {
        frame.setCursor(cursor);
        for (ULCWindow window : frame.getOwnedWindows())
        {
          if (window != null)
          {
            window.setCursor(cursor);
          }
        }
      }
    }
  }

  private void setRichDialogData(Object inObject)
  {
    IRichDialogPanelAPI panelApi = getPanelApi();
    panelApi.setAttribute("richdialog.runtimedata.RichDialogProcessData", inObject);
  }

  private RichDialogResumeData prepareResumeData(PID pid)
  {
    // Example: process guid G and raw pid 5 give the address G/5/resume.ivp.
    String returnAddress = pid.getProcessGuid() + "/" + pid.getRawPid() + "/" + "resume.ivp";
    String richDialogId = RichDialogUtil.getRichDialogId(getPanel().getClass());
    RichDialogResumeData resumeData = new RichDialogResumeData(richDialogId, this.processRequest);
    resumeData.setReturnAddress(returnAddress);
    return resumeData;
  }

  private RichDialogResumeData prepareSuspension(RichDialogResumeData resumeData)
  {
    // Old suspension markers are removed first, so only a method call that is still unfinished
    // gets marked below.
    SuspensionUtil.removeSuspensionMarkers(processRequest);

    String richDialogId = RichDialogUtil.getRichDialogId(getPanel().getClass());
    // Inside an unfinished method process, the current method is marked as suspended. The signal
    // names the dialog and the method description.
    if(SuspensionUtil.isInsideUnfinishedMethodProcess(processRequest))
    {
      SuspensionUtil.EventObjects eo = SuspensionUtil.getMethodEventObjects(processRequest);
      SuspendedMethodCallSignal signal = new SuspendedMethodCallSignal(richDialogId, eo.methodEvent.getMethodDescription().toString());
      SuspensionUtil.markSuspendedMethod(processRequest, signal);
    }

    // A new resume stack is created for this request and kept in the resume data. The timer later
    // reruns the process on it.
    ResumeStack resumeStack = ResumeStack.create(this.processRequest);
    resumeData.setResumeStack(resumeStack);
    LOGGER.debug("Set resume information for return after UI sync: rd = {0}, resume stack = {1}", richDialogId, resumeStack);
    return resumeData;
  }


  private void startResumePollingTimer(RichDialogResumeData resumeData)
  {
    LOGGER.debug("Executing UI sync on: [{0}]", getPanelPath());
    new ContinueRichDialogProcess(getPanel(),resumeData).start();
  }

  private IWidgetPath getPanelPath()
  {
    return processRequest.getPanelPath();
  }

  private IRichDialogPanel getPanel()
  {
    return processRequest.getPanel();
  }

  private IRichDialogPanelAPI getPanelApi()
  {
    return getPanel().getPanelAPI();
  }

  /**
   * One-shot timer holding the panel API and resume data needed to restart the process outside the
   * current request.
   */
  private static class ContinueRichDialogProcess extends ULCPollingTimer implements IActionListener
  {
    private IRichDialogPanelAPI fPanelInstance;
    private RichDialogResumeData fResumeData;

    private ContinueRichDialogProcess(IRichDialogPanel panelToContinue, RichDialogResumeData resumeData)
    {
      // The delay is 500 when the system property named here is set to true, and 0 otherwise.
      super(Boolean.getBoolean("ch.veltavan.ivy.richdialog.exec.io.beans.RichDialogUiSyncOutputBean.UiSyncTest") ? 500 : 0, null);
      this.fPanelInstance = panelToContinue.getPanelAPI();
      this.fResumeData = resumeData;

      // Repeats are off, so each suspension is resumed at most once.
      this.setRepeats(false);
      this.setSyncClientState(true);
      this.setEventDeliveryMode(UlcEventCategories.ACTION_EVENT_CATEGORY, 0);
      this.addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
      assert RichDialogMetaData.getRichDialogProcessRequest() == null : "No rich dialog process request should be running when returning from UI sync";
      try
      {
        // A panel without a display is treated as cancelled: only the cursor is reset and the
        // process is not rerun.
        if (this.fPanelInstance.getPanelDisplay() == null)
        {
          setCursor(0); // default cursor
          return; // do not resume after cancel
        }
        Map<String, Object> emptyParameters = Collections.emptyMap();
        // The address is resolved against the process model version recorded in the resume data,
        // and no parameters are passed.
        ProcessStartPath processStart = new ProcessStartPath(fResumeData.getPreviousRequestPmv(), fResumeData.getReturnAddress());
        LOGGER.debug("Continuing after UI sync (injecting process at ''{0}'')", processStart);
        RdProcessRunner.runRdProcessSync(this.fPanelInstance.getTask(), processStart, emptyParameters, this.fResumeData.getResumeStack());
      }
      catch (Throwable th)
      {
        LOGGER.error("Continue after UI synchronization failed when trying to re-inject process at [{0}]", th, this.fResumeData.getReturnAddress());
      }
    }
  }
}
