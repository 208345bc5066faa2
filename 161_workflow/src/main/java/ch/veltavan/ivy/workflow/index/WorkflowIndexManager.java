/*
 * Keeps the task and case search indexes in step with stored workflow data, and starts only after
 * the workflow manager. doStart reads a feature switch that defaults to enabled. It then starts
 * the task and case listeners and registers them with the task and case persistency services. It
 * also registers two inner listeners: when an application or a process model is deleted, they find
 * the affected security context and ask the search engine manager to rebuild both of its indexes.
 * doStop stops and removes the same listeners.
 */
package ch.veltavan.ivy.workflow.index;

import ch.veltavan.ivy.application.internal.ApplicationConfigurationManager;
import ch.veltavan.ivy.application.internal.app.ApplicationRepository;
import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.persistence.IClassPersistencyServiceListener;
import ch.veltavan.ivy.searchengine.ISearchEngineManager;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.ivy.workflow.index.caze.impl.CaseIndexer;
import ch.veltavan.ivy.workflow.index.caze.impl.CasePersistencyListener;
import ch.veltavan.ivy.workflow.index.task.impl.TaskIndexer;
import ch.veltavan.ivy.workflow.index.task.impl.TaskPersistencyListener;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.List;

@Singleton
@StartAfter(IWorkflowManager.class)
public class WorkflowIndexManager extends AbstractManager {

	/**
	 * Key Workflow.Index.Enabled; when the setting is absent, indexing counts as enabled.
	 */
	private final ConfigKey FEATURE_SWITCH = ConfigKey.create("Workflow")
			.append("Index")
			.append("Enabled");

	@Inject private WorkflowManager wfManager;
	@Inject private ApplicationRepository apps;
	@Inject private ApplicationConfigurationManager appConfigManager;
	@Inject private ISecurityManager securityManager;
	@Inject private TaskPersistencyListener taskListener;
	@Inject private CasePersistencyListener caseListener;
	private final AppPersistencyServiceListener appListener = new AppPersistencyServiceListener();
	private final PmPersistencyServiceListener pmListener = new PmPersistencyServiceListener();

	@Override
	public String getName() {
		return "Workflow Index Manager";
	}

	/**
	 * Every server type except TEST and ULTRALIGHT starts this manager.
	 */
	@Override
	public boolean shouldStart(ServerType type) {
		return IManager.ServerType.TEST != type && IManager.ServerType.ULTRALIGHT != type;
	}
	
	@Override
	protected void doStart() {
		// When the switch is explicitly false, no listener is started or registered.
		if (!IConfiguration.instance().get(FEATURE_SWITCH, boolean.class).orElse(true)) {
			return;
		}
		// Listeners are started before they are registered, because the case listener creates its
		// data provider in start and would have none for an early event.
		taskListener.start();
		caseListener.start();
		wfManager.getTaskPersistencyService().addClassPeristencyServiceListener(this.taskListener);
		wfManager.getCasePersistencyService().addClassPeristencyServiceListener(this.caseListener);
		
		apps.addClassPersistencyServiceListener(appListener);
		appConfigManager.getProcessModels().addClassPeristencyServiceListener(pmListener);
	}

	@Override
	protected void doStop() {
		taskListener.stop();
		caseListener.stop();
		wfManager.getTaskPersistencyService().removeClassPeristencyServiceListener(this.taskListener);
		wfManager.getCasePersistencyService().removeClassPeristencyServiceListener(this.caseListener);
		
		apps.removeClassPersistencyServiceListener(appListener);
		appConfigManager.getProcessModels().removeClassPeristencyServiceListener(pmListener);
	}
	
	/**
	 * Handles deletion of an application; it expects the first secondary key to be the security
	 * system id boxed as a Long, otherwise the cast fails.
	 */
	private final class AppPersistencyServiceListener implements IClassPersistencyServiceListener {
		
		@Override
		public void objectDeleted(Object key, Object parentKey, List<Object> secondaryKeys) {
			var securitySystemId = (long) secondaryKeys.get(0);
			reindex(securitySystemId);
		}
	}
	
	private final class PmPersistencyServiceListener implements IClassPersistencyServiceListener {
		
		@Override
		public void objectDeleted(Object key, Object parentKey, List<Object> secondaryKeys) {
			// The parent key is the owning application's id; if that application can no longer be
			// found, nothing is reindexed.
			long appId = (long) parentKey;
			var app = apps.findById(appId).orElse(null);
			if (app == null) {
				return;
			}
			long securitySystemId = app.getSecurityContext().getId();
			reindex(securitySystemId);
		}
	}
	
	/**
	 * An unknown security context id is skipped quietly. Otherwise the task and the case index of
	 * that context are both reindexed, so one deletion triggers two rebuilds.
	 */
	private void reindex(long securitySystemId) {
		ISecurityContext securityContext = securityManager.securityContexts().getById(securitySystemId).orElse(null);
		if (securityContext == null) {
			return;
		}
		var manager = ISearchEngineManager.instance();
		manager.reindex(TaskIndexer.toIndexName(securityContext));
		manager.reindex(CaseIndexer.toIndexName(securityContext));
	}
}
