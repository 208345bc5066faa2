/*
 * Checks the form models of a project, or one given form, and gathers the findings into a single
 * result. A fresh Validator is built per call and owns one ResultBuilder. For each form it records
 * the resource URI, reports repeated component cids and invalid or repeated ids across the whole
 * component tree, then walks the tree depth first. Each component is checked by its type-specific
 * validator from ComponentValidatorRegistry and then by GenericPropsValidator. While a container's
 * children are checked, its validator sits on the FormValidationContext stack.
 */
package ch.veltavan.ivy.dialog.form.validation;

import ch.veltavan.ivy.dialog.form.Container;
import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.Form.CommonComponent;
import ch.veltavan.ivy.dialog.form.Form.Component;
import ch.veltavan.ivy.dialog.form.rdm.JsonForm;
import ch.veltavan.ivy.dialog.form.rdm.ProjectFormManager;
import ch.veltavan.ivy.dialog.form.validation.component.ComponentValidatorRegistry;
import ch.veltavan.ivy.dialog.form.validation.component.GenericPropsValidator;
import ch.veltavan.ivy.project.validation.ProjectValidator;
import ch.veltavan.ivy.project.validation.ProjectValidatorContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.ResultBuilder;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("restriction")
public class FormProjectValidator implements ProjectValidator<JsonForm> {

  @Override
  public String id() {
    return "form";
  }

  @Override
  public ProjectValidatorResult validate(ProjectValidatorContext ctx) {
    return new Validator(ctx).validate();
  }
  
  @Override
  public ProjectValidatorResult validate(ProjectValidatorContext ctx, JsonForm data) {
    return new Validator(ctx).validate(data);
  }
  
  /**
   * Short-lived worker with one instance per validate call, so the ResultBuilder it creates
   * collects messages only for that call.
   */
  private static class Validator {
    private final ProjectValidatorContext ctx;
    private final ResultBuilder result;

    private Validator(ProjectValidatorContext ctx) {
      this.ctx = ctx;
      result = ProjectValidatorResult.create();
    }
    
    private ProjectValidatorResult validate() {
      // Every data model of the project goes into the same ResultBuilder, so the returned result
      // covers all forms together.
      ProjectFormManager.of(ctx.project()).getDataModels()
        .forEach(this::validateJsonForm);
      return result.toResult();
    }

    private ProjectValidatorResult validate(JsonForm form) {
      validateJsonForm(form);
      return result.toResult();
    }

    private void validateJsonForm(JsonForm form) {
      // A new context per form keeps one form's validator stack and local variables from reaching
      // the next, while messages still go to the shared builder.
      var context = new FormValidationContext(ctx, form, result);
      validateRdm(form.getFormModel(), context, form.resource().uri());
    }

    public void validateRdm(Form rdm, FormValidationContext context, URI file) {
      // Set before the checks below add messages, so those messages are recorded under this form's
      // resource.
      result.file(file);
      validateUniqueCids(rdm);
      validateUniqueIds(rdm);
      validateContainer(context, rdm);
    }
    
    private void validateContainer(FormValidationContext context, Container container) {
      container.getComponents().forEach(
          c -> validateComponent(context, c));
    }
    
    private void validateComponent(FormValidationContext context, Component component) {
      var validator = ComponentValidatorRegistry.validatorOf(component);
      // Messages from both validators below are located under the component's cid.
      var where =  Path.of(component.getCid());
      validator.validate(context, where);
      // Generic checks run after the type-specific ones for every component, including those that
      // got the no-op validator.
      new GenericPropsValidator(component).validate(context, where);
      if (component instanceof Container c) {
        try {
          // The container's own validator stays on the stack while its children are checked, so if
          // it implements ChildrenLocalVariables, expressions inside the container see the
          // variables it contributes.
          context.pushValidator(validator);
          validateContainer(context, c);
        } finally {
          // Popping in finally keeps the stack balanced even if a child check throws; otherwise
          // later siblings would still see a parent's variables.
          context.popValidator();
        }
      }
    }
    
    private void validateUniqueCids(Container container) {
      HashSet<String> cids = new HashSet<>();
      // Set.add returns false for an already seen cid, so a cid used three times yields two
      // errors, one per extra occurrence, all located at that cid.
      getAllComponents(container).stream()
        .map(Component::getCid)
        .filter(id -> !cids.add(id))
        .forEach(id -> result.add(Message.error(id)
          .text("Form component id is not unique: '"+id+"'")));
    }
    
    private void validateUniqueIds(Container container) {
      var ids = new HashMap<String, String>();
      for (Component component : getAllComponents(container)) {
        // Components that are not CommonComponent or have a blank id are skipped; the whitespace
        // and uniqueness checks are independent, so one id can get both errors.
        if (component instanceof CommonComponent common && StringUtils.isNotBlank(common.getId())) {
          if (common.getId().matches(".*\\s.*")) {
            result.add(Message.error(common.getCid(), "id")
                .text("Form id is invalid: it cannot contain any whitespace characters, found '"+common.getId()+"'"));
          }
          // put returns the cid that last held this id: for id 'x' on c1 then c2 it returns c1,
          // and both c1 and c2 get an error naming the other; a third holder c3 is then paired
          // with c2, not c1.
          String duplicatedId = ids.put(common.getId(), common.getCid());
          if (duplicatedId != null) {
            result.add(Message.error(common.getCid(), "id")
                .text("Form id is not unique, found duplicated id '"+common.getId()+"' on component '"+duplicatedId+"'"));  
            result.add(Message.error(duplicatedId, "id")
                .text("Form id is not unique, found duplicated id '"+common.getId()+"' on component '"+common.getCid()+"'"));
          }
        }
      }
    }

    /**
     * Flattens the tree depth first in pre-order, each container before its children, so the
     * uniqueness checks see nested components too.
     */
    private List<Component> getAllComponents(Container container) {
      var components = new ArrayList<Component>();
      for (Component component : container.getComponents()) {
        components.add(component);
        if (component instanceof Container cont) {
          components.addAll(getAllComponents(cont));
        }
      }
      return components;
    }
  }
}
