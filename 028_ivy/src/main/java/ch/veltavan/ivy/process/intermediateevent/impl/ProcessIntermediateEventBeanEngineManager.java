/*
 * Singleton engine manager that starts after the Java configuration, workflow and BPM engine
 * managers. It creates one ProcessIntermediateEventBeanEngine per process model version. It reacts
 * to the local cluster node gaining or losing master status by starting or stopping the
 * master-only beans of each engine. In doStart it registers itself as master-change listener and
 * registers a workflow listener bound to this manager; doStop removes both in reverse order before
 * the base class stops. executeBean triggers a single bean immediately, identified by its process
 * element id.
 */
package ch.veltavan.ivy.process.intermediateevent.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.restricted.loader.IvyWebAppClassLoaderProvider;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.cluster.restricted.ILocalClusterNodeMasterChangeListener;
import ch.veltavan.ivy.enginemanagerbase.AbstractEngineManager;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.java.IJavaConfigurationManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanEngine;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanEngineManager;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanInfo;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.service.restricted.IServiceManager;
import ch.veltavan.ivy.service.restricted.ServiceState;
import ch.veltavan.ivy.workflow.IWorkflowManager;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

@Singleton
@StartAfter({ IJavaConfigurationManager.class, IWorkflowManager.class, IBpmEngineManager.class })
public class ProcessIntermediateEventBeanEngineManager extends
		AbstractEngineManager<IProcessIntermediateEventBeanEngine> implements
		IProcessIntermediateEventBeanEngineManager,
		ILocalClusterNodeMasterChangeListener
{
	private final IClusterManager clusterManager;
	private final IIvyExtensionPointManager extensionPointManager;
	private final IWorkflowManager workflowManager;
	private final ProcessIntermediateEventBeanWorkflowListener workflowListener;
	private final IvyWebAppClassLoaderProvider classLoaderProvider;

	@Inject
	public ProcessIntermediateEventBeanEngineManager(
			IApplicationConfigurationManager appConfigManager,
			IClusterManager clusterManager,
			IServiceManager serviceManager,
			ISecurityManager securityManager,
			IIvyExtensionPointManager extensionPointManager,
			IWorkflowManager workflowManager,
	        IvyWebAppClassLoaderProvider classLoaderProvider)
	{
		super(appConfigManager, serviceManager, securityManager);
		API.checkParameterNotNull(clusterManager, "clusterManager");
		API.checkParameterNotNull(extensionPointManager, "extensionPointManager");
		API.checkParameterNotNull(classLoaderProvider, "classLoaderProvider");
		this.clusterManager = clusterManager;
		this.extensionPointManager = extensionPointManager;
		this.workflowManager = workflowManager;
		// The listener is created once per manager and is only registered in doStart.
		this.workflowListener = new ProcessIntermediateEventBeanWorkflowListener(this);
		this.classLoaderProvider = classLoaderProvider;
	}

	@Override
	protected IProcessIntermediateEventBeanEngine createEngine(
			IProcessModelVersion processModelVersion)
	{
		// Each engine gets this manager for its state-change callbacks and the cluster manager for
		// its master checks.
		return new ProcessIntermediateEventBeanEngine(this, processModelVersion, clusterManager);
	}

	@Override
	public IProcessIntermediateEventBeanEngine getProcessIntermediateEventBeanEngine(
			IProcessModelVersion processModelVersion)
	{
		return getEngine(processModelVersion);
	}

	@Override
	public String getName()
	{
		return "Process Intermediate Event Bean Manager";
	}
	
	IIvyExtensionPointManager getExtensionPointManager()
	{
		return extensionPointManager;
	}

	@Override
	public void handleMasterGain()
	{
		for (IProcessIntermediateEventBeanEngine engine : getEngines())
		{
			// STARTING engines are included because the master-only start guard makes it harmless
			// if start reaches its own master check afterwards.
			if (engine.getServiceState() == ServiceState.STARTING
					|| engine.getServiceState() == ServiceState.RUNNING)
			{
				try {
					((ProcessIntermediateEventBeanEngine) engine).startEventBeans(false);
				} catch (PersistencyException ex) {
					// A persistence failure in one engine is logged so the remaining engines are
					// still handled.
					BASE_LOGGER.error("Could not start bean(s) on master node status change!", ex);
				}
			}
		}
	}

	@Override
	public void handleMasterLost()
	{
		for (IProcessIntermediateEventBeanEngine engine : this.getEngines())
		{
			// Engines in other states are skipped; for engines whose master-only beans are not
			// running the call is a no-op.
			if (engine.getServiceState() == ServiceState.RUNNING
					|| engine.getServiceState() == ServiceState.STOPPING
					|| engine.getServiceState() == ServiceState.STARTING)
			{
				((ProcessIntermediateEventBeanEngine) engine).stopEventBeans(false);
			}
		}
	}

	@Override
	public void doStart()
	{
		super.doStart();
		// Listeners are added only after the base class has started, and doStop removes them
		// before the base class stops.
		clusterManager.addLocalClusterNodeMasterChangeListener(this);
		workflowManager.addWorkflowListener(workflowListener);
	}

	@Override
	public void doStop()
	{
		workflowManager.removeWorkflowListener(workflowListener);
		clusterManager.removeLocalClusterNodeMasterChangeListener(this);
		super.doStop();
	}

	public void executeBean(IProcessModelVersion pmv, PID processElementId)
	{
		try
		{
			ProcessIntermediateEventBeanInfo eventBeanInfo = getEventBeanInfo(pmv, processElementId);
			// Does nothing when the engine is not RUNNING or no element matches the PID.
			if (eventBeanInfo == null)
			{
				return;
			}
			eventBeanInfo.getEventBeanHolder().executeNow();
		}
		catch (Exception ex)
		{
			// Any failure, checked exceptions included, reaches the caller wrapped in a
			// RuntimeException.
			throw new RuntimeException(ex);
		}
	}

	private ProcessIntermediateEventBeanInfo getEventBeanInfo(IProcessModelVersion pmv, PID searchingElementId)
	{
		IProcessIntermediateEventBeanEngine eventBeanEngine = getEngine(pmv);
		// HALTED and other non-running engines yield null, so their beans cannot be executed on
		// demand.
		if (eventBeanEngine.getServiceState() != ServiceState.RUNNING)
		{
			return null;
		}
		for (IProcessIntermediateEventBeanInfo eventBeanInfo : eventBeanEngine.getEventBeanInfos())
		{
			String elementId = eventBeanInfo.getIntermediateEventElement().getProcessElementId();
			// Matches the PID's raw string against each element's process element id using a
			// linear scan.
			if (searchingElementId.getRawPid().equals(elementId))
			{
				// The cast expects infos created by ProcessIntermediateEventBeanEngine.
				return (ProcessIntermediateEventBeanInfo) eventBeanInfo;
			}
		}
		return null;
	}

	IvyWebAppClassLoaderProvider getClassLoaderProvider() {
		return classLoaderProvider;
	}
}
