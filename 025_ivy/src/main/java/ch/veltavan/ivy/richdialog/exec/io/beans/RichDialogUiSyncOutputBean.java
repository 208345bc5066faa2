package ch.veltavan.ivy.richdialog.exec.io.beans;

import ch.veltavan.ivy.process.call.ProcessStartPath;
import ch.veltavan.ivy.request.restricted.ResumeStack;
import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPath;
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

import java.awt.Cursor;
import java.util.Collections;
import java.util.Map;

/**
 * The output bean of the embedded RD UI Synchronization call action. <br>
 */
public class RichDialogUiSyncOutputBean
{
	private static final Logger LOGGER = Logger.getClassLogger(RichDialogUiSyncOutputBean.class);

	private String fPid;
	private String fProcessIdentifier;

	/**
	 * @param pid the pid to set
	 */
	public void setPid(String pid)
	{
		this.fPid = pid;
	}

	/**
	 * Sets the processIdentifier.
	 * 
	 * @param processIdentifier The processIdentifier to set.
	 */
	public void setProcessIdentifier(String processIdentifier)
	{
		this.fProcessIdentifier = processIdentifier;
	}


	/**
	 * Executes the UI synchronization: <br>
	 * - shows a wait cursor on all frames and their owned windows <br>
	 * - stores the RichDialog process data on the panel <br> 
	 * - prepares the resume data and continues the process at the UI sync return address
	 * after the client state has been synchronized <br>
	 * <br>
	 * @param panelToContinue
	 * @param request
	 */
	public void executeUiSynchronization(IRichDialogPanel panelToContinue, IRichDialogProcessRequest request) 
	{
		assert request != null : "RichDialog request must exist at time of UI sync invocation";
		// For example, identifier "P1" and pid "e5" give "P1/e5.continueAfterUiSync". A null
		// identifier or pid appears as "null".
		String returnAddress = String.valueOf(fProcessIdentifier) + "/" + fPid + ".continueAfterUiSync";
		String richDialogId = RichDialogUtil.getRichDialogId(panelToContinue.getClass());
		
		String panelPath = new WidgetPath(panelToContinue.getPanelAPI().getPanelAsUlcContainer()).toString();
		
		// set wait cursors, so that user gets some visual feedback while we do the ui sync
		for(ULCFrame frame : ULCFrame.getFrames())
		{
		  // Null frames and null owned windows are skipped. Every other window gets the wait
		  // cursor.
		  if(frame != null)
		  {
		    frame.setCursor(Cursor.WAIT_CURSOR);
	      for (ULCWindow window : frame.getOwnedWindows())
	      {
	        if (window != null)
          {
            window.setCursor(Cursor.WAIT_CURSOR);
          }
	      }
		  }
		}
		Object rdData = panelToContinue.getPanelAPI().getRichDialogProcessData();
		// The current process data is kept as a panel attribute before the process is continued
		// later.
		panelToContinue.getPanelAPI().setAttribute("richdialog.runtimedata.RichDialogProcessData", rdData);

		// prepare the resume data for the embedded process invocation
		RichDialogResumeData resumeData = new RichDialogResumeData(richDialogId, request);
		resumeData.setReturnAddress(returnAddress);

		// Markers are cleared first. A new one is set only when the request is inside an
		// unfinished method process.
		SuspensionUtil.removeSuspensionMarkers(request);
		if(SuspensionUtil.isInsideUnfinishedMethodProcess(request))
		{
		  SuspensionUtil.EventObjects eventObjects = SuspensionUtil.getMethodEventObjects(request);
		  SuspendedMethodCallSignal signal = new SuspendedMethodCallSignal(richDialogId, eventObjects.methodEvent.getMethodDescription().toString());
		  SuspensionUtil.markSuspendedMethod(request, signal);
		}

		// add resume stack to data
		ResumeStack resumeStack = ResumeStack.create(request);
		resumeData.setResumeStack(resumeStack);
		LOGGER.debug("Set resume information for return after UI sync: rd = {0}, resume stack = {1}", new Object[]{richDialogId, resumeStack});

		LOGGER.debug("Executing UI sync on: [{0}]", new Object[]{panelPath});
		ContinueRichDialogProcess continueProcess = new ContinueRichDialogProcess(panelToContinue, resumeData);
		// This only starts the timer. The process continues later in actionPerformed, after this
		// method has returned.
		continueProcess.start();
	}

  /**
   * A one-shot timer that continues the RichDialog process once the client state has been
   * synchronized.
   */
  private class ContinueRichDialogProcess extends ULCPollingTimer implements IActionListener
  {
    private IRichDialogPanelAPI fPanelInstance;
    private RichDialogResumeData fResumeData;

    private ContinueRichDialogProcess(IRichDialogPanel panelToContinue, RichDialogResumeData resumeData)
    {
      // The delay is 0 ms, or 500 ms when the system property named here is true.
      super(Boolean.getBoolean("ch.veltavan.ivy.richdialog.exec.io.beans.RichDialogUiSyncOutputBean.UiSyncTest") ? 500 : 0, null);
      fPanelInstance = panelToContinue.getPanelAPI();
      fResumeData = resumeData;
      // The timer fires only once. Client state is synchronized before the action event is
      // delivered.
      setRepeats(false);
      setSyncClientState(true);
      setEventDeliveryMode(UlcEventCategories.ACTION_EVENT_CATEGORY, 0);
      addActionListener(this);
    }

    public void actionPerformed(ActionEvent event)
    {
      // The request that triggered the UI sync must have finished before the timer fires.
      assert RichDialogMetaData.getRichDialogProcessRequest() == null : "No rich dialog process request should be running when returning from UI sync";
      try
      {
        // The continued process starts without parameters. Its state comes from the resume stack.
        Map<String, Object> emptyParameters = Collections.emptyMap();
        ProcessStartPath processStart = new ProcessStartPath(fResumeData.getPreviousRequestPmv(), fResumeData.getReturnAddress());
        LOGGER.debug("Continuing after UI sync (injecting process at ''{0}'')", new Object[]{processStart});
        RdProcessRunner.runRdProcessSync(fPanelInstance.getTask(),processStart, emptyParameters, fResumeData.getResumeStack());                
      }
      catch(Throwable th)
      {
        // Any failure, including errors, is logged with the return address and is not rethrown.
        LOGGER.error("Continue after UI synchronization failed when trying to re-inject process at [{0}]", th,
            new Object[]{fResumeData.getReturnAddress()});
      }
    }
  }

	@Override
	public String toString()
	{
		return "RichDialogUiSyncOutputBean " + this.fPid;
	}
}
