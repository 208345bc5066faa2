/*
 * Holds the parts of a loaded BPMN document that the converters use: the single diagram, every
 * process, the error definitions, an optional collaboration and a name. Queries span all
 * processes, except getProcess, which picks one main process; the writer stores only that one. The
 * reader fills in the collaboration and the name after construction through package-private
 * setters.
 */
package ch.veltavan.ivy.bpmn2;

import ch.veltavan.util.GuidUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.bpmn2.Artifact;
import org.eclipse.bpmn2.Association;
import org.eclipse.bpmn2.Collaboration;
import org.eclipse.bpmn2.FlowElement;
import org.eclipse.bpmn2.MessageFlow;
import org.eclipse.bpmn2.Participant;
import org.eclipse.bpmn2.TextAnnotation;
import org.eclipse.bpmn2.di.BPMNDiagram;

public class IvyBpmnProcessModel
{
  private final BPMNDiagram diagram;
  private final List<org.eclipse.bpmn2.Process> processes;
  private final List<org.eclipse.bpmn2.Error> errors;

  private Collaboration collaboration;
  /**
   * Default name with a generated id suffix; the reader overwrites it with the definitions name.
   */
  private String name = "ImportedProcess_" + GuidUtil.generateID();

  public IvyBpmnProcessModel(BPMNDiagram diagram,
          org.eclipse.bpmn2.Process process, List<org.eclipse.bpmn2.Error> errors)
  {
    // The single-process form wraps the process in a one-element list.
    this(diagram, Arrays.asList(process), errors);
  }

  public IvyBpmnProcessModel(BPMNDiagram diagram, List<org.eclipse.bpmn2.Process> processes,
          List<org.eclipse.bpmn2.Error> errors)
  {
    this.processes = processes;
    this.diagram = diagram;
    this.errors = errors;
  }

  void setCollaboration(Collaboration collaboration)
  {
    this.collaboration = collaboration;
  }

  public Collaboration getCollaboration()
  {
    return collaboration;
  }

  public BPMNDiagram getDiagram()
  {
    return diagram;
  }

  public List<org.eclipse.bpmn2.Process> getProcesses()
  {
    return Collections.unmodifiableList(processes);
  }

  /**
   * Returns the process with the most flow elements.
   * <p>
   * Allows a "pool" (process) without flow elements.
   *
   * @return main process
   */
  public org.eclipse.bpmn2.Process getProcess()
  {
    org.eclipse.bpmn2.Process mainProcess = null;
    // Starting at -1 lets a process with no flow elements still be chosen. The strict comparison
    // keeps the first of equal counts, so sizes 0, 3, 3 select the second process. With no
    // processes the result is null.
    int numberOfElementsInMainProcess = -1;
    for (org.eclipse.bpmn2.Process process : getProcesses())
    {
      int numberOfElements = process.getFlowElements().size();
      if (numberOfElements > numberOfElementsInMainProcess)
      {
        mainProcess = process;
        numberOfElementsInMainProcess = numberOfElements;
      }
    }
    return mainProcess;
  }

  void setName(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return name;
  }

  /**
   * Builds a new list on every call, with elements in process order.
   */
  public List<FlowElement> getFlowElements()
  {
    List<FlowElement> flowElements = new ArrayList<>();
    for (org.eclipse.bpmn2.Process process : getProcesses())
    {
      flowElements.addAll(process.getFlowElements());
    }
    return flowElements;
  }

  /**
   * Searches the flow elements of all processes and casts the first one with the given id to the
   * caller's expected type; returns null when none matches.
   */
  public <T> T findElementById(String id)
  {
    return (T) getFlowElements().stream()
            .filter(element -> element.getId().equals(id))
            .findFirst()
            .orElse(null);
  }

  /**
   * Collects artifacts of the requested type from every process, in process order.
   */
  private <A extends Artifact> List<A> findProcessArtifactInternal(Class<A> type)
  {
    List<A> matches = new ArrayList<>();
    for (org.eclipse.bpmn2.Process process : getProcesses())
    {
      matches.addAll(EmfUtil.findElementsByType(process.getArtifacts(), type));
    }
    return matches;
  }

  public List<Association> getAssociations()
  {
    return findProcessArtifactInternal(Association.class);
  }

  public List<TextAnnotation> getAnnotations()
  {
    return findProcessArtifactInternal(TextAnnotation.class);
  }

  /**
   * Returns the collaboration's own list when there is one, not a copy.
   */
  public List<MessageFlow> getMessageFlows()
  {
    if (collaboration == null)
    {
      return Collections.emptyList();
    }
    return collaboration.getMessageFlows();
  }

  public List<org.eclipse.bpmn2.Error> getErrors()
  {
    return errors;
  }

  /**
   * Matches participants by comparing the URI fragment of their process reference with the process
   * id; returns null when there is no collaboration or no match.
   */
  public Participant findCollaborationParticipant(org.eclipse.bpmn2.Process process)
  {
    if (collaboration == null)
    {
      return null;
    }
    for (Participant participant : collaboration.getParticipants())
    {
      if (EmfUtil.isMatchingProxy(participant.getProcessRef(), process))
      {
        return participant;
      }
    }
    return null;
  }

  /**
   * Creates a new finder over the diagram on each call.
   */
  public GraphicalRepresentationFinder find()
  {
    return new GraphicalRepresentationFinder(diagram);
  }
}
