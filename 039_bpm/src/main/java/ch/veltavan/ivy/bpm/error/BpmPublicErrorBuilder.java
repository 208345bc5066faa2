package ch.veltavan.ivy.bpm.error;

import ch.veltavan.api.PublicAPI;

/**
 * The public API version of {@link BpmErrorBuilder}.
 *
 * Any available method of the public builder is guaranteed to be public API.
 */
@PublicAPI
public class BpmPublicErrorBuilder extends BpmErrorBuilder<BpmPublicErrorBuilder>
{
  /**
   * Package-private; public callers get a builder through BpmError.create.
   */
  static BpmPublicErrorBuilder create()
  {
    return new BpmPublicErrorBuilder();
  }

}
