/*
 * Start element driven by an event bean. It holds the bean class name, its configuration map and
 * an enabled flag. It passes its roles to the base with anonymous fixed to false, so canAccess
 * returns false for any unauthenticated user.
 */
package ch.veltavan.ivy.workflow.internal.element;

import ch.veltavan.ivy.workflow.IStartEventElement;
import ch.veltavan.ivy.workflow.StartElementDefinition;
import ch.veltavan.ivy.workflow.internal.ProcessStartInternal;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;

import java.util.List;
import java.util.Map;

public class StartEventElement extends AbstractStartElement implements IStartEventElement {

  private final String eventBeanClassName;
  private final Map<String, String> config;
  /**
   * The only mutable field; setEventBeanEnabled changes just this object's flag.
   */
  private boolean isEventBeanEnabled;

  public StartEventElement(WorkflowProcessModelVersion wfPmv,
          ProcessStartInternal processStart,
          StartElementDefinition startElement,
          String eventBeanClassName,
          Map<String, String> config,
          boolean isEventBeanEnabled, List<String> roles) {
    super(wfPmv, processStart, startElement, roles, false);
    this.eventBeanClassName = eventBeanClassName;
    // The map reference is kept as given, not copied.
    this.config = config;
    this.isEventBeanEnabled = isEventBeanEnabled;
  }

  @Override
  public String getEventBeanClassName() {
    return eventBeanClassName;
  }

  @Override
  public Map<String, String> getConfiguration() {
    return config;
  }

  @Override
  @Deprecated(since="9.2.0", forRemoval = true)
  public boolean isEventBeanEnabled() {
    return isEventBeanEnabled;
  }

  @Override
  @Deprecated(since="9.2.0", forRemoval = true)
  public void setEventBeanEnabled(boolean enabled) {
    isEventBeanEnabled = enabled;
  }

}
