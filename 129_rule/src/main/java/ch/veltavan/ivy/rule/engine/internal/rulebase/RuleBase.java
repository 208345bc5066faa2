/*
 * Collects rule files in an in-memory Drools KieFileSystem and lazily compiles them into a
 * KieContainer from which stateless sessions are created. Every load writes into the file system
 * and drops the current container, so the next createSession rebuilds from everything written so
 * far; content accumulates across loads unless a subclass deletes paths through getKieFileSystem.
 * Building runs through the class-loader context executor and session creation through the
 * permission context executor. An invalidated flag, set by subclasses, makes createSession throw
 * until it is cleared.
 */
package ch.veltavan.ivy.rule.engine.internal.rulebase;

import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.ivy.environment.Ivy;
import ch.veltavan.ivy.rule.engine.api.IRuleBase;
import ch.veltavan.ivy.rule.engine.api.exception.InvalidatedRuleBaseException;
import ch.veltavan.ivy.rule.engine.api.exception.RuleBuilderException;
import ch.veltavan.ivy.rule.engine.api.exception.RuleLoaderException;
import ch.veltavan.ivy.rule.engine.api.exception.RuleSessionCreatorException;
import ch.veltavan.ivy.rule.engine.api.resource.IRuleResource;
import ch.veltavan.ivy.rule.engine.api.runtime.IStatelessRuleSession;
import ch.veltavan.ivy.rule.engine.internal.context.IClassLoaderContextExecutor;
import ch.veltavan.ivy.rule.engine.internal.context.IPermissionContextExecutor;
import ch.veltavan.ivy.rule.engine.internal.resolver.IRuleEngineResource;
import ch.veltavan.ivy.rule.engine.internal.resolver.IRuleResourceResolver;
import ch.veltavan.ivy.rule.engine.internal.runtime.StatelessRuleSession;
import ch.veltavan.ivy.rule.engine.internal.util.ResourceUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.kie.api.KieServices;
import org.kie.api.builder.KieBuilder;
import org.kie.api.builder.KieFileSystem;
import org.kie.api.builder.Message;
import org.kie.api.builder.model.KieModuleModel;
import org.kie.api.runtime.KieContainer;

/**
 * The ivy drools rule base which loads rules from a namespace.
 */
public class RuleBase implements IRuleBase {

	@Inject
	private IClassLoaderContextExecutor fClassLoaderContextExecutor;

	@Inject
	private IPermissionContextExecutor fPermissionContextExecutor;

	@Inject
	private IRuleResourceResolver fRuleResourceResolver;

	@Inject
	private DiInjector fDiInjector;

	private KieFileSystem fKieFileSystem;

	private KieContainer fKieContainer;

	/**
	 * AtomicBoolean makes each set and read of the flag visible across threads without locking.
	 */
	private AtomicBoolean fInvalidated = new AtomicBoolean();

	RuleBase() {
		KieServices kieServices = KieServices.Factory.get();
		fKieFileSystem = kieServices.newKieFileSystem();
		createDefaultModuleModel();
	}

	/**
	 * Create a default kie module model in order to build all new kie bases
	 * once the kie content was added.
	 */
	private void createDefaultModuleModel() {
		KieModuleModel kieModuleModel = KieServices.Factory.get().newKieModuleModel();
		// An empty module model makes the Drools builder create a default KieBase and session
		// covering all rule files in the file system.
		fKieFileSystem.writeKModuleXML(kieModuleModel.toXML());
	}

	@Override
	public void loadRulesFromNamespace(String namespace) {
		// Releasing first means the next createSession rebuilds with whatever this call writes.
		releaseKieContainer();
		List<IRuleEngineResource> ruleResources = fRuleResourceResolver.resolveRules(namespace);
		// Unlike loadRulesFromNamespaceAllowEmpty, an empty namespace is an error here; the
		// container is already released, so the next session rebuilds the unchanged content.
		if (ruleResources.isEmpty()) {
			throw new RuleLoaderException("There are no rule sets in the namespace '" + namespace + "'.");
		}
		addResourcesIntoKieFileSystem(ruleResources);
	}

	void releaseKieContainer() {
		fKieContainer = null;
	}

	/**
	 * Overridden by ResourceAwareRuleBase to record which paths each namespace wrote; writing the
	 * same path again replaces its earlier content.
	 */
	void addResourcesIntoKieFileSystem(List<IRuleEngineResource> ruleResources) {
		for (IRuleEngineResource ruleResource : ruleResources) {
			fKieFileSystem.write(ruleResource.getKieFileSystemPath(), ruleResource.getKieResource());
		}
	}

