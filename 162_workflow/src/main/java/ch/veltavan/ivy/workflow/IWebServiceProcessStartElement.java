/*
 * A process start that additionally exposes a signature string.
 */
package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;

@PublicAPI
public interface IWebServiceProcessStartElement extends IProcessStart {

  @PublicAPI
  String getSignature();

}
