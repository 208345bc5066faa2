/*
 * Maps JSON path prefixes to script models for one process element and gathers their variables.
 * Models are registered under a key through put, or under "output" through putOutput. A task
 * modifier is held apart and answers any path with prefix "task" or "tasks". putTask must come
 * before such a lookup, because findModelFor reads the field without a null check.
 */
package ch.veltavan.ivy.process.config.element.script;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.lsp.common.validation.JsonPath;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskModifierConfigurator;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public class DefaultElementScripting implements ElementScripting {

  private final Map<String, IvyScriptInscriptionModel> models = new HashMap<>();
  private TaskModifierConfigurator taskModifier;

  public void putOutput(IvyScriptInscriptionModel out) {
    models.put("output", out);
  }

  public void putTask(TaskModifierConfigurator task) {
    this.taskModifier = task;
  }

  public void put(String key, IvyScriptInscriptionModel model) {
    models.put(key, model);
  }

  @Override
  public Optional<IvyScriptInscriptionModel> findModelFor(JsonPath jsonPath) {
    var prefix = jsonPath.prefix();
    // Example: prefix "tasks" with suffix "code" yields the post-construct model, while any other
    // suffix yields the task's script model.
    if ("task".equals(prefix) || "tasks".equals(prefix)) {
      if ("code".equals(jsonPath.suffix())) {
        return Optional.of(taskModifier.postConstructModel);
      }
      return Optional.of(taskModifier.scriptModel);
    }
    // An unregistered prefix gives an empty Optional.
    return Optional.ofNullable(models.get(prefix));
  }

  @Override
  public List<Variable> allVariables() {
    // Only models in the map are searched here; the task modifier's models are left out.
    return allVariables(models.values().stream());
  }

  public static List<Variable> allVariables(Stream<IvyScriptInscriptionModel> models) {
    // distinct uses Variable equality to drop variables that several models share, keeping the
    // first occurrence.
    return models.flatMap(DefaultElementScripting::getVars).distinct().toList();
  }

  private static java.util.stream.Stream<Variable> getVars(IvyScriptInscriptionModel model) {
    return Stream.concat(model.getInputVariables().stream(), model.getEnvironmentVariables().stream());
  }
}
