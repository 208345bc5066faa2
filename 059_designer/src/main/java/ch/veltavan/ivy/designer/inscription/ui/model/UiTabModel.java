/*
 * Combines widget models into one tab model. Its dirty, default and validation state are derived
 * from the children, and updateFromModel passes down to each child. A validation change in any
 * child makes the tab revalidate.
 */
package ch.veltavan.ivy.designer.inscription.ui.model;

import ch.veltavan.api.API;
import ch.veltavan.ui.model.UiWidgetModel;
import ch.veltavan.ui.model.event.ValidationChangeEvent;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class UiTabModel extends UiWidgetModel<UiTabModel>
{
  private final List<UiWidgetModel<?>> children = new ArrayList<>();
  
  public UiTabModel()
  {
    // The tab's own validation state is the merge of its children's states, starting from SUCCESS.
    withValidator(() -> getChildrenValidationState());
  }
  
  public UiTabModel addChild(UiWidgetModel<?> child)
  {
    API.checkParameterNotNull(child, "child");
    children.add(child);
    dependsOnValueOf(child);
    // Only validation-change events make the whole tab revalidate.
    child.addUiModelListener(event -> {
      if (event instanceof ValidationChangeEvent)
      {
        validate();
      }});
    validate();
    return this;
  }
  
  public UiTabModel addChild(UiTabModel childTab)
  {
    // Adopts the other tab's children one by one, not the tab itself, so each child gets its own
    // listener here.
    childTab.children.forEach(child -> addChild(child));
    return this;
  }
  
  public UiTabModel removeChild(UiWidgetModel<?> child)
  {
    API.checkParameterNotNull(child, "child");
    children.remove(child);
    validate();
    return this;
  }
  
  @Override
  public void updateFromModel()
  {
    children.forEach(child -> child.updateFromModel());
  }
  
  @Override
  public boolean isDirty()
  {
    // Dirty if at least one child is dirty; a tab with no children is not dirty.
    return children.stream().filter(child -> child.isDirty()).findAny().isPresent();
  }
  
  @Override
  public boolean isDefault()
  {
    // Default only when no child differs from its default, so a tab with no children counts as
    // default.
    Optional<UiWidgetModel<?>> nonDefaultChild = children.stream().filter(child -> !child.isDefault()).findAny();
    return !nonDefaultChild.isPresent();
  }
  
  private ValidationState getChildrenValidationState()
  {
    ValidationState validationState = ValidationState.SUCCESS;
    for (UiWidgetModel<?> child : children)
    {
      validationState = validationState.add(child.getValidationState());
    }
    return validationState;
  }

}
