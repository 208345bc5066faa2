/*
 * Configures a task switch gateway with three script models that share the incoming flow variables
 * from VariableResolver. The case model holds only those inputs. The script model adds the default
 * outputs and also backs page modification. The post-construct model adds a "task" member
 * variable. The constructor registers the task modifier and the case and output models in
 * scriptingImpl. It also hands out configurators for validators, including one per task config
 * that reads and writes that config on the element by its identifier.
 */
package ch.veltavan.ivy.process.config.gateway;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.element.casemodifier.CaseModifierConfigurator;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputConfigurator;
import ch.veltavan.ivy.process.config.event.end.PageModifierConfigurator;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskAccess;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskModifierConfigurator;
import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfigs;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.ivy.scripting.vars.IvyMemberVariableFactory;

public class TaskSwitchGatewayConfigurator extends AbstractProxyElementConfigurator<TaskSwitchGateway>
        implements PageModifierConfigurator.PageConfigurer, ScriptableOutputConfigurator.ConfigurableScriptOutput,
        CaseModifierConfigurator.ConfigurableCaseModifier, TaskModifierConfigurator.ConfigurableTaskModifier {
    private final IvyScriptInscriptionModel scriptModel;
    private final IvyScriptInscriptionModel caseModel;
    /**
     * Unlike the other two models, this one also exposes "task", which getTaskVariable builds from
     * the script class repository.
     */
    private final IvyScriptInscriptionModel postConstructModel = scriptModelBuilder().
            useDefaultInVariable(false).
            additionalInputVariablesSuppliers(() -> new VariableResolver(this).getInputVariables()).
            additionalInputVariableSupplier(this::getTaskVariable).
            toModel();

    public TaskSwitchGatewayConfigurator(TaskSwitchGateway gateway, ElementConfiguratorContext ctx) {
        super(gateway, ctx);
        // One builder feeds two models. The case model is taken before addDefaultOutputVariables
        // is called, so only the later script model gets the default outputs.
        var builder = scriptModelBuilder().
                useDefaultInVariable(false).
                additionalInputVariablesSuppliers(() -> new VariableResolver(this).getInputVariables());
        caseModel = builder.toModel();
        // The registered task modifier is the no-argument variant, which gets null task access.
        scriptingImpl.putTask(this.toTaskModifierConfigurator());
        scriptingImpl.put("case", caseModel);
        scriptModel = builder.addDefaultOutputVariables().toModel();
        scriptingImpl.put("output", scriptModel);
    }

    private Variable getTaskVariable() {
        return new IvyMemberVariableFactory(getIvyScriptClassRepository()).getMember("task");
    }

    @Override
    public ScriptableOutputConfigurator toScriptConfigurator() {
        return new ScriptableOutputConfigurator(this, scriptModel);
    }

    @Override
    public CaseModifierConfigurator toCaseModifierConfigurator() {
        return new CaseModifierConfigurator(this, caseModel);
    }

    /**
     * The TaskAccess reads the config again from the element by identifier on every get, and
     * writes through setTaskConfig, so edits act on the element rather than on the passed-in
     * config.
     */
    public TaskModifierConfigurator toTaskModifierConfigurator(TaskConfig config) {
        var taskAccess = new TaskAccess(
                () -> getTaskConfig(config),
                this::setTaskConfig);
        return new TaskModifierConfigurator(project, processElement, caseModel, taskAccess, postConstructModel);
    }

    @Override
    public TaskModifierConfigurator toTaskModifierConfigurator() {
        // Gets null instead of a TaskAccess, so it is not tied to any single task config.
        return new TaskModifierConfigurator(project, processElement, caseModel, null, postConstructModel);
    }

    @Override
    public PageModifierConfigurator toPageModifierConfigurator() {
        return new PageModifierConfigurator(this, scriptModel);
    }

    /**
     * Only the identifier of the given config is used; the returned config is the one the element
     * holds now.
     */
    private TaskConfig getTaskConfig(TaskConfig config) {
        return processElement.getTaskConfigs().getTaskConfig(config.identifier());
    }

    /**
     * Stores on the element the TaskConfigs returned by setTaskConfig, with the entry for the new
     * config's identifier replaced.
     */
    private void setTaskConfig(TaskConfig newConfig) {
        TaskConfigs newTaskConfigs = processElement.getTaskConfigs().setTaskConfig(newConfig.identifier(), newConfig);
        processElement.setTaskConfigs(newTaskConfigs);
    }
}
