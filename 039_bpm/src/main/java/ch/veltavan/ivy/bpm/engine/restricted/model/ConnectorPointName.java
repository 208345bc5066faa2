/*
 * Base value object for connector point names, wrapping a name string that must be non-empty and
 * is itself the value.
 */
package ch.veltavan.ivy.bpm.engine.restricted.model;

import ch.veltavan.api.API;
import ch.veltavan.ivy.model.SimpleValueObject;

public abstract class ConnectorPointName extends SimpleValueObject<String> {

  protected ConnectorPointName(String name) {
    super(name);
    API.checkParameterNotEmpty(name, "name");
  }

  public String getName() {
    return getValue();
  }
}
