/*
 * Carries the per-form state that component validators share: the result builder, the project
 * context, an EL context for expression checks and the form for lookups by cid. Expression scopes
 * come from two sources that localVariables merges: variables set for the current check, and those
 * contributed by stacked validators that implement ChildrenLocalVariables. Callers must pair
 * pushValidator with popValidator and setLocalVariables with resetLocalVariables.
 */
package ch.veltavan.ivy.dialog.form.validation;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.form.Container;
import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.Form.Component;
import ch.veltavan.ivy.dialog.form.rdm.JsonForm;
import ch.veltavan.ivy.dialog.form.validation.component.ComponentValidatorRegistry.ComponentValidator;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElContext;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElLocalVariable;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.TypeRepository;
import ch.veltavan.ivy.project.validation.ProjectValidatorContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.ResultBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@SuppressWarnings("restriction")
public class FormValidationContext {

  private final ProjectValidatorContext ctx;
  private final ResultBuilder result;
  private final ElContext elContext;
  private final List<ComponentValidator> componentStack = new ArrayList<>();
  private final List<ElLocalVariable> localVariables = new ArrayList<>();
  private final Form form;
  
  public FormValidationContext(ProjectValidatorContext ctx, JsonForm form, ResultBuilder result) {
    this.ctx = ctx;
    this.form = form.getFormModel();
    this.result = result;
    // The EL context resolves types through the project's Java index and receives a method
    // reference to localVariables instead of a fixed list, so it can ask for the variables in
    // scope when an expression is checked.
    elContext = ElContext.forForm(
        TypeRepository.forIndex(ctx.javaIndex()),
            (IProjectUserDialog)form.getUserDialog(),
        this::localVariables);
  }

  /**
   * Without a form, findComponent always returns null; the EL context comes from the testing
   * builder instead.
   */
  public FormValidationContext(ProjectValidatorContext ctx, ResultBuilder result) {
    this.result = result;
    this.ctx = ctx;
    this.form = null;
    elContext = ElContext.createForTesting()
          .localVariables(this::localVariables)
          .toElContext();
  }
  
  /**
   * Leaves the project context null, so context() returns null for contexts built this way.
   */
  public FormValidationContext(ResultBuilder result) {
    this(null, result);
  }
  
  public ResultBuilder result() {
    return result;
  }

  public ProjectValidatorContext context() {
    return ctx;
  }

  public ElContext elContext() {
    return elContext;
  }

  public void pushValidator(ComponentValidator component) {
    // Appended at the end, so the last element is the validator of the innermost container being
    // walked.
    componentStack.addLast(component);
  }
  
  public void popValidator() {
    // Removes the innermost entry; List.removeLast throws on an empty list, so each call must
    // follow a matching push.
    componentStack.removeLast();
  }

  private List<ElLocalVariable> localVariables() {
    // Copies the explicitly set variables first, then adds those of each stacked validator
    // implementing ChildrenLocalVariables, outermost container first.
    var vars = new ArrayList<>(localVariables);
    vars.addAll(componentStack.stream()
      .filter(ChildrenLocalVariables.class::isInstance)
      .map(ChildrenLocalVariables.class::cast)
      .flatMap(lv -> lv.childrenLocalVariables(this).stream())
      .toList());
    return vars;
  }

  public void setLocalVariables(List<ElLocalVariable> localVariables) {
    // Appends rather than replaces, so variables pile up until resetLocalVariables clears them.
    this.localVariables.addAll(localVariables);
  }

  public void resetLocalVariables() {
    localVariables.clear();
  }

  public Component findComponent(String componentId) {
    if(form == null)
      return null;
    return findComponent(form, componentId);
  }
  
  /**
   * Depth-first search: a component is compared before its children, the first match in component
   * order wins, and null means no match.
   */
  private Component findComponent(Component component, String componentId) {
    if (component.getCid().equals(componentId)) {
      return component;
    }
    if (component instanceof Container container) {
      return findComponent(container, componentId);
    }
    return null;
  }

  private Component findComponent(Container container, String componentId) {
    return container.getComponents().stream()
      .map(c -> findComponent(c, componentId))
      .filter(Objects::nonNull)
      .findFirst()
      .orElse(null);
  }

  public interface ChildrenLocalVariables {
    List<ElLocalVariable> childrenLocalVariables(FormValidationContext context);
  }
}
