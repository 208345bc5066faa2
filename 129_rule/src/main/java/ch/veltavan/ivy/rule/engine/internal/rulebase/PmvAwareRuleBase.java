package ch.veltavan.ivy.rule.engine.internal.rulebase;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.rule.engine.api.resource.IRuleResource;
import ch.veltavan.ivy.rule.engine.internal.pmv.IPmvActivationListener;
import ch.veltavan.ivy.rule.engine.internal.pmv.IRuleVersionService;
import ch.veltavan.ivy.rule.engine.internal.pmv.IRuleVersionServiceManager;
import ch.veltavan.ivy.rule.engine.internal.pmv.ProcessModelVersionKey;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * This extends from basic {@link RuleBase} with capability of listening to PMV
 * (working version) changes. The rule base of a case will load rule resources
 * from all of required PMVs of its owning PMV. It will be invalidated if the
 * required PMVs are changed, in which there are some of them are deactivated.
 */
public class PmvAwareRuleBase extends RuleBase implements IPmvActivationListener {

	private List<String> fLoadedNamespaces = new ArrayList<>();

	/**
	 * This is used to check if the rule base is loaded by specific rule resource. 
	 * In that case, it should not reload from other resources.
	 */
	private boolean fRuleResourceLoaded = false;

	/**
	 * One entry per required PMV plus the case's own PMV, true while active. Reloading waits until
	 * no entry is false.
	 */
	private Map<ProcessModelVersionKey, Boolean> fRequiredPmvActivations = new HashMap<>();

	private IRuleVersionServiceManager fRuleVersionServiceManager;

	@Inject
	PmvAwareRuleBase(ICase theCase, IRuleVersionServiceManager ruleVersionServiceManager) {
		fRuleVersionServiceManager = ruleVersionServiceManager;
		// Every tracked PMV starts as active, and this base is registered with each one's rule
		// version service.
		listenToRuleVersionServiceOfAllRequiredPMVs(theCase);
	}

	private void listenToRuleVersionServiceOfAllRequiredPMVs(ICase theCase) {
		IWorkflowProcessModelVersion pmv = theCase.getProcessModelVersion();
		List<IProcessModelVersion> requiredPMVs = pmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED);
		// The case's own PMV is watched like the required ones.
		requiredPMVs.add(pmv);
		for (IProcessModelVersion requiredPMV : requiredPMVs) {
			fRequiredPmvActivations.put(ProcessModelVersionKey.fromPmv(requiredPMV), true);
			IRuleVersionService ruleVersionService = fRuleVersionServiceManager.getRuleVersionService(requiredPMV);
			ruleVersionService.registerPmvListener(this);
		}
	}

	@Override
	public void loadRulesFromNamespace(String namespace) {
		super.loadRulesFromNamespace(namespace);
		// Recorded after super returns, so a namespace that failed to load (no rules) is never
		// reloaded later.
		fLoadedNamespaces.add(namespace);
	}

	@Override
	public void loadRules(IRuleResource ruleResource) {
		super.loadRules(ruleResource);
		fRuleResourceLoaded = true;
	}

	@Override
	public void onPmvDeactivated(ProcessModelVersionKey pmvKey) {
		fRequiredPmvActivations.put(pmvKey, false);
		// Only namespace-loaded bases are invalidated; a base filled through loadRules keeps its
		// rules.
		boolean loadedRulesFromNamespace = !fLoadedNamespaces.isEmpty();
		if (loadedRulesFromNamespace) {
			setInvalidated(true);
		}
	}

	@Override
	public void onPmvActivated(ProcessModelVersionKey pmvKey) {
		fRequiredPmvActivations.put(pmvKey, true);
		if (fRuleResourceLoaded) {
			// If rules are loaded by a kind of rule resources,
			// we should not reload those resources again from other PMVs. 
			// So just return to update the activations only, so the rule base 
			// still keeps the last loaded kie packages. 
			// It means that there are no chances that could lead to invalidation of the rule base
			// when a new PMV is activated.
			return;
		}
		boolean loadedRulesFromNamespace = !fLoadedNamespaces.isEmpty();
		// A single PMV still deactivated keeps the base invalidated; reload happens only once all
		// are active again.
		boolean allRequiredPmvsAreActivated = !fRequiredPmvActivations.containsValue(Boolean.FALSE);
		if (loadedRulesFromNamespace && allRequiredPmvsAreActivated) {
			reloadRulesFromNamespace();
			setInvalidated(false);
		}
	}

	private void reloadRulesFromNamespace() {
		// Wipes every rule file written so far, so rules from the previous PMV set do not linger.
		// The allow-empty load below lets a namespace that is now empty pass without an exception.
		getKieFileSystem().delete("src/main/resources/");
		for (String namespace : fLoadedNamespaces) {
			loadRulesFromNamespaceAllowEmpty(namespace);
		}
	}
}
