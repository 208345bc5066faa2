/*
 * Groups that CoType attaches to each of its constants, sorting content types into regular
 * content, images, documents, configuration, or none.
 */
package ch.veltavan.ivy.cm;

import ch.veltavan.api.PublicAPI;

@Deprecated(since = "9.4", forRemoval = true)
@PublicAPI
public enum CoTypeGroup {
  @Deprecated(since = "9.4", forRemoval = true)
  @PublicAPI
  REGULAR,
  @Deprecated(since = "9.4", forRemoval = true)
  @PublicAPI
  IMAGE,
  @Deprecated(since = "9.4", forRemoval = true)
  @PublicAPI
  DOCUMENT,
  @Deprecated(since = "9.4", forRemoval = true)
  @PublicAPI
  CONFIG,
  /**
   * Only CoType.UNKNOWN carries this group.
   */
  @Deprecated(since = "9.4", forRemoval = true)
  @PublicAPI
  NONE,
}
