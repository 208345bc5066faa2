/*
 * Works out the src of the rendered image. For a PGraphicImage it first asks DOMResourceUtil for a
 * link built from the component's source element. If that link is null or empty, or the image is a
 * plain GraphicImage, it falls back to the url attribute, then to value, and last to
 * PGraphicImage.DEFAULT_SRC.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.graphicimage;

import ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.utils.DOMResourceUtil;

import javax.faces.context.FacesContext;

import org.apache.commons.lang3.StringUtils;
import org.primefaces.component.graphicimage.GraphicImage;
import org.primefaces.component.graphicimage.GraphicImageRenderer;
import org.w3c.dom.Element;

@SuppressWarnings("proxy")
public class PGraphicImageRenderer extends GraphicImageRenderer
{

	@Override
	protected String getImageSrc(FacesContext context, GraphicImage image)
	{
		if (image instanceof PGraphicImage)
		{
			PGraphicImage siteResource = (PGraphicImage) image;
			Element sourceElement = siteResource.getSourceElement();
			String imageUrl = DOMResourceUtil.toResourceLink(sourceElement);
			if(!StringUtils.isEmpty(imageUrl)) {
				return imageUrl;
			}
		}
		return getImageSrcFromAttributes(image);
	}

	private String getImageSrcFromAttributes(GraphicImage image)
	{
		// The url attribute wins over value. With url "a.png" and value "b.png" the result is
		// "a.png". If both are null or empty, the result is DEFAULT_SRC.
		String url = image.getUrl()==null?null:image.getUrl().toString();
		if(!StringUtils.isEmpty(url)) {
			return image.getUrl().toString();
		}
		String value = image.getValue()==null?null:image.getValue().toString();
		if(!StringUtils.isEmpty(value)) {
			return image.getValue().toString();
		}
		return PGraphicImage.DEFAULT_SRC;
	}

}
