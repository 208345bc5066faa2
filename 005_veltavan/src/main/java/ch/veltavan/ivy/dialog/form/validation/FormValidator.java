/*
 * Validates a form file in two stages. First it checks the whole component tree: cids must be
 * unique, and non-blank ids must contain no whitespace and must be unique; these messages are
 * written straight to the result. Then each component is validated recursively by its registered
 * validator plus GenericPropsValidator, and these collect messages in a separate
 * ProjectValidatorResult that is copied into the form result afterwards, each message with its
 * json path. Because jsonPath mutates the shared result, every message is preceded by a call that
 * sets its own path.
 */
package ch.veltavan.ivy.dialog.form.validation;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.dialog.configuration.FormNameExtensions;
import ch.veltavan.ivy.dialog.form.Container;
import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.Form.CommonComponent;
import ch.veltavan.ivy.dialog.form.Form.Component;
import ch.veltavan.ivy.dialog.form.rdm.FormManager;
import ch.veltavan.ivy.dialog.form.rdm.JsonForm;
import ch.veltavan.ivy.dialog.form.validation.component.ComponentValidatorRegistry;
import ch.veltavan.ivy.dialog.form.validation.component.GenericPropsValidator;
import ch.veltavan.ivy.lsp.common.validation.JsonPath;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;
import ch.veltavan.ivy.resource.validation.restricted.AbstractIvyValidator;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.validation.Severity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class FormValidator extends AbstractIvyValidator
{
  @Override
  protected void validate(IvyValidationEvent event, IvyValidationResult result, IProgressMonitor monitor) throws Exception
  {
    var resource = event.getResource();
    // Non-form resources produce no messages and leave the monitor untouched.
    if (!FormNameExtensions.isForm(resource))
    {
      return;
    }

    var formManager = FormManager.instance().getProjectDataModelFor(event.getProject());
    var progress = MonitorUtil.begin(monitor, "Validate data class", 100);
    var form = formManager.getDataModelFor(resource);
    // Wrapping the result lets each message carry a json path into the form.
    validate(form.getFormModel(), FormValidationResult.of(result), progress);
  }

  public void validate(Form form, FormValidationResult result, SubMonitor progress)
  {
    try
    {
      validateUniqueCids(result, form);
      validateUniqueIds(result, form);
      // Component validators write into this fresh ProjectValidatorResult, not into the form
      // result; addMessages copies them over once the whole tree is done.
      var context = new FormValidationContext(ProjectValidatorResult.create());
      validateContainer(context, form);
      addMessages(result, context.result().toResult());

      // ensureDone in the finally block completes the progress even when a validator throws.
      MonitorUtil.newSub(progress, 34);
    }
    finally
    {
      MonitorUtil.ensureDone(progress);
    }
  }

  private void validateContainer(FormValidationContext context, Container container)
  {
    container.getComponents()
        .forEach(c -> validateComponent(context, c));
  }

  private void validateComponent(FormValidationContext context, Component component)
  {
    // The path starts at the component's cid, so its messages point at that component in the json.
    var where = Path.of(component.getCid());
    var validator = ComponentValidatorRegistry.validatorOf(component);

    validator.validate(context, where);
    new GenericPropsValidator(component).validate(context, where);
    // A container's validator stays pushed while its children are validated, so it can give them
    // local variables.
    if (component instanceof Container container)
    {
      context.pushValidator(validator);
      try
      {
        validateContainer(context, container);
      }
      finally
      {
        context.popValidator();
      }
    }
  }

  /**
   * Moves the messages of the component validators into the result, each at its json path.
   */
  private static void addMessages(FormValidationResult result, ProjectValidatorResult validated)
  {
    for (var message : validated.messages())
    {
      // A message without a location path gets jsonPath(null), which clears the path left by the
      // previous message, so no stale path is attached to it.
      var path = message.location().path();
      result.jsonPath(path == null ? null : new JsonPath(path.parts().toArray(String[]::new)))
        .addValidationMessage(toSeverity(message.severity()), message.text());
    }
  }

  private static Severity toSeverity(ProjectValidatorResult.Severity severity)
  {
    return switch (severity)
    {
      case INFO -> Severity.INFO;
      case WARN -> Severity.WARNING;
      case ERROR -> Severity.ERROR;
    };
  }

  private void validateUniqueCids(FormValidationResult result, Container container)
  {
    Set<String> cids = new HashSet<>();
    // HashSet.add returns false for a repeat, so only second and later occurrences are reported:
    // cids a, b, a give one error for 'a'.
    getAllComponents(container).stream()
        .map(Component::getCid)
        .filter(id -> !cids.add(id))
        .forEach(id -> result.jsonPath(id).addValidationMessage(Severity.ERROR, "Form component id is not unique: '" + id + "'"));
  }

  private void validateUniqueIds(FormValidationResult result, Container container)
  {
    Map<String, String> ids = new HashMap<>();
    for (Component component : getAllComponents(container))
    {
      if (component instanceof CommonComponent common && StringUtils.isNotBlank(common.getId()))
      {
        // Whitespace anywhere counts, so "first name" is rejected; whitespace-only ids are blank
        // and were already skipped.
        if (common.getId().matches(".*\\s.*"))
        {
          result.jsonPath(new JsonPath(common.getCid(), "id"))
            .addValidationMessage(
              Severity.ERROR,
              "Form id is invalid: it cannot contain any whitespace characters, found '" + common.getId() + "'");
        }

        // put returns the cid that last held this id and stores the current one, so both
        // components get a message. With c1, c2 and c3 all using id x, the pair c1/c2 is reported,
        // then c2/c3, so c2 gets two messages.
        var duplicatedId = ids.put(common.getId(), common.getCid());
        if (duplicatedId != null)
        {
          result.jsonPath(new JsonPath(common.getCid(), "id"))
            .addValidationMessage(
              Severity.ERROR,
              "Form id is not unique, found duplicated id '" + common.getId() + "' on component '" + duplicatedId + "'");

          result.jsonPath(new JsonPath(duplicatedId, "id"))
            .addValidationMessage(
              Severity.ERROR,
              "Form id is not unique, found duplicated id '" + common.getId() + "' on component '" + common.getCid() + "'");
        }
      }
    }
  }

  /**
   * Walks the tree depth-first, each container before its children; the root container itself is
   * not added.
   */
  private List<Component> getAllComponents(Container container)
  {
    var components = new ArrayList<Component>();
    for (var component : container.getComponents())
    {
      components.add(component);

      if (component instanceof Container cont)
      {
        components.addAll(getAllComponents(cont));
      }
    }

    return components;

  }

}
