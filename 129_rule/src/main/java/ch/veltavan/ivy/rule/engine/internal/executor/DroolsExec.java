/*
 * Compiles a fixed set of rule sources into one Drools KieContainer and runs data objects or DMN
 * inputs against it. The constructor writes the resolver-supplied resources and the
 * caller-supplied rule resources into a KieFileSystem, then builds it inside the injected class
 * loader context executor, logging warnings and turning errors into a RuleException. Once built,
 * the container is reused by every call: each execute opens a fresh stateless session, and
 * executeDMN opens a stateful session that it disposes afterwards.
 */
package ch.veltavan.ivy.rule.engine.internal.executor;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.environment.Ivy;
import ch.veltavan.ivy.rule.engine.RuleEngineConstants;
import ch.veltavan.ivy.rule.engine.api.RuleException;
import ch.veltavan.ivy.rule.engine.api.resource.IRuleResource;
import ch.veltavan.ivy.rule.engine.internal.context.IClassLoaderContextExecutor;
import ch.veltavan.ivy.rule.engine.internal.resolver.IRuleEngineResource;
import ch.veltavan.ivy.rule.engine.internal.util.ResourceUtil;
import ch.veltavan.util.context.ThreadContextClassLoaderContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.kie.api.KieServices;
import org.kie.api.builder.KieBuilder;
import org.kie.api.builder.KieFileSystem;
import org.kie.api.builder.Message;
import org.kie.api.builder.Results;
import org.kie.api.builder.model.KieModuleModel;
import org.kie.api.runtime.KieContainer;
import org.kie.api.runtime.KieSession;
import org.kie.dmn.api.core.DMNContext;
import org.kie.dmn.api.core.DMNDecisionResult;
import org.kie.dmn.api.core.DMNModel;
import org.kie.dmn.api.core.DMNResult;
import org.kie.dmn.api.core.DMNRuntime;

class DroolsExec {

  private final List<IRuleEngineResource> ruleEngineResources;
  private final List<IRuleResource> ruleResources;
  /**
   * Not final because it is assigned from inside the lambda the constructor passes to the context
   * executor.
   */
  private KieContainer kieContainer;
  private final IClassLoaderContextExecutor classLoaderContextExecutor;

  DroolsExec(List<IRuleEngineResource> ruleEngineResource, List<IRuleResource> ruleResources) {
    this.ruleEngineResources = ruleEngineResource;
    this.ruleResources = ruleResources;
    classLoaderContextExecutor = DiCore.getGlobalInjector().getInstance(IClassLoaderContextExecutor.class);
    // Building is eager, so a compile error surfaces as a RuleException from the constructor, not
    // at the first execute call.
    classLoaderContextExecutor.execute(() -> kieContainer = buildKieContainer());
  }
  
  void execute(Object object) {
    // A new stateless session per call inserts the object and fires the rules in one step, so no
    // facts carry over between calls.
    classLoaderContextExecutor.execute(() -> kieContainer.newStatelessKieSession().execute(object));
  }

  void execute(Iterable<?> objects) {
    // The Iterable overload inserts each element as its own fact before firing, rather than the
    // collection as one fact.
    classLoaderContextExecutor.execute(() -> kieContainer.newStatelessKieSession().execute(objects));
  }

  /**
   * Evaluates all decisions of the first DMN model and returns their results by decision name.
   */
  Map<String, Object> executeDMN(Map<String, Object> input) {
    return new ThreadContextClassLoaderContext(DMNRuntime.class).callUncheckedInContext(() -> {
      // The stateless session only serves to reach the KieBase; the stateful session made from it
      // provides the DMNRuntime and must be disposed, hence the finally block.
      KieSession kieSession = kieContainer.newStatelessKieSession().getKieBase().newKieSession();
      try {
      // Models come from the DMN resources compiled into the container; with none, the get(0)
      // below throws IndexOutOfBoundsException.
      DMNRuntime dmnRuntime = kieSession.getKieRuntime(DMNRuntime.class);

      // only the first model will be processed
      DMNModel model = dmnRuntime.getModels().get(0);

      DMNContext dmnContext = dmnRuntime.newContext();
      // Each input entry becomes a top-level context variable under its key; an empty map
      // evaluates with an empty context.
      for (var in : input.entrySet()) {
        dmnContext.set(in.getKey(), in.getValue());
      }

      DMNResult dmnResult = dmnRuntime.evaluateAll(model, dmnContext);
      HashMap<String, Object> result = new HashMap<>();
      // Results are keyed by decision name, e.g. decisions Discount with 0.1 and Eligible with
      // true give {Discount=0.1, Eligible=true}.
      for (DMNDecisionResult dr : dmnResult.getDecisionResults()) {
        result.put(dr.getDecisionName(), dr.getResult());
      }
      return result;
      } finally {
        kieSession.dispose();
      }
    });
  }

