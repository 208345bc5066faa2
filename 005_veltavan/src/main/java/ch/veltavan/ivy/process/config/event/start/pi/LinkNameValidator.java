/*
 * Checks that a Java-based start event's link name is unique, using UniqueNameService keyed by
 * each event's link name. If it is not unique, one error naming the link name and listing the pids
 * of the duplicates is added to the validation context's result. validate is the entry point, and
 * it runs only this uniqueness check.
 */
package ch.veltavan.ivy.process.config.event.start.pi;

import ch.veltavan.ivy.process.config.element.ElementConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.JavaBasedStartEvent;
import ch.veltavan.ivy.process.model.service.unique.UniqueNameService;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

import java.util.function.Function;
import java.util.stream.Collectors;

public class LinkNameValidator
{

  /**
   * Key function for UniqueNameService: elements are compared by the value of getLinkName.
   */
  private static final Function<JavaBasedStartEvent, String> LINK_NAME = JavaBasedStartEvent::getLinkName;

  private final ElementConfigurator<? extends JavaBasedStartEvent> configurator;
  private final ProcessValidationContext ctx;

  public LinkNameValidator(ElementConfigurator<? extends JavaBasedStartEvent> configurator, ProcessValidationContext ctx)
  {
    this.configurator = configurator;
    this.ctx = ctx;
  }

  public void validate()
  {
    validateUniqueLinkName();
  }

  private void validateUniqueLinkName()
  {
    var service = new UniqueNameService<JavaBasedStartEvent>(configurator.getElement(), LINK_NAME, JavaBasedStartEvent.class);
    if (service.isDuplicated())
    {
      var linkName = configurator.getElement().getLinkName();
      // Example: link name "start" with duplicates of pids P1 and P2 gives "...already exists in
      // this process. Duplicate Pids: 'P1', 'P2'".
      String errorMsg = "A link name '" + linkName + "' already exists in this process. Duplicate Pids: ";
      var duplicatedPids = service.getDuplicates().stream()
              .map(start -> "'"+start.getPid()+"'")
              .collect(Collectors.joining(", "));
      var msg = ProjectValidatorResult.Message.error().text(errorMsg.concat(duplicatedPids));
      ctx.result().add(msg);
    }
  }

}
