package ch.veltavan.ivy.process.model.service;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.EmbeddedProcess;
import ch.veltavan.ivy.process.model.HierarchicElement;
import ch.veltavan.ivy.process.model.Process;

/**
 * Service to format the path of a BaseElement.
 *
 */
public class PathFormatService
{
  /**
   * Builds paths from the outermost process down to this element. For example, an element "Send"
   * in an embedded process "Sub" in process "Main" gives "Main -> Sub -> Send".
   */
  private BaseElement baseElement;
  private String pathDelimiter;

  /**
   * Create a new path service with the default delimiter (" -> ").
   * 
   * @param baseElement
   */
  public PathFormatService(BaseElement baseElement) {
    this(baseElement, " -> ");
  }
  
  /**
   * Create a new path service with a custom delimiter
   * 
   * @param baseElement
   * @param pathDelimiter
   */
  public PathFormatService(BaseElement baseElement, String pathDelimiter) {
    this.baseElement = baseElement;
    this.pathDelimiter = pathDelimiter;
  }
  
  /**
   * This methods creates a path delimited by the given delimiter.
   * Every part of the path contains Name or Pid of the element.
   * Use {@link #optionalNameAndPid()} for a path with more detailed information. 
   */
  public String nameOrPid() {

    var resultPath = new StringBuilder();
    var parentProcess = getParentProcess();
    // An element that is not a HierarchicElement, or that has no parent process, yields just its
    // own name, with no delimiter.
    if (parentProcess != null) {
      processNameOrPid(resultPath, parentProcess);
      resultPath.append(pathDelimiter);
    }
    resultPath.append(baseElement.format().nameOrPid());
    return resultPath.toString();
  }
  
  /**
   * This methods creates a path delimited by the given delimiter.
   * Every part of the path contains Name and Pid of the element.
   * If name is empty then only pid is used.
   * Use {@link #nameOrPid()} for a path with less detailed information. 
   */
  public String optionalNameAndPid() {

    var resultPath = new StringBuilder();
    var parentProcess = getParentProcess();
    if (parentProcess != null) {
      processOptionalNameAndPid(resultPath, parentProcess);
      resultPath.append(pathDelimiter);
    }
    resultPath.append(baseElement.format().optionalNameAndPid());
    return resultPath.toString();
  }
  
  private Process getParentProcess() {

    if (baseElement instanceof HierarchicElement) {
      return ((HierarchicElement)baseElement).getParentProcess();
    }
    return null;
  }

  /**
   * The recursion climbs until it reaches a process that is not embedded, then appends on the way
   * back so the outer parts come first. An embedded level is shown by the name of its embedding
   * element, not by the embedded process's own format.
   */
  private void processNameOrPid(StringBuilder resultPath, Process process) {

    if (process instanceof EmbeddedProcess) {
      processNameOrPid(resultPath, ((EmbeddedProcess)process).getParentProcess());
      resultPath.append(pathDelimiter);
      resultPath.append(((EmbeddedProcess)process).getEmbeddedProcessElement().format().nameOrPid());
    }
    else {
      resultPath.append(process.format().nameOrPid());
    }

  }
  
  /**
   * This uses the same traversal as processNameOrPid, but with name and pid at every level.
   */
  private void processOptionalNameAndPid(StringBuilder resultPath, Process process) {

    if (process instanceof EmbeddedProcess) {
      processOptionalNameAndPid(resultPath, ((EmbeddedProcess)process).getParentProcess());
      resultPath.append(pathDelimiter);
      resultPath.append(((EmbeddedProcess)process).getEmbeddedProcessElement().format().optionalNameAndPid());
    }
    else {
      resultPath.append(process.format().optionalNameAndPid());
    }

  }
}
