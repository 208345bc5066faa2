/*
 * Holds what a task switch or intermediate event element needs to end the current task and create
 * the next ones: a mapping script, a task script, post-construct scripts keyed by task identifier,
 * a description, an optional end page template and the element kind. The public constructors set
 * the kind to TASK_SWITCH, while createForIntermediateEvent sets INTERMEDIATE_EVENT; both of those
 * leave the end page null. The static postConstructScripts helpers build the script map from
 * process model task configs.
 */
package ch.veltavan.ivy.bpm.exec.restricted.task;

import ch.veltavan.ivy.process.model.element.TaskAndCaseModifier;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.workflow.TaskElementKind;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class TaskConfig {

  private final IvyScriptCode mappingScript;
  private final IvyScriptCode taskScript;
  private final String elementDescription;
  private final String endPageTemplatePath;
  private final TaskElementKind taskElementKind;
  private final Map<TaskIdentifier, IvyScriptCode> postConstructScripts;

  /**
   * Delegates with a null end page template, so hasEndPage returns false and the kind is
   * TASK_SWITCH.
   */
  public TaskConfig(IvyScriptCode mappingScript, IvyScriptCode taskScript, Map<TaskIdentifier, IvyScriptCode> postConstructScripts, String elementDescription) {
    this(mappingScript, taskScript, postConstructScripts, elementDescription, null);
  }
  
  public static TaskConfig createForIntermediateEvent(IvyScriptCode mappingScript, IvyScriptCode taskScript, Map<TaskIdentifier, IvyScriptCode> postConstructScripts, String elementDescription)  {
    return new TaskConfig(mappingScript, taskScript, postConstructScripts, elementDescription, null, TaskElementKind.INTERMEDIATE_EVENT);
  }

  public TaskConfig(IvyScriptCode mappingScript, IvyScriptCode taskScript, Map<TaskIdentifier, IvyScriptCode> postConstructScripts, String elementDescription, String endPageTemplatePath) {
    this(mappingScript, taskScript, postConstructScripts, elementDescription, endPageTemplatePath, TaskElementKind.TASK_SWITCH);
  }

  private TaskConfig(IvyScriptCode mappingScript, IvyScriptCode taskScript, Map<TaskIdentifier, IvyScriptCode> postConstructScripts, String elementDescription, String endPageTemplatePath, TaskElementKind taskElementKind) {
    this.mappingScript = mappingScript;
    this.taskScript = taskScript;
    this.postConstructScripts = postConstructScripts;
    this.elementDescription = elementDescription;
    this.endPageTemplatePath = endPageTemplatePath;
    this.taskElementKind = taskElementKind;
  }

  public IvyScriptCode getMappingScript() {
    return mappingScript;
  }

  public IvyScriptCode getTaskScript() {
    return taskScript;
  }

  public String getElementDescription() {
    return elementDescription;
  }

  public String getEndPageTemplatePath() {
    return endPageTemplatePath;
  }

  /**
   * True only for a template path with at least one non-whitespace character; null, empty or blank
   * paths count as no end page.
   */
  public boolean hasEndPage() {
    return StringUtils.isNotBlank(endPageTemplatePath);
  }

  public TaskElementKind getTaskElementKind() {
    return taskElementKind;
  }
  
  public Map<TaskIdentifier, IvyScriptCode> getPostConstructScripts() {
    return postConstructScripts;
  }

  /**
   * Maps each model task config's identifier to its script; two configs with the same identifier
   * make Collectors.toMap throw IllegalStateException.
   */
  public static Map<TaskIdentifier, IvyScriptCode> postConstructScripts(TaskAndCaseModifier taskCreator) {
    return taskCreator.getAllTaskConfigs().stream()
         .collect(Collectors.toMap(ch.veltavan.ivy.process.model.element.value.task.TaskConfig::identifier, task -> new IvyScriptCode(task.script())));
  }

  /**
   * Puts the single task's script under TASK_A, whatever identifier the model task config itself
   * carries, in a new mutable HashMap.
   */
  public static Map<TaskIdentifier, IvyScriptCode> postConstructScripts(ch.veltavan.ivy.process.model.element.value.task.TaskConfig task) {
    Map<TaskIdentifier, IvyScriptCode> scripts = new HashMap<>();
    scripts.put(TaskIdentifier.TASK_A, new IvyScriptCode(task.script()));
    return scripts;
  }

}
