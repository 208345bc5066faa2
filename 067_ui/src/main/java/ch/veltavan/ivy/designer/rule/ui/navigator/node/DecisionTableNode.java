/*
 * Supplies the navigator label and icon for decision table resources, and null for any other
 * element, including non-resources. A resource counts as a decision table when the rule resource
 * type derived from its full path is DTABLE.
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

public class DecisionTableNode implements INavNode {
	@Override
	public StyledString getStyledText(Object element) {
		if (isDecisionTable(element)) {
			IResource resource = (IResource) element;
			String fileName = FilenameUtils.removeExtension(resource.getName());
			// Two extensions are stripped, so table.de.xls is labelled table. With a single
			// extension, table.xls also becomes table.
			fileName = FilenameUtils.removeExtension(fileName);
			return RulesLabelProvider.style(fileName);
		}
		return null;
	}

	@Override
	public Image getImage(Object element) {
		if (isDecisionTable(element)) {
			return ImageFactory.get().getRuleDTable16();
		}
		return null;
	}

	private static boolean isDecisionTable(Object element) {
		if (element instanceof IResource) {
			IResource resource = (IResource) element;
			ResourceType ruleType = RuleResourceUtil.getRuleResourceType(resource);
			return ResourceType.DTABLE.equals(ruleType);
		}
		return false;
	}
}
