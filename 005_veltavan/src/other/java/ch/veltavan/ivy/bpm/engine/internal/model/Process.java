/*
 * Holds a process's identity, kind, direct elements and error catchers, plus an index of every
 * element beneath it. addProcessElement records an element as a direct child and then walks up
 * getParentProcess, adding it to the nested index of this process and of each ancestor. A lookup
 * by id on an outer process therefore also finds the elements of its embedded processes. A null
 * parent ends that walk. The element maps are plain HashMaps with no synchronization of their own.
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
  /**
   * Direct children only; getProcessElements exposes these.
   */
  private final Map<PID, IProcessElement> processElements = new HashMap<>();
  /**
   * Direct children plus elements of embedded processes below this one, read by
   * getProcessElementWithId.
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

  /**
   * The id of this process
   * 
   * @return the id
   */
  @Override
  public PID getId()
  {
    return id;
  }

  /**
   * If the parentProcessId is a nested processId e.g. for embedded processes return only the process guid part of it
   * e.g. 1ADA64DDAED18BE6
   * 
   * @return the owner id
   */
  public PID getOwnerId()
  {
    return PID.of(id.getProcessGuid());
  }

  /**
   * @return the name
   */
  @Override
  public String getName()
  {
    return name;
  }

  void addProcessElement(ProcessElement processElement)
  {
    processElements.put(processElement.getId(), processElement);
    // Also indexes the element in this process's own nested map, so lookups by id find direct
    // children as well.
    addNestedProcessElement(processElement);
  }

  private void addNestedProcessElement(ProcessElement processElement)
  {
    nestedProcessElements.put(processElement.getId(), processElement);

    // For an EmbeddedProcess this is the process containing its element, so each call climbs one
    // level until a process whose parent is null.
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
    // Returns null for an id registered neither here nor in any process embedded below; entries
    // come only from addProcessElement, so the cast holds.
    return (ProcessElement) nestedProcessElements.get(processElementId);
  }

  @Override
  public Process getParentProcess()
  {
    // No parent, so the nested-element walk stops here; EmbeddedProcess overrides this.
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
    // A blank name is left out, so the display string is then just the id.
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
    // Read-only view over the live list, so catchers added later show through it.
    return Collections.unmodifiableCollection(errorCatchers);
  }

  public void addErrorCatcher(ErrorCatcher errorCatcher)
  {
    errorCatchers.add(errorCatcher);
  }

  void replace(ProcessElement original, ProcessElement replacement)
  {
    // The replacement goes into both element maps under its own id first; the original stays there
    // unless the two share an id, and ReconnectService then runs on both.
    addProcessElement(replacement);
    new ReconnectService(original, replacement).reconnect();
  }
}
