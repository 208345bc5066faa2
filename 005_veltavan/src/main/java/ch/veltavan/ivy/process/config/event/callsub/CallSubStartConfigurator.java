/*
 * Builds the two script models of a callable sub start. One maps the call's input parameters into
 * process data, and the other maps process data into the call result. Both are registered under
 * the keys input and result, and they are handed to the InputParamConfigurator and
 * ResultConfigurator that the validators use. Parameter and result variables are derived from the
 * element's call signature through CallSignatureConverter.
 */
package ch.veltavan.ivy.process.config.event.callsub;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.event.start.CallSignatureConverter;
import ch.veltavan.ivy.process.config.event.start.InputParamConfigurator;
import ch.veltavan.ivy.process.config.event.start.ResultConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * call sub
 */
public class CallSubStartConfigurator extends AbstractProxyElementConfigurator<CallSubStart>
        implements InputParamConfigurator.ConfigurableInputParams,
        ResultConfigurator.ConfigurableResult {

    private final IvyScriptInscriptionModel paramModel;
    private final IvyScriptInscriptionModel resultModel;
    /**
     * Param variables are keyed by signature, so a signature that was already converted reuses its
     * variable. A changed signature adds a new entry, and older entries stay in the map.
     */
    private final Map<CallSignature, Variable> paramCache = new HashMap<>();

    public CallSubStartConfigurator(CallSubStart processElement, ElementConfiguratorContext ctx) {
        super(processElement, ctx);

        // The input model reads the param variable through a supplier, so each request uses the
        // signature the element holds at that moment.
        var scriptBuilder = scriptModelBuilder()
                .additionalInputVariableSupplier(this::getParamVariable);
        paramModel = scriptBuilder.addDefaultOutputVariables().toModel();
        // The result model writes a single output variable built from the signature, and it uses
        // the callee result mapping help for its in variable.
        resultModel = scriptModelBuilder()
                .outputVariablesSupplier(() -> Collections.singletonList(getResultVariable()))
                .useDefaultInVariable(IvyScriptProcessVariableHelp.HelpContext.CALLEE_RESULT_MAPPING) // show mapping help
                .toModel();

        scriptingImpl.put("input", paramModel);
        scriptingImpl.put("result", resultModel);
    }

    public Variable getParamVariable() {
        return paramCache.computeIfAbsent(processElement.getSignature(), this::createParamVariable);
    }

    private Variable createParamVariable(CallSignature signature) {
        return createSignatureConverter(signature).toParamVariable();
    }

    public Variable getResultVariable() {
        // Unlike the param variable, the result variable is not cached; each call builds a new
        // converter from the current signature.
        return getSignatureConverter().toResultVariable();
    }

    private CallSignatureConverter getSignatureConverter() {
        return createSignatureConverter(processElement.getSignature());
    }

    private CallSignatureConverter createSignatureConverter(CallSignature signature) {
        return new CallSignatureConverter(signature, getIvyScriptClassRepository(),
                IvyScriptProcessVariableHelp.HelpContext.CALLEE);
    }

    @Override
    public InputParamConfigurator toInputParamConfigurator() {
        return new InputParamConfigurator(this, paramModel);
    }

    @Override
    public ResultConfigurator toResultConfigurator() {
        return new ResultConfigurator(this, resultModel);
    }
}
