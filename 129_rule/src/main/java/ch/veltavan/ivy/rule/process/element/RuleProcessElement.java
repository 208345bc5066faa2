/*
 * Describes the rule activity to the process engine. It names the class that executes the activity
 * and the validator that checks its configuration. It also supplies the icon, labels, description
 * and group used to show the activity.
 */
package ch.veltavan.ivy.rule.process.element;

import ch.veltavan.ivy.bpm.exec.IBpmnProcessElement;
import ch.veltavan.ivy.process.extension.IUserProcessExtension;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.rule.process.element.validation.RuleElementValidator;

public class RuleProcessElement implements IBpmnProcessElement {

  public static final String RULE_ACTIVITY = "RuleActivity";

  @Override
  public String getName() {
    return RULE_ACTIVITY;
  }

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public Class<? extends IUserProcessExtension> getExecutor() {
    // RuleCallActivity.class is returned through a raw Class cast, which is why unchecked and raw
    // type warnings are suppressed.
    return (Class<? extends IUserProcessExtension>) (Class) RuleCallActivity.class;
  }

  @Override
  public Class<? extends ElementValidator> getValidator() {
    return RuleElementValidator.class;
  }

  @Override
  public String getIconId() {
    return "std:Rule";
  }

  @Override
  public String getShortLabel() {
    return "Rule";
  }

  @Override
  public String getLabel() {
    return "Rule Activity";
  }

  @Override
  public String getDescription() {
    return "Applies a rule set";
  }

  @Override
  public String getElementGroup() {
    return "interface-activity-group";
  }
}
