package ch.veltavan.ivy.bpm.error;

import ch.veltavan.api.PublicAPI;

/**
 * Defines the public variant of the {@link BpmErrorBuilder} interface. Only {@link BpmPublicError}s define their 
 * own ErrorCode value. Use this builder type when creating public error objects.
 */
@PublicAPI
public interface BpmPublicErrorBuilder extends BpmErrorBuilder<BpmPublicErrorBuilder>
{
  /**
   * @return a new public builder initialized with the default values
   */
  static BpmPublicErrorBuilder create() {
    // This delegates to the package-private factory, so callers see only the interface.
    return BpmPublicErrorBuilderImpl.create();
  }
}
