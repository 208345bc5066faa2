/*
 * Converts between Mappings and the tree's assignments. Each Mapping shows as an assignment of its
 * right side to its left side. Edited assignments become mappings again from their path and
 * expression. The default value is an empty Mappings.
 */
package ch.veltavan.ivy.ui.model;

import ch.veltavan.ivy.datawrapper.AssignmentDescription;
import ch.veltavan.ivy.datawrapper.AssignmentDescriptionWithType;
import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;

import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class UiMappingTreeTableModel extends AbstractUiMappingTreeTableModel<UiMappingTreeTableModel, Mappings> {

  public UiMappingTreeTableModel(Supplier<Mappings> supplier, Consumer<Mappings> consumer,
          IvyScriptInscriptionModel scriptModel) {
    super(supplier, consumer, new Mappings(new Mapping[0]), scriptModel);
  }

  @Override
  protected AssignmentDescription[] toAssignmentDescriptions(Mappings mappings) {
    // Produces one description per mapping, in list order.
    return mappings.asList().stream()
            .map(mapping -> new AssignmentDescription(mapping.getLeftSide(), mapping.getRightSide()))
            .toArray(AssignmentDescription[]::new);
  }

  @Override
  protected Mappings toMappings(AssignmentDescriptionWithType[] assignmentDescriptors) {
    // Only the path and expression of each typed description are kept. The type information is not
    // carried into the Mapping.
    Mapping[] mappings = Arrays.asList(assignmentDescriptors).stream()
            .map(assignment -> new Mapping(assignment.getPath(), assignment.getExpression()))
            .toArray(Mapping[]::new);
    return new Mappings(mappings);
  }

}
