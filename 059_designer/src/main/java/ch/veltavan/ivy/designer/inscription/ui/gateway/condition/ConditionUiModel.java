/*
 * Adapts an AlternativeConfigurator's conditions to the condition table. Reading maps each
 * Condition to a PidRow whose name is the target label and whose value is the expression. Writing
 * maps rows back to Conditions in the same order, dropping the labels. The table model is created
 * in the constructor and added to the tab, with a validator based on ConditionValidator and a
 * default value made of blank rows for the current conditions.
 */
package ch.veltavan.ivy.designer.inscription.ui.gateway.condition;

import ch.veltavan.ivy.designer.inscription.ui.gateway.condition.ConditionTable.PidRow;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.gateway.alternative.AlternativeConfigurator;
import ch.veltavan.ivy.process.config.gateway.alternative.AlternativeConfigurator.Condition;
import ch.veltavan.ivy.process.config.gateway.alternative.ConditionValidator;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessElementFactory;
import ch.veltavan.ivy.process.model.element.gateway.Alternative;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class ConditionUiModel extends UiModel<Alternative, AlternativeConfigurator> {

  public final ConditionTable.UiModel conditionTable;
  /**
   * Turns a condition's target element into the label shown in the Target column.
   */
  private Function<NodeElement, String> nodeLabelProvider;

  public ConditionUiModel(AlternativeConfigurator configurator) {
    // By default, the label is the simple name of the element's interface type, as reported by
    // ProcessElementFactory.
    this(configurator, target -> getUiInfoName(target));
  }

  private static String getUiInfoName(NodeElement target) {
    return ProcessElementFactory.getInterfaceTypeFor(target).getSimpleName();
  }

  public ConditionUiModel(AlternativeConfigurator configurator, Function<NodeElement, String> nodeLabelProvider) {
    super(configurator);
    this.nodeLabelProvider = nodeLabelProvider;

    // Created only after nodeLabelProvider is set, because getConditions, reached through the
    // table's supplier, uses it for the labels.
    conditionTable = createConditionTableModel();
    tab.addChild(conditionTable);

  }

  private ConditionTable.UiModel createConditionTableModel() {
    Supplier<List<PidRow>> get = this::getConditions;
    Consumer<List<PidRow>> set = this::setConditions;
    return (ConditionTable.UiModel) new ConditionTable.UiModel(get, set, configurator.scriptModel)
            .withValidator(this::validateCondition)
            .withDefaultValue(getEmptyConditions());
  }

  private List<PidRow> getEmptyConditions() {
    // Each existing condition keeps its pid, but the label and expression are empty strings, so
    // the default still has one row per target.
    return configurator.getConditions().stream()
            .map(cond -> new PidRow(cond.pid, "", ""))
            .collect(Collectors.toCollection(LinkedList::new));
  }

  private void setConditions(List<PidRow> entries) {
    // Row order becomes condition order, so moving rows in the table reorders the configurator's
    // conditions; the row names are not written back.
    configurator.setConditions(entries.stream()
            .map(entry -> new Condition(entry.pid, entry.value))
            .collect(Collectors.toCollection(LinkedList::new)));
  }

  private List<PidRow> getConditions() {
    // The cast requires getConditions to return a LinkedList at runtime; any other list type would
    // throw ClassCastException.
    LinkedList<Condition> conditions = (LinkedList<Condition>) configurator.getConditions();
    return conditions.stream()
            .map(cond -> new PidRow(cond.pid, configurator.getLabel(nodeLabelProvider, cond.pid), cond.expression))
            .collect(Collectors.toCollection(LinkedList::new));
  }

  private ValidationState validateCondition() {
    // A ConditionValidator is built over the configurator and a result collector, and its validate
    // method produces the state shown on the table.
    return new UiModelValidation<>(
            result -> new ConditionValidator(configurator, result))
            .validateWith(ConditionValidator::validate);
  }
}
