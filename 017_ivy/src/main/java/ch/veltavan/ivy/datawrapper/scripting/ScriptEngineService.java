/*
 * Builds IvyScript contexts holding the variables a script may use on a process element or a data
 * wrapper action, plus a variable named "engine" typed as MinimalLegacyEngine. Each public entry
 * point turns its source into two suppliers, one for the variable list and one for the class
 * repository. The private builder creates a fresh context, copies the variables, appends the
 * engine variable and declares them all. For process elements the factory's configurator supplies
 * the variables for the aspect. Without a configurator, an outgoing-condition sequence flow
 * borrows the context of its source Alternative gateway.
 */
package ch.veltavan.ivy.datawrapper.scripting;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.internal.ActionBaseInfo;
import ch.veltavan.ivy.process.config.element.ElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorFactory;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.element.gateway.Alternative;
import ch.veltavan.ivy.process.rdm.ProcessModelInternas;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableAlreadyDeclaredException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

public class ScriptEngineService {

  private static final Logger LOGGER = Logger.getClassLogger(ScriptEngineService.class);

  /** Name of the variable under which the {@link MinimalLegacyEngine} is declared in a script context. */
  private static final String ENGINE_VAR_NAME = "engine";

  /**
   * Yields null when no configurator is created, unless the element is a SequenceFlow checked
   * under OUT_COND whose source is an Alternative. In that case the gateway is resolved with the
   * same aspect, so the condition sees the gateway's variables.
   */
  public static IIvyScriptContext getContext(BaseElement element, String aspect) {
    ElementConfigurator<BaseElement> configurator = ElementConfiguratorFactory.create(element,
        ElementConfiguratorContext.of(ProcessModelInternas.projectModelOf(element.getRootProcess())));
    if (configurator != null) {
      return getContext(configurator, aspect);
    } else {
      if (Aspects.OUT_COND.equals(aspect) && element instanceof SequenceFlow) {
        NodeElement previousElement = ((SequenceFlow) element).getSource();
        if (previousElement instanceof Alternative) {
          return getContext(previousElement, aspect);
        }
      }
    }
    return null;
  }

  /**
   * The context of a data wrapper element: its variables, typed in its project's class repository.
   */
  public static IIvyScriptContext getContext(ActionBaseInfo info) {
    return getContext(() -> Arrays.asList(info.getVariables()), () -> info.getIvyProject().getIvyScriptClassRepository());
  }

  private static IIvyScriptContext getContext(final ElementConfigurator<BaseElement> configurator,
      final String aspect) {
    return getContext(() ->configurator.findVariablesForAspect(aspect), () -> configurator.getIvyScriptClassRepository());
  }

  private static IIvyScriptContext getContext(Supplier<List<Variable>> vars,
      Supplier<IIvyScriptClassRepository> repo) {
    IIvyScriptContext context = IvyScriptContextFactory.createIvyScriptContext();

    // Copying into a new ArrayList is needed because the supplier may return the fixed-size list
    // from Arrays.asList. Calling add on that list directly would throw
    // UnsupportedOperationException.
    List<Variable> variables = new ArrayList<>(vars.get());
    IIvyClass<?> engineClass = repo.get().getIvyClassForType(MinimalLegacyEngine.class);
    // The engine variable is appended last. If an element variable is already called "engine",
    // that one is declared first and this one is skipped.
    variables.add(new Variable(ENGINE_VAR_NAME, engineClass));
    declareVariablesSilently(context, variables);

    return context;
  }

  /**
   * Declares only names the context does not yet hold, so the first variable of a given name wins
   * and later ones are passed over. A declaration exception of either caught kind is logged with
   * the variable's name, and the loop goes on with the remaining variables.
   */
  private static void declareVariablesSilently(IIvyScriptContext context, List<Variable> variables) {
    for (Variable var : variables) {
      if (!context.hasVariable(var.getName())) {
        try {
          context.declareVariable(var.getName(), var.getType());
        } catch (IvyScriptVariableAlreadyDeclaredException ex) {
          LOGGER.error("Duplicate variable defined " + var.getName(), ex);
        } catch (NullPointerException ex) {
          LOGGER.error("Failed to setup variable " + var.getName(), ex);
        }
      }
    }
  }
}
