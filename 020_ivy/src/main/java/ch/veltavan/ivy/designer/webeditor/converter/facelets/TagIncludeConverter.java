/*
 * Replaces an include element with the root of the referenced file. The file is loaded read-only
 * through the structured model manager, cloned and, for plain includes, converted as a template of
 * its own. Every included node is made non-editable, marked prohibited and given the include
 * element's tag id. Subclasses reuse convertFromURL and getSourceFileFromURL and switch the nested
 * conversion off via isConvertTemplateAfterIncluded.
 */
package ch.veltavan.ivy.designer.webeditor.converter.facelets;

import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.EditingHelper;
import ch.veltavan.ivy.designer.webeditor.helpers.ConversionHelper;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;
import ch.veltavan.ivy.dialog.jsf.ui.JsfResourceDesignerUtil;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Replace include element with included elements, convert included elements.
 * Content editing is disabled on the included elements.
 * 
 */
public class TagIncludeConverter extends AbstractFaceletsTagConverter
{
	private static final String PATH_PARENT = "../"; //$NON-NLS-1$
	private static final String PATH_SEPARATOR = "/"; //$NON-NLS-1$

	public TagIncludeConverter(Element element, String baseURL) {
		super(element, baseURL);
	}

	@Override
	public void convert() {
		Element includeElement = getHostElement();
		String src = includeElement.getAttribute("src"); //$NON-NLS-1$
		// A missing src attribute reads as an empty string, which leaves the include element
		// untouched.
		if(!src.isEmpty()) { 
			includeFromURLToElement(includeElement, src);
		}
	}

	private void includeFromURLToElement(Element includeElement, String src) {
		Element includeResultElement = convertFromURL(src);
		if (includeResultElement != null) {
			// The loaded content takes the place of the include's children and is disabled for
			// editing, then the include element is unwrapped.
			DOMHelper.replaceNodeChildren(includeResultElement, includeElement);
			disableContentEditingForTemplate(includeElement);
			DOMHelper.replaceElementWithItsChildren(includeElement);
		}
	}

	protected Element convertFromURL(String url) {
		IFile sourceFile = getSourceFileFromURL(url);
		Element result = convertFromFile(sourceFile);
		if(result != null && isConvertTemplateAfterIncluded()) {
			// The nested converter is based at the included file, so references inside it resolve
			// relative to that file; it never converts insert tags.
			TemplateConverter templateConverter = new TemplateConverter(sourceFile.getFullPath().toString(), false);
			result = templateConverter.convert(result);
		}
		disableContentEditingForTemplate(result);
		return result;
	}

	protected boolean isConvertTemplateAfterIncluded() {
		return true;
	}

	protected IFile getSourceFileFromURL(String url) {
		// Paths starting with a slash are resolved by JsfResourceDesignerUtil from the file at the
		// base URL and the ivy-webContent folder.
		if (url.startsWith("/")) {
			IFile fileView = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(getBaseURL()));
			return JsfResourceDesignerUtil.getResourceFile(fileView, url, "ivy-webContent");
		}
		else {
			IPath sourcePath = getReferenceURLFullPath(getBaseURL(), url);
			return ResourcesPlugin.getWorkspace().getRoot().getFile(sourcePath);
		}
	}

	private IPath getReferenceURLFullPath(String baseURL, String refURL) {
		// The leading ../ steps from the base file up to its folder: base /p/view/page.xhtml with
		// inc.xhtml gives /p/view/page.xhtml/../inc.xhtml, which Path reduces to
		// /p/view/inc.xhtml.
		Path includePath = new Path(PATH_PARENT + refURL);
		return new Path(baseURL).append(includePath);
	}

	private Element convertFromFile(IFile sourceFile) {
		IDOMModel xmlModel = null;
		try {
			try {
				if (sourceFile != null) {
					xmlModel = (IDOMModel) StructuredModelManager.getModelManager().getModelForRead(sourceFile);
				}
			} catch (IOException e) {
				// Load failures yield null, which callers treat as nothing to include.
				return null;
			} catch (CoreException e) {
				return null;
			}

			if (xmlModel != null && xmlModel.getDocument() != null) {
				IDOMDocument srcDocument = xmlModel.getDocument();
				try {
					// Cloned so that the result stays usable after the model is released in the
					// finally block.
					return (Element) DOMHelper.clone(srcDocument.getDocumentElement());
				} catch (NullPointerException e) {
					// Can not load included template
				}
			}
		} finally {
			if (xmlModel != null) {
				// A model obtained for read is released here, including after the early returns.
				xmlModel.releaseFromRead();
			}
		}
		return null;
	}

	private void disableContentEditingForTemplate(Node node) {
		if (node == null) {
			return;
		}

		List<Node> descendants = DOMHelper.getDescendant(node);
		descendants.add(node);
		for (Node des : descendants) {
			Element element = EditingHelper.disableContentEditing(des);
			if (element != null) {
				element.setAttribute("prohibited", String.valueOf(true));
				ConversionHelper.setTagId(element, ConversionHelper.getTagId(getHostElement()));
			}
		}
	}
}
