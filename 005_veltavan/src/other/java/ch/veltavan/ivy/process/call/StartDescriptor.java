package ch.veltavan.ivy.process.call;

import ch.veltavan.api.PublicAPI;

import java.net.URI;
import java.util.List;
import java.util.Optional;

/**
 * A StartDescriptor provides metadata about a process start, 
 * including its name, description, input and output parameters, tags, and an optional icon.
 */
@PublicAPI
public interface StartDescriptor
{
  /**
   * Retrieves the human-readable name of the process start.
   * @return The name of the process start.
   */
  @PublicAPI
  String name();

  /**
   * Provides a description of the process start's functionality and purpose.
   * @return The description of the process start.
   */
  @PublicAPI
  String description();

  /**
   * Returns a list of input parameters required by the process start.
   * @return A list of {@link StartParameter} objects representing the input parameters.
   */
  @PublicAPI
  List<StartParameter> in();

  /**
   * Returns a list of output parameters produced by the process start.
   * @return A list of {@link StartParameter} objects representing the output parameters.
   */
  @PublicAPI
  List<StartParameter> out();

  /**
   * Retrieves a list of tags associated with the process start.
   * @return A list of tags associated with the process start.
   */
  @PublicAPI
  List<String> tags();

  /**
   * Optionally provides a URI pointing to an icon representing the process start.
   * @return An Optional containing the URI of the icon, or an empty Optional if no icon is available.
   */
  @PublicAPI
  Optional<URI> icon();
}