  private KieFileSystem buildKieFileSystem() {
    KieFileSystem fileSystem = KieServices.Factory.get().newKieFileSystem();
    final KieModuleModel kieModuleModel = KieServices.Factory.get().newKieModuleModel();
    // An empty module model makes Drools put all written files into one default KieBase with a
    // default session.
    fileSystem.writeKModuleXML(kieModuleModel.toXML());
    for (IRuleEngineResource ruleResource : ruleEngineResources) {
      // Resolver resources supply their own path inside the KieFileSystem; only caller-supplied
      // resources get a path built below.
      fileSystem.write(ruleResource.getKieFileSystemPath(), ruleResource.getKieResource());
    }
    for (IRuleResource ruleResource : ruleResources) {
      writeRuleResource(fileSystem, ruleResource);
    }
    return fileSystem;
  }

  private static void writeRuleResource(KieFileSystem kieFileSystem, IRuleResource ruleResource) {

    // For example, namespace com.acme.rules with file Discount.drl yields
    // RESOURCES_ROOT/RULES_FOLDER_NAME/com/acme/rules/Discount.drl.
    String namespaceAsPath = ruleResource.getNamespace().replace('.', '/');

    IPath kieFilePath = new Path(IRuleEngineResource.RESOURCES_ROOT) // kie resources root
            .append(RuleEngineConstants.RULES_FOLDER_NAME) // add rules folder name
            .append(namespaceAsPath) // namespace
            .append(ruleResource.getFileName()); // rule name with extension

    // The check runs on the full path, and a rejected file aborts the whole build with a
    // RuleException naming the file.
    if (!ResourceUtil.isRuleResource(kieFilePath.toString())) {
      throw new RuleException(
              String.format("'%s' is not a rule resource.", ruleResource.getFileName()));
    }

    // add to kie file system
    kieFileSystem.write(kieFilePath.toString(), ruleResource.getContent());
  }

  private KieContainer buildKieContainer() {
    KieFileSystem kieFileSystem = buildKieFileSystem();
    KieServices kieServices = KieServices.Factory.get();
    // With no explicit pom, buildAll registers the compiled module in the repository under the
    // default release id used below.
    KieBuilder kieBuilder = kieServices.newKieBuilder(kieFileSystem).buildAll();

    Results results = kieBuilder.getResults();
    // Warnings are logged first so they still appear when errors then abort the build.
    handleWarnings(results);
    handleErrors(results);

    // Reached only when the build produced no error messages.
    return kieServices.newKieContainer(kieServices.getRepository().getDefaultReleaseId());
  }

  private void handleWarnings(Results results) {
    List<Message> messages = results.getMessages(Message.Level.WARNING);
    for (Message message : messages) {
      Ivy.log().warn(message);
    }
  }

  private void handleErrors(Results results) {
    List<Message> errorMessages = results.getMessages(Message.Level.ERROR);
    if (!errorMessages.isEmpty()) {
      throwRuleException(errorMessages);
    }
  }

  /**
   * Joins all error texts with newlines, e.g. errors A and B give the message "A\nB".
   */
  private void throwRuleException(List<Message> messages) {
    String msg = messages.stream()
            .map(Message::getText)
            .collect(Collectors.joining("\n"));
    throw new RuleException(msg);
  }
}
