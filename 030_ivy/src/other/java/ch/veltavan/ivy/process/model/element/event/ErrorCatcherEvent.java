/*
 * Contract for a searchable feature with an ErrorCode that is changed in place through its setter.
 */
package ch.veltavan.ivy.process.model.element.event;

import ch.veltavan.ivy.process.internal.search.SearchableFeature;
import ch.veltavan.ivy.process.model.value.ErrorCode;

public interface ErrorCatcherEvent extends SearchableFeature
{
  public ErrorCode getErrorCode();

  public void setErrorCode(ErrorCode errorCode);
}
