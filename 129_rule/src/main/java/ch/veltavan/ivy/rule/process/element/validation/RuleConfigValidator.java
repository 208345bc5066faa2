/*
 * Checks the settings of one rule activity and reports problems into the validation context. The
 * constructor wraps the element's user config in a RuleAccess whose supplier reloads the model on
 * every get. validate checks that a non-empty namespace is one the project offers, then passes the
 * data object expression to the script validator.
 */
package ch.veltavan.ivy.rule.process.element.validation;

import ch.veltavan.ivy.datawrapper.validation.IvyScriptInscriptionValidator;
import ch.veltavan.ivy.process.config.activity.pi.ThirdPartyProgramInterfaceConfigurator;
import ch.veltavan.ivy.process.model.element.activity.ThirdPartyProgramInterface;
import ch.veltavan.ivy.process.model.element.value.bean.UserConfig;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message;
import ch.veltavan.ivy.rule.process.element.RuleModel;
import ch.veltavan.ivy.rule.process.element.RuleResolver;

import java.util.function.Supplier;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class RuleConfigValidator {

  private final ThirdPartyProgramInterfaceConfigurator configurator;
  private final RuleAccess rule;
  private final ProcessValidationContext ctx;

  /**
   * No consumer is given; the validator only reads through this access.
   */
  private static RuleAccess createRuleAccess(UserConfig config) {
    Supplier<RuleModel> get = () -> {
      return RuleModel.load(config);
    };
    return new RuleAccess(get, null);
  }

  public RuleConfigValidator(ThirdPartyProgramInterfaceConfigurator configurator, ProcessValidationContext ctx) {
    this.configurator = configurator;
    this.ctx = ctx;
    var rpi = configurator.getElement();
    this.rule = createRuleAccess(rpi.getUserConfig());
  }

  public void validateNamespace() {
    var namespace = this.rule.get().readNamespace();
    // An empty namespace is not reported. Only a non-empty value missing from the project's
    // namespaces adds an error, for example 'cinema.tickets' when only 'cinema.ticket' exists. The
    // error is tagged with the namespace key, and the doubled quotes print as single quotes around
    // the value.
    if (StringUtils.isNotEmpty(namespace)) {
      var ruleResolver = new RuleResolver(configurator.project);
      var namespaces = ruleResolver.findAvailableRulenamespaces();
      if (!ArrayUtils.contains(namespaces, namespace)) {
        ctx.result().add(Message.error(RuleModel.Key.NAMESPACE).text("Rule Namespace error: Unknown namespace ''{0}''", namespace));
      }
    }
  }
  
  public void validateDataObject() {
    var dataObject = this.rule.get().readDataObject();
    var validator = new IvyScriptInscriptionValidator(ctx, configurator.scriptModel);
    validator.validateExpression(dataObject);
  }

  public void validate() {
    validateNamespace();
    validateDataObject();
  }

}
