/*
 * Annotation node that links to other elements through outgoing associations.
 */
package ch.veltavan.ivy.process.model;

import ch.veltavan.ivy.process.model.connector.Association;

import java.util.List;

public interface ProcessAnnotation extends NodeElement
{
  List<Association> getOutAssociations();
}
