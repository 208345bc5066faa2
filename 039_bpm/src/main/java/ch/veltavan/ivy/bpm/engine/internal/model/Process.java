/*
 * A process holding its own elements by id, a second map of every element at or below it, and its
 * error catchers. Adding an element records it in both maps and pushes it into each ancestor's
 * nested map through getParentProcess. A top-level process can therefore find any element at any
 * depth. This base class has no parent, and getExecutionModel is resolved through the parent
 * chain.
 */
package ch.veltavan.ivy.bpm.engine.internal.model;

import ch.veltavan.api.API;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ReconnectService;
import ch.veltavan.ivy.bpm.engine.internal.model.visitor.IExecutionModelVisitor;
import ch.veltavan.ivy.bpm.engine.restricted.model.ErrorCatcher;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcess;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class Process implements IProcess
{
  private final PID id;
  private final String name;
  private final Map<PID, IProcessElement> processElements = new HashMap<>();
  /**
   * Includes this process's own elements plus those added to any embedded process beneath it.
   */
  private final Map<PID, IProcessElement> nestedProcessElements = new HashMap<>();
  private final List<ErrorCatcher> errorCatchers = new ArrayList<>();
  private final ProcessKind kind;

  public Process(PID id, String name, ProcessKind kind)
  {
    API.checkParameterNotNull(id, "id");
    API.checkParameterNotNull(name, "name");
    API.checkParameterNotNull(kind, "kind");
    this.id = id;
    this.name = name;
    this.kind = kind;
  }

  @Override
  public PID getId()
  {
    return id;
  }

  protected PID getOwnerId()
  {
    // Keeps only the guid part of the id; EmbeddedProcess overrides this with the embedding
    // element's id.
    return PID.of(id.getProcessGuid());
  }

  @Override
  public String getName()
  {
    return name;
  }

  void addProcessElement(ProcessElement processElement)
  {
    processElements.put(processElement.getId(), processElement);
    addNestedProcessElement(processElement);
  }

  private void addNestedProcessElement(ProcessElement processElement)
  {
    nestedProcessElements.put(processElement.getId(), processElement);
    // Recursion climbs one parent per call and stops at the process whose parent is null.
    Process parentProcess = getParentProcess();
    if (parentProcess != null)
    {
      parentProcess.addNestedProcessElement(processElement);
    }
  }

  @Override
  public Collection<IProcessElement> getProcessElements()
  {
    return Collections.unmodifiableCollection(processElements.values());
  }

  @Override
  public ProcessElement getProcessElementWithId(PID processElementId)
  {
    return (ProcessElement) nestedProcessElements.get(processElementId);
  }

  @Override
  public Process getParentProcess()
  {
    return null;
  }

  @Override
  public String toString()
  {
    return Process.class.getName() + " [name=" + getName() + ", pid=" + getId() + ", kind=" + getKind() + "]";
  }

  @Override
  public String toDisplayString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append(id);
    // For example, this yields the id, a space, then the name; a blank name leaves only the id.
    if (StringUtils.isNotBlank(name))
    {
      builder.append(' ');
      builder.append(name);
    }
    return builder.toString();
  }

  @Override
  public ExecutionModel getExecutionModel()
  {
    return getParentProcess().getExecutionModel();
  }

  public void acceptVisitor(IExecutionModelVisitor visitor)
  {
    visitor.visitProcess(this);
  }

  public ProcessKind getKind()
  {
    return kind;
  }

  @Override
  public Collection<ErrorCatcher> getErrorCatchers()
  {
    return Collections.unmodifiableCollection(errorCatchers);
  }

  public void addErrorCatcher(ErrorCatcher errorCatcher)
  {
    this.errorCatchers.add(errorCatcher);
  }

  void replace(ProcessElement original, ProcessElement replacement)
  {
    // The replacement is registered in this process and all ancestors first, then both elements
    // are handed to ReconnectService. The original stays in the maps unless the replacement shares
    // its id.
    this.addProcessElement(replacement);
    new ReconnectService(original, replacement).reconnect();
  }
}
