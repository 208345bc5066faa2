package ch.veltavan.ivy.rule.process.element.validation;

import ch.veltavan.ivy.datawrapper.validation.IvyScriptInscriptionValidator;
import ch.veltavan.ivy.process.config.activity.pi.ThirdPartyProgramInterfaceConfigurator;
import ch.veltavan.ivy.process.model.element.activity.ThirdPartyProgramInterface;
import ch.veltavan.ivy.process.model.element.value.bean.UserConfig;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.rule.process.element.RuleModel;
import ch.veltavan.ivy.rule.process.element.RuleResolver;

import java.util.function.Supplier;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class RuleConfigValidator {

  private final ThirdPartyProgramInterfaceConfigurator configurator;
  private final RuleAccess rule;
  private final IvyValidationResult result;

  private static RuleAccess createRuleAccess(UserConfig config) {
    // The model is reloaded from the user config on every get, so it always reflects the current
    // configuration.
    Supplier<RuleModel> get = () -> {
      return RuleModel.load(config);
    };
    return new RuleAccess(get, null);
  }

  public RuleConfigValidator(ThirdPartyProgramInterfaceConfigurator configurator, IvyValidationResult result) {
    this.configurator = configurator;
    this.result = result;
    var rpi = ((ThirdPartyProgramInterface) configurator.getElement());
    this.rule = createRuleAccess(rpi.getUserConfig());
  }

  public void validateNamespace() {
    var namespace = this.rule.get().readNamespace();
    // An empty namespace is not checked and produces no error.
    if (StringUtils.isNotEmpty(namespace)) {
      var ruleResolver = new RuleResolver(IIvyProject.of(configurator.project));
      var namespaces = ruleResolver.findAvailableRulenamespaces();
      if (ArrayUtils.contains(namespaces, namespace)) {
        // A known namespace records its folder as a dependency of the result.
        result.addDependency(ruleResolver.getNamespaceFolder(namespace));
      } else {
        // In MessageFormat, "''" prints a single quote, so this shows as 'cinema.ticket'.
        result.addValidationError("Rule Namespace error: Unknown namespace ''{0}''", namespace);
      }
    }
  }
  
  /**
   * Runs even when the namespace is empty or unknown.
   */
  public void validateDataObject() {
    var dataObject = this.rule.get().readDataObject();
    var validator = new IvyScriptInscriptionValidator(result, configurator.scriptModel);
    validator.validateExpression(dataObject);
  }

  /**
   * Namespace is checked first, then the data object; both write to the same result.
   */
  public void validate() {
    validateNamespace();
    validateDataObject();
  }

}
