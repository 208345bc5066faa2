/*
 * Maps a content object to one of three shared renderer instances by checking, in order: string
 * type, a css extension, an image MIME type, and otherwise the link renderer.
 */
package ch.veltavan.ivy.renderer.internal.renderer;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.renderer.IRenderer;
import ch.veltavan.util.mime.MimeTypeEvaluator;

public class RendererRegistry
{
  private static final IRenderer IMAGE = new ImageRenderer();
  private static final IRenderer PLAIN = new PlainRenderer();
  private static final IRenderer LINK = new LinkRenderer();

  public static IRenderer get(ContentObject co)
  {
    if (co.meta().contentObjectType() == ContentObjectType.STRING)
    {
      return PLAIN;
    }
    // css is caught here, before the MIME lookup, so stylesheets are written as text instead of
    // linked.
    if ("css".equals(co.meta().fileExtension()))
    {
      return PLAIN;
    }
    var mimeType = MimeTypeEvaluator.ofFileExtension(co.meta().fileExtension());
    if (mimeType != null && mimeType.startsWith("image/"))
    {
      return IMAGE;
    }
    return LINK;
  }
}
