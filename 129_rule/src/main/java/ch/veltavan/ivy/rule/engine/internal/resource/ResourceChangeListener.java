/*
 * Forwards each workspace resource change event to the injected rule handler, which walks the
 * event's delta tree as a visitor.
 */
package ch.veltavan.ivy.rule.engine.internal.resource;

import ch.veltavan.log.Logger;

import javax.inject.Inject;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.runtime.CoreException;

/**
 * Resource change listener of rule engine.
 */
public class ResourceChangeListener implements IResourceChangeListener {


  private static final Logger LOGGER = Logger.getLogger(ResourceChangeListener.class);
  
  @Inject
  private RuleResourceChangeHandler fRuleResourceChangeHandler;

  public void resourceChanged(IResourceChangeEvent event) {
    try {
      // accept walks the delta recursively and calls visit on the handler for each node until it
      // returns false; a CoreException from the walk is only logged.
      event.getDelta().accept(fRuleResourceChangeHandler);
    } catch (CoreException e) {
      LOGGER.warn("Error when accepting RuleResourceChangeHandler", e);
    }
  }

}
