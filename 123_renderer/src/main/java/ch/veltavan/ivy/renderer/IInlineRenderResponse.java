package ch.veltavan.ivy.renderer;

import ch.veltavan.ivy.request.IResponse;

public interface IInlineRenderResponse extends IResponse
{
  /**
   * Renderers append inline output to this builder, and getRenderOutput returns whatever it holds
   * at that moment.
   */
  StringBuilder getRenderOutputBuilder();

  /**
   * The concatenated output which should be rendered for the executed ContentObject.
   * @return non <i>null</i> entity, if no content was attached, a zero length string.
   */
  String getRenderOutput();
}
