/*
 * Gives a dialog event start a single output script model that uses the default in variable and
 * the default output variables. The model is registered as the element's output scripting and is
 * handed to a ScriptableOutputConfigurator for validation.
 */
package ch.veltavan.ivy.process.config.event.dialog;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogEventStart;

public class HtmlDialogEventStartConfigurator extends AbstractProxyElementConfigurator<HtmlDialogEventStart>
        implements ScriptableOutputConfigurator.ConfigurableScriptOutput {

    /**
     * Built in a field initializer, which runs after the super constructor returns. This makes the
     * inherited scriptModelBuilder usable here, before the constructor body registers the model.
     */
    private final IvyScriptInscriptionModel outputModel = scriptModelBuilder()
            .useDefaultInVariable(true)
            .addDefaultOutputVariables()
            .toModel();

    public HtmlDialogEventStartConfigurator(HtmlDialogEventStart processElement, ElementConfiguratorContext ctx) {
        super(processElement, ctx);
        scriptingImpl.putOutput(outputModel);
    }

    @Override
    public ScriptableOutputConfigurator toScriptConfigurator() {
        return new ScriptableOutputConfigurator(this, outputModel);
    }
}
