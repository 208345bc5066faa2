/*
 * Wraps a process annotation and adds no behaviour beyond DataWrapperNode.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.ProcessAnnotation;
import ch.veltavan.ivy.project.IIvyProject;

public class DataWrapperInfoButton extends DataWrapperNode<ProcessAnnotation> {

  public DataWrapperInfoButton(ProcessAnnotation processAnnotation, IIvyProject motherProject) {
    super(processAnnotation, motherProject);
  }

}
