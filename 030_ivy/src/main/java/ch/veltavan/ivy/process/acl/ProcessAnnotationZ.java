/*
 * An annotation node whose outgoing side is the fixed "ao" port. It lists associations from that
 * port through the shared connected-element lookup.
 */
package ch.veltavan.ivy.process.acl;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.model.ProcessAnnotation;
import ch.veltavan.ivy.process.model.connector.Association;

import java.util.List;

/**
 * Implementation of the {@link ProcessAnnotation} Interface
 *
 */
@SuppressWarnings("restriction")
public class ProcessAnnotationZ extends NodeElementZ implements ProcessAnnotation {

  public ProcessAnnotationZ(ZObject object) {
    super(object);
  }

  @Override
  protected String getOutgoingPort() {
    return "ao";
  }

  @Override
  public List<Association> getOutAssociations() {
    return getElementsConnectedTo(getOutgoingPort(), Association.class);
  }

}
