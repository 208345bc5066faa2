/*
 * Holds the fixed settings that a task-switch or intermediate-event element needs at run time: the
 * mapping script, the script that yields the next task definitions, per-task post-construct
 * scripts, an element description, an optional end-page template and the element kind. The two
 * public constructors set the kind to TASK_SWITCH, and only the static factory yields
 * INTERMEDIATE_EVENT; all three paths lead into the private constructor. The static
 * postConstructScripts helpers turn process-model task configurations into the
 * identifier-to-script map that TaskJoinConfig later looks up by task.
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

public class TaskConfig
{
  private final IvyScriptCode mappingScript;
  private final IvyScriptCode taskScript;
  private final String elementDescription;
  private final String endPageTemplatePath;
  private final TaskElementKind taskElementKind;
  private final Map<TaskIdentifier, IvyScriptCode> postConstructScripts;

  public TaskConfig(IvyScriptCode mappingScript, IvyScriptCode taskScript,
          Map<TaskIdentifier, IvyScriptCode> postConstructScripts,
          String elementDescription)
  {
    // The end-page path is null here, so hasEndPage returns false, and the delegated constructor
    // sets the kind to TASK_SWITCH.
    this(mappingScript, taskScript, postConstructScripts, elementDescription, null);
  }

  public static TaskConfig createForIntermediateEvent(IvyScriptCode mappingScript,
          IvyScriptCode taskScript, Map<TaskIdentifier, IvyScriptCode> postConstructScripts,
          String elementDescription)
  {
    // An intermediate event gets no end page; the null path keeps hasEndPage false.
    return new TaskConfig(mappingScript, taskScript, postConstructScripts,
            elementDescription, null, TaskElementKind.INTERMEDIATE_EVENT);
  }

  public TaskConfig(IvyScriptCode mappingScript, IvyScriptCode taskScript,
          Map<TaskIdentifier, IvyScriptCode> postConstructScripts,
          String elementDescription, String endPageTemplatePath)
  {
    this(mappingScript, taskScript, postConstructScripts, elementDescription, endPageTemplatePath, TaskElementKind.TASK_SWITCH);
  }

  private TaskConfig(IvyScriptCode mappingScript, IvyScriptCode taskScript,
          Map<TaskIdentifier, IvyScriptCode> postConstructScripts,
          String elementDescription, String endPageTemplatePath, TaskElementKind taskElementKind)
  {
    this.mappingScript = mappingScript;
    this.taskScript = taskScript;
    // The caller's map reference is stored as passed, with no copy made here.
    this.postConstructScripts = postConstructScripts;
    this.elementDescription = elementDescription;
    this.endPageTemplatePath = endPageTemplatePath;
    this.taskElementKind = taskElementKind;
  }

  public IvyScriptCode getMappingScript()
  {
    return mappingScript;
  }

  public IvyScriptCode getTaskScript()
  {
    return taskScript;
  }

  public String getElementDescription()
  {
    return elementDescription;
  }

  public String getEndPageTemplatePath()
  {
    return endPageTemplatePath;
  }

  /**
   * Blank counts as absent: null, "" and "   " all give false, and TaskSwitchEndRequestExecutor
   * then redirects to the default end page.
   */
  public boolean hasEndPage()
  {
    return StringUtils.isNotBlank(endPageTemplatePath);
  }

  public TaskElementKind getTaskElementKind()
  {
    return this.taskElementKind;
  }

  public Map<TaskIdentifier, IvyScriptCode> getPostConstructScripts()
  {
    return this.postConstructScripts;
  }

  public static Map<TaskIdentifier, IvyScriptCode> postConstructScripts(
          TaskAndCaseModifier taskCreator)
  {
    // Each model configuration becomes one entry keyed by its own identifier; Collectors.toMap
    // throws IllegalStateException if two configurations share an identifier.
    return taskCreator.getAllTaskConfigs().stream()
            .collect(Collectors.toMap(ch.veltavan.ivy.process.model.element.value.task.TaskConfig::identifier,
                    t -> new IvyScriptCode(t.script())));
  }

  public static Map<TaskIdentifier, IvyScriptCode> postConstructScripts(
          ch.veltavan.ivy.process.model.element.value.task.TaskConfig t)
  {
    // A single configuration is always keyed as TASK_A, whatever identifier the model
    // configuration itself carries.
    Map<TaskIdentifier, IvyScriptCode> scripts = new HashMap<>();
    scripts.put(TaskIdentifier.TASK_A, new IvyScriptCode(t.script()));
    return scripts;
  }

}
