package ch.veltavan.ivy.configuration.internal.source;

import ch.veltavan.ivy.configuration.internal.LookupKey;
import ch.veltavan.ivy.configuration.internal.PropertyValue;

import java.util.Map;

public interface PropertySource
{
  /**
   * informative user friendly name
   */
  String name();

  /**
   * @return true if this is a default source (lowest priority, should be overriden)
   */
  default boolean isDefault() {
    // Sources are non-default unless they override this.
    return false;
  }

  /**
   * @return properties provided with this source
   */
  Map<LookupKey,PropertyValue> properties();
}
