/*
 * Labels and decorates the rules folder tree in the navigator. A folder directly under a project
 * named rules is the root: it gets the label Rules and a root icon. Any deeper folder whose second
 * path segment is rules gets a namespace icon but no label. All other elements get null.
 */
package ch.veltavan.ivy.designer.rule.ui.navigator.node;

import ch.veltavan.ivy.designer.rule.ui.navigator.RulesLabelProvider;
import ch.veltavan.ivy.designer.rule.ui.util.ImageFactory;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class RuleNamespaceNode implements INavNode {
	private static final String RULES_FOLDER_NAME = "rules";

	@Override
	public StyledString getStyledText(Object element) {
		if (isRulesRootFolder(element)) {
			return RulesLabelProvider.style(StringUtils.capitalize(RULES_FOLDER_NAME));
		}
		return null;
	}

	@Override
	public Image getImage(Object element) {
		// The root check must run first. The root folder, e.g. /proj/rules, also has rules as
		// segment 1 and would otherwise get the namespace icon.
		if (isRulesRootFolder(element)) {
			return ImageFactory.get().getRulesFolderRoot16();
		}
		if (isRulesNamespace(element)) {
			return ImageFactory.get().getRuleNamespace16();
		}
		return null;
	}

	private static boolean isRulesRootFolder(Object element) {
		if (element instanceof IFolder) {
			IPath fullPath = ((IFolder) element).getFullPath();
			// Two segments means project plus folder, so /proj/rules matches while /proj/src/rules
			// does not.
			if (fullPath.segmentCount() == 2) {
				return RULES_FOLDER_NAME.equals(fullPath.lastSegment());
			}
		}
		return false;
	}

	private static boolean isRulesNamespace(Object element) {
		if (element instanceof IFolder) {
			return hasPathSegment((IFolder) element, 1, RULES_FOLDER_NAME);
		}
		return false;
	}

	private static boolean hasPathSegment(IFolder resource, int pathSegment, String pathSegmentName) {
		if (resource == null) {
		return false;
		}
		IPath path = resource.getFullPath();
		// Guards segment(pathSegment) against a path too short to have that index. /proj has one
		// segment, so index 1 yields false.
		if (path.segmentCount() <= pathSegment) {
		return false;
		}
		return path.segment(pathSegment).equals(pathSegmentName);
	}
}
