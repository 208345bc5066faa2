/*
 * Supplies the navigator label and icon for DRL rule resources, and null for any other element,
 * including non-resources. The check uses the rule resource type derived from the resource's full
 * path.
 */
package ch.veltavan.ivy.designer.rule.ui.navigator.node;

import ch.veltavan.ivy.designer.rule.ui.navigator.RulesLabelProvider;
import ch.veltavan.ivy.designer.rule.ui.util.ImageFactory;
import ch.veltavan.ivy.designer.rule.ui.util.RuleResourceUtil;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.kie.api.io.ResourceType;

public class DrlNode implements INavNode {
	@Override
	public StyledString getStyledText(Object element) {
		if (isDrl(element)) {
			IResource resource = (IResource) element;
			// Only the last extension is removed, so orders.drl is labelled orders while a.b.drl
			// becomes a.b.
			String fileName = FilenameUtils.removeExtension(resource.getName());
			return RulesLabelProvider.style(fileName);
		}
		return null;
	}

	@Override
	public Image getImage(Object element) {
		if (isDrl(element)) {
			return ImageFactory.get().getRuleDRL16();
		}
		return null;
	}

	private static boolean isDrl(Object element) {
		if (element instanceof IResource) {
			IResource resource = (IResource) element;
			ResourceType ruleType = RuleResourceUtil.getRuleResourceType(resource);
			return ResourceType.DRL.equals(ruleType);
		}
		return false;
	}
}
