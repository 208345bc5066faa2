/*
 * Validates a dialog event start in three steps. UniqueNameService must report no duplicate of its
 * name, its output script must pass ScriptableOutputValidator, and it must sit inside an
 * HTML_DIALOG process.
 */
package ch.veltavan.ivy.process.config.event.dialog;

import ch.veltavan.ivy.process.config.element.script.ScriptableOutputValidator;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogEventStart;
import ch.veltavan.ivy.process.model.service.unique.UniqueNameService;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message;

import java.util.stream.Collectors;

public class HtmlDialogEventStartValidator implements ElementValidator {


    private final HtmlDialogEventStartConfigurator configurator;

    /**
     * Creates new HtmlDialogEventStartValidator
     * @param configurator
     */
    public HtmlDialogEventStartValidator(HtmlDialogEventStartConfigurator configurator) {
        this.configurator = configurator;
    }

    @Override
    public void validate(ProcessValidationContext ctx) {
        // All three checks run every time; a duplicate name does not stop the script check or the
        // placement check.
        validateUniqueName(ctx);
        new ScriptableOutputValidator(configurator.toScriptConfigurator(), ctx).validate();
        new HtmlDialogElementValidator(configurator, ctx).validate();
    }

    private void validateUniqueName(ProcessValidationContext ctx) {
        UniqueNameService<HtmlDialogEventStart> service = new UniqueNameService<>(configurator.getElement());
        if(service.isDuplicated()) {
            String name = configurator.getElement().getName();
            String errorMsg = "An Event Start with name '" + name + "' already exists in this process. Duplicate Pids: ";
            // Example: duplicates with PIDs A and B produce the fixed text followed by 'A', 'B',
            // each quoted and separated by a comma and a space.
            String duplicatedPids = service.getDuplicates().stream()
                    .map(start -> "'" + start.getPid() + "'")
                    .collect(Collectors.joining(", "));

            Message msg = Message.error().text(errorMsg.concat(duplicatedPids));
            ctx.result().add(msg);
        }
    }
}
