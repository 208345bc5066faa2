/*
 * Project request that carries the content object to be rendered inline.
 */
package ch.veltavan.ivy.renderer;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.request.ProjectRequest;

public interface IInlineRenderRequest extends ProjectRequest {

  ContentObject getContentObject();

}
