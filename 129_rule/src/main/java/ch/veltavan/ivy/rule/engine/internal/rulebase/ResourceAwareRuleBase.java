package ch.veltavan.ivy.rule.engine.internal.rulebase;

import ch.veltavan.ivy.rule.engine.api.exception.RuleNamespaceNotFoundException;
import ch.veltavan.ivy.rule.engine.internal.resolver.IRuleEngineResource;
import ch.veltavan.ivy.rule.engine.internal.resource.IRuleResourceChangeListener;
import ch.veltavan.ivy.rule.engine.internal.resource.RuleResourceChangeHandler;
import ch.veltavan.ivy.rule.engine.internal.util.ResourceUtil;
import ch.veltavan.log.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IResource;

/**
 * The {@link ResourceAwareRuleBase} extends from {@link RuleBase} to aware the
 * changes of rule resources. It reloads the resource from namespace whenever
 * the rule resource is changed. It can happen when there is a modification such
 * as add/remove/update in rule set files.
 */
public class ResourceAwareRuleBase extends RuleBase implements IRuleResourceChangeListener {

	private static final Logger LOGGER = Logger.getLogger(ResourceAwareRuleBase.class);

	/**
	 * Keep mapping between namespace with paths of its rules. It means that the
	 * rule base is loaded by first namespace and its rules. The loaded rules
	 * will be callback to the listener which is registered as this rule base.
	 */
	private Map<String, Set<String>> fLoadedRulesMap = new HashMap<>();

	@Inject
	ResourceAwareRuleBase(RuleResourceChangeHandler ruleResourceChangeHandler) {
		// The handler holds this listener weakly, so events stop once this rule base is no longer
		// referenced elsewhere.
		ruleResourceChangeHandler.addRuleResourceChangeListener(this);
	}

	@Override
	public void onRuleFileChanged(IResource ruleResource, EventType eventType) {
		String namespace = ResourceUtil.getNamespaceFromResource(ruleResource);
		Set<String> ruleResourcePaths = fLoadedRulesMap.get(namespace);
		if (ruleResourcePaths != null) {
			// Cleared before the reload. The reload stores the new path set through
			// addResourcesIntoKieFileSystem, or leaves null if no rules were found.
			fLoadedRulesMap.put(namespace, null);
			// Old paths are deleted first, so removed or renamed rule files do not stay in the kie
			// file system.
			removeRuleResourcesFromKieFileSystem(ruleResourcePaths);
			loadRulesFromNamespaceAllowEmpty(namespace);
		}
	}

	@Override
	public void onRuleFolderChanged(IResource resource, EventType eventType) {
		if (EventType.Removed == eventType) {
			// Drops the built container so the next session is built from the pruned file system.
			releaseKieContainer();
			removeAllRuleResourcesInRuleFolder(resource);
			// re-load empty namespace to clear up removed namespaces.
			String namespace = ResourceUtil.getNamespaceFromResource(resource);
			try {
				// The namespace of a removed folder may no longer exist; that is only logged.
				loadRulesFromNamespaceAllowEmpty(namespace);
			} catch (RuleNamespaceNotFoundException e) {
				LOGGER.warn("Namespace '" + namespace + "' is removed from rule base.");
			}
		}
	}

	private void removeAllRuleResourcesInRuleFolder(IResource resource) {
		if (ResourceUtil.isRulesRootFolder(resource)) {
			for (String namespaceKey : fLoadedRulesMap.keySet()) {
				removeRuleResourcesFromKieFileSystem(fLoadedRulesMap.get(namespaceKey));
			}
		} else {
			String namespace = ResourceUtil.getNamespaceFromResource(resource);
			for (String namespaceKey : fLoadedRulesMap.keySet()) {
				// Exact or dotted prefix match also removes the namespaces of subfolders of the removed folder.
				if (StringUtils.equals(namespaceKey, namespace) || StringUtils.startsWith(namespaceKey, namespace + ".")) {
					removeRuleResourcesFromKieFileSystem(fLoadedRulesMap.get(namespaceKey));
				}
			}
		}
	}

	@Override
	void addResourcesIntoKieFileSystem(List<IRuleEngineResource> ruleResources) {
		super.addResourcesIntoKieFileSystem(ruleResources);
		// Paths are recorded after writing, so every written file can be deleted on a later
		// change.
		saveLoadedRuleResourcePaths(ruleResources);
	}

	/**
	 * Save the mapping between namespace with its resource paths.
	 */
	private void saveLoadedRuleResourcePaths(List<IRuleEngineResource> ruleResources) {
		if (ruleResources == null || ruleResources.isEmpty()) {
			return;
		}

		// One namespace per call is assumed, taken from the first resource. An empty or null list
		// leaves the map untouched.
		String namespace = ruleResources.get(0).getNamespace();
		Set<String> ruleResourcePaths = new HashSet<>();
		for (IRuleEngineResource ruleResource : ruleResources) {
			ruleResourcePaths.add(ruleResource.getKieFileSystemPath());
		}
		fLoadedRulesMap.put(namespace, ruleResourcePaths);
	}

	private void removeRuleResourcesFromKieFileSystem(Set<String> ruleResourcePaths) {
		// a namespace whose reload found no rules keeps a null entry
		if (ruleResourcePaths == null) {
			return;
		}
		for (String ruleResourcePath : ruleResourcePaths) {
			getKieFileSystem().delete(ruleResourcePath);
		}
	}

}
