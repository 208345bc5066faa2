package ch.veltavan.ivy.jsf.primefaces.stream;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;

import java.io.InputStream;
import java.io.Serializable;

import org.primefaces.util.SerializableSupplier;

/**
 * Convenience class to create InputStream suppliers used for
 * e.g. StreamedContent.
 */
@PublicAPI
  (IvyScriptVisibility.ADVANCED)
@SuppressWarnings("serial")
public class InputStreamSupplier
{
  /**
   * Returns a serializable supplier implementing the {@link SerializableSupplier} interface.
   * @param is is used as InputStream within {@link org.primefaces.model.DefaultStreamedContent}
   * @return Supplier instance
   */
  @SuppressWarnings("unchecked")
  @PublicAPI
    (IvyScriptVisibility.ADVANCED)
  public static SerializableSupplier<InputStream> stream(InputStream is)
  {
    // The intersection cast makes the lambda serializable. Serializing it also serializes the
    // captured stream, and every get() returns that same stream instance.
    return (SerializableSupplier<InputStream> & Serializable) () -> is;
  }
}