	@Override
	public IStatelessRuleSession createSession() {
		// Checked before any build, so an invalidated base neither compiles nor hands out
		// sessions.
		if (isInvalidated()) {
			throw new InvalidatedRuleBaseException();
		}
		prepareKieContainer();
		try {
			return fPermissionContextExecutor.execute(() -> {
        StatelessRuleSession session = new StatelessRuleSession(fKieContainer.newStatelessKieSession(), this);
        fDiInjector.injectMembers(session);
        return session;
    });
		} catch (Exception e) {
			throw new RuleSessionCreatorException("Cannot create rule session", e);
		}
	}

	/**
	 * Builds only when no container exists, so repeated sessions reuse one compiled container
	 * until a load releases it.
	 */
	private void prepareKieContainer() {
		if (fKieContainer == null) {
			buildKieContainer();
		}
	}

	/**
	 * Build kie container which is a KieModule container in which rules can be
	 * instantiated. Creates and returns a KieContainer for a given release ID.
	 * If this KieContainer is not yet in the repository, it is built from the
	 * files in a given KieFileSystem and then deployed to the repository.
	 */
	private void buildKieContainer() {
		// Warnings are only logged, while any error throws before fKieContainer is assigned,
		// leaving it null so the next createSession retries the build.
		fClassLoaderContextExecutor.execute(() -> {
			KieServices kieServices = KieServices.Factory.get();
			KieBuilder kieBuilder = kieServices.newKieBuilder(fKieFileSystem).buildAll();

			List<Message> warnMessages = kieBuilder.getResults().getMessages(Message.Level.WARNING);
			logWarningMessages(warnMessages);

			List<Message> errorMessages = kieBuilder.getResults().getMessages(Message.Level.ERROR);
			if (errorMessages.size() > 0) {
				throwRuleBuilderException(errorMessages);
			}

			// buildAll registers the built module in the KieRepository under the default release
			// id, so the container is looked up by that id.
			fKieContainer = kieServices.newKieContainer(kieServices.getRepository().getDefaultReleaseId());
		});
	}

	private void logWarningMessages(List<Message> warnMessages) {
		for (Message message : warnMessages) {
			Ivy.log().warn(message);
		}
	}

	private void throwRuleBuilderException(List<Message> errorMessages) {
		StringBuilder errorMsg = new StringBuilder();
		for (Message msg : errorMessages) {
			errorMsg.append(msg);
			// A blank line separates consecutive builder messages in the exception text.
			errorMsg.append("\n\n");
		}
		throw new RuleBuilderException(errorMsg.toString());
	}

	final KieFileSystem getKieFileSystem() {
		return fKieFileSystem;
	}

	/**
	 * Same as loadRulesFromNamespace but an empty result simply writes nothing, which subclasses
	 * rely on when reloading a namespace after deleting its paths.
	 */
	final void loadRulesFromNamespaceAllowEmpty(String namespace) {
		releaseKieContainer();
		List<IRuleEngineResource> ruleResources = fRuleResourceResolver.resolveRules(namespace);
		addResourcesIntoKieFileSystem(ruleResources);
	}

	@Override
	public void loadRules(IRuleResource ruleResource) {
		// Example: namespace com.acme with file a.drl becomes RESOURCES_ROOT/rules/com/acme/a.drl.
		String namespaceAsPath = ruleResource.getNamespace().replace('.', '/');
		IPath kieFilePath = new Path(IRuleEngineResource.RESOURCES_ROOT)
				.append("rules")
				.append(namespaceAsPath)
				.append(ruleResource.getFileName());
		// The check runs on the built path, so the file name decides; a rejected file leaves both
		// the container and the file system untouched.
		if (ResourceUtil.isRuleResource(kieFilePath.toString())) {
			releaseKieContainer();
			fKieFileSystem.write(kieFilePath.toString(), ruleResource.getContent());
		} else {
			throw new RuleLoaderException(String.format("'%s' is not a rule resource.", ruleResource.getFileName()));
		}
	}

	/**
	 * Only subclasses change this, from their change-listener callbacks.
	 */
	final void setInvalidated(boolean invalidated) {
		fInvalidated.set(invalidated);
	}

	@Override
	public boolean isInvalidated() {
		return fInvalidated.get();
	}

}
