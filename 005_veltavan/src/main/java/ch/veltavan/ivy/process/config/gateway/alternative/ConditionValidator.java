/*
 * Checks the conditions of an Alternative gateway and adds warnings to the validation context's
 * result. It reads the raw expressions in map order and warns about a blank condition before the
 * last one. It then warns about condition keys that match no outgoing connector, and finally
 * validates each expression as IvyScript that must return boolean. Message paths are "conditions"
 * plus the zero-based index.
 */
package ch.veltavan.ivy.process.config.gateway.alternative;

import ch.veltavan.ivy.datawrapper.validation.IvyScriptInscriptionValidator;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.gateway.Alternative;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class ConditionValidator
{
  private static final Path PATH = Path.of("conditions");
  private final AlternativeConfigurator configurator;
  private final ProcessValidationContext ctx;
  /**
   * Raw expressions in map order. validate fills this list before calling the helpers that look up
   * indexes in it.
   */
  private List<String> conditions;

  public ConditionValidator(AlternativeConfigurator configurator, ProcessValidationContext ctx)
  {
    this.configurator = configurator;
    this.ctx = ctx;
  }

  public void validate()
  {
    LinkedHashMap<String, IvyScriptExpression> map = this.configurator
            .getElement()
            .getConditions()
            .conditions();
    this.conditions = map.values().stream().map(IvyScriptExpression::getRawExpression).toList(); 
    long numberOfSequenceFlows = this.conditions.size();
    // Only conditions before the last are checked for being blank: with three conditions the limit
    // is two, so a blank last condition is not reported here.
    if(numberOfSequenceFlows > 1)
    {
      this.conditions.stream()
              .limit(numberOfSequenceFlows -1)
              .forEach(this::validateIfConditionEmpty);
    }
    // Field ids of the element's current outgoing flows. A condition key outside this set is
    // reported with its index in the key order.
    Set<String> outIds = this.configurator.getElement().getOutgoing().stream()
      .map(BaseElement::getPid)
      .map(PID::getFieldIds)
      .collect(Collectors.toSet());
    LinkedList<String> keys = new LinkedList<>(map.keySet());
    map.keySet().stream()
            .filter(Predicate.not(outIds::contains))
            .forEach(outId -> warnOblivion(outId, keys.indexOf(outId)));
    this.conditions.forEach(this::validateCondition);
  }

  private void validateIfConditionEmpty(String condition)
  {
    if(StringUtils.isBlank(condition))
    {
      Message msg = Message
              .warn(path(condition))
              .text(conditionX(condition) + " is empty which always evaluates to true. Following conditions are ignored.");
      this.ctx.result().add(msg);
    }
    
  }

  private void validateCondition(String condition)
  {
    new IvyScriptInscriptionValidator(this.ctx, this.configurator.scriptModel)
    .withJson(path(condition))
    .withRequiredReturnType(IIvyScriptClassRepository::getBooleanClass)
    .withValidationText(conditionX(condition) + ": {0}")    
    .validateExpression(new IvyScriptExpression(condition));
  }
  
  /**
   * The index arrives zero-based and is shown one-based: index 2 gives the text "Condition #3",
   * while the path keeps index 2.
   */
  private void warnOblivion(String fieldIds, Integer condition)
  {
    Message msg = Message
            .warn(PATH.add(condition))
            .text("Condition #"+(condition + 1)+ " references a no longer existing connector " + fieldIds);
    this.ctx.result().add(msg);
  }
  
  /**
   * The number comes from indexOf on the expression text, so identical expressions, such as two
   * blank ones, both get the first match's number, e.g. "Condition #1".
   */
  private String conditionX(String condition)
  {
    return "Condition #" + (this.conditions.indexOf(condition) + 1);
  }
  

  private Path path(String condition)
  {
    return PATH.add(conditions.indexOf(condition));
  }

}
