/*
 * Event mapping action that starts a rich dialog process on a panel. Instances from the public
 * constructor are templates without a panel path. mount returns a new instance carrying the path,
 * and run needs that path. run packs the event and panel path into process arguments and pushes
 * the panel as the current rich dialog component. It then resolves the start path against the
 * panel's process model version and passes it with the panel's task to RdProcessRunner, popping
 * the component afterwards.
 */
package ch.veltavan.ivy.richdialog.exec.internal.eventmapping.actions;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.process.call.ProcessStartPath;
import ch.veltavan.ivy.richdialog.config.RichDialogException;
import ch.veltavan.ivy.richdialog.config.eventmapping.EventMappingActionException;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMappingAction;
import ch.veltavan.ivy.richdialog.config.eventmapping.IProcessStartAction;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetPath;
import ch.veltavan.ivy.richdialog.config.restricted.RichDialogEvent;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.restricted.RdProcessRunner;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.workflow.ITask;

import java.util.Hashtable;

/**
 * 
 * Starts a rd process on a panel whose path is (optionally) set via {@link #mount(IWidgetPath)}. 
 * If no panel path is set, then obviously the action cannot be run.
 * 
 */
public class ProcessStartAction extends IProcessStartAction
{
	private ProcessStartPath fProcessStart;
	private IWidgetPath fPanelPath;
	
	public ProcessStartAction(ProcessStartPath processStart)
	{
		fProcessStart = processStart;
	}

	/**
	 * Used by mount. Mounting an already mounted action throws IllegalStateException, so only a
	 * template can be mounted. The template keeps its null panel path and can be mounted again for
	 * other panels.
	 */
	private ProcessStartAction(ProcessStartAction template, IWidgetPath panelPath)
	{
	  if (template.isMounted())
	  {
	    throw new IllegalStateException("<"+template+"> is not an unmounted template action, panel path is already set");
	  }
	  fProcessStart = template.fProcessStart;
	  fPanelPath = panelPath;
	}
	
  @Override
	public void run(RichDialogEvent event) throws EventMappingActionException
	{
		Hashtable<String, Object> processArgs = new Hashtable<String, Object>();
		// The started process receives the triggering event and the panel path under these two
		// keys.
		processArgs.put("ch.veltavan.ivy.richdialog.UlcWidgetEvent", event);

		// With assertions off, an unmounted action still fails at the next put, because Hashtable
		// rejects a null value with NullPointerException.
		assert (fPanelPath != null) : "Process start action must be mounted (i.e. panel path available)";
		processArgs.put("ch.veltavan.ivy.richdialog.RichDialogPanelPath", fPanelPath);

		IRichDialogPanel panel = RichDialogUtil.getPanel(fPanelPath);
    assert (panel != null) : "Panel must not be null";
		// The push is paired with the pop in finally, so the component stack is restored even when
		// the process fails.
		RichDialogMetaData.pushRichDialogComponent(panel);
		try
		{
			IProcessModelVersion pmv = panel.getPanelAPI().getProcessModelVersion();
			ITask task = panel.getPanelAPI().getTask();
			// The stored start path is converted with toAbsoluteStartPath against this panel's
			// process model version before it is run with the panel's task.
			RdProcessRunner.runRdProcessSync(task, fProcessStart.toAbsoluteStartPath(pmv), processArgs, null);
		}
		catch (RichDialogException ex)
		{
			// Only RichDialogException is wrapped; runtime exceptions propagate unchanged.
			throw new EventMappingActionException(this, ex);
		} 
    finally
		{
			RichDialogMetaData.popRichDialogComponent();
		}
	}
	
	@Override
	public String getDisplayString()
	{
	  return fProcessStart.getDisplayString();
	}

	@Override
	public IEventMappingAction.EventMappingActionType getType()
	{
		return IEventMappingAction.EventMappingActionType.PROCESS;
	}

	@Override
	public String getProcessStartGuidPath()
	{
		return fProcessStart.getGuidPath();
	}
	
	public ProcessStartPath getProcessStartPath()
	{
  	return fProcessStart;
  }
	
	/**
	 * Only the process start is compared and the panel path is ignored, so a template and its
	 * mounted copy are equal, consistent with hashCodeInternal.
	 */
	protected boolean equalsInternal(IEventMappingAction other)
	{
		if (!(other instanceof ProcessStartAction))
		{
			return false;
		}
		ProcessStartAction otherAction = (ProcessStartAction) other;
		return fProcessStart.equals(otherAction.fProcessStart);
	}

	protected int hashCodeInternal()
	{
		return fProcessStart.hashCode();
	}

	@Override
	public String toString()
	{
		return "ProcessStartAction ["+fProcessStart.getDisplayString()+"]";
	}

	/**
	 * Returns a new object and leaves this template unchanged.
	 */
	public IProcessStartAction mount(IWidgetPath panelPath)
	{
		return new ProcessStartAction(this, panelPath);
	}
	
	public boolean isMounted()
	{
		if (fPanelPath != null)
		{
			return true;
		}
		return false;
	}

}
