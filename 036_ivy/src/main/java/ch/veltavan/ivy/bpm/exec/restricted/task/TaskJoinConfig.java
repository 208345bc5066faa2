/*
 * Captures what one join needs: the mapping, task and post-construct scripts from a TaskConfig,
 * the flow input names of the process element, and an offline flag that TaskSwitchEndJoiner reads
 * when it rewrites start request paths.
 */
package ch.veltavan.ivy.bpm.exec.restricted.task;

import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

import java.util.List;
import java.util.Map;

public class TaskJoinConfig
{
  private final IvyScriptCode mappingScript;
  private final IvyScriptCode taskScript;
  private final List<InputName> inputNames;
  private final boolean offline;
  private final Map<TaskIdentifier, IvyScriptCode> postConstructScripts;

  public TaskJoinConfig(TaskConfig config, IProcessElement processElement)
  {
    // This constructor always builds an online join.
    this(config, processElement, false);
  }

  public TaskJoinConfig(TaskConfig config, IProcessElement processElement, boolean offline)
  {
    this.offline = offline;
    this.mappingScript = config.getMappingScript();
    this.taskScript = config.getTaskScript();
    // Each input name later becomes a script variable, bound to the in data of the join task whose
    // join path matches that input.
    this.inputNames = processElement.getFlowInputNames();
    this.postConstructScripts = config.getPostConstructScripts();
  }

  public IvyScriptCode getMappingScript()
  {
    return mappingScript;
  }

  public IvyScriptCode getTaskScript()
  {
    return taskScript;
  }

  public List<InputName> getInputNames()
  {
    return inputNames;
  }

  public boolean isOffline()
  {
    return this.offline;
  }

  public IvyScriptCode getPostTaskConstructScript(TaskIdentifier taskId)
  {
    // A task with no registered script gets IvyScriptCode.EMPTY rather than null, and the joiner
    // skips running it.
    return this.postConstructScripts.getOrDefault(taskId, IvyScriptCode.EMPTY);
  }
}
