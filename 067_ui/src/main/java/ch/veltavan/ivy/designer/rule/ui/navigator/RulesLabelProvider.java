package ch.veltavan.ivy.designer.rule.ui.navigator;

import ch.veltavan.ivy.designer.rule.ui.navigator.node.DecisionTableNode;
import ch.veltavan.ivy.designer.rule.ui.navigator.node.DrlNode;
import ch.veltavan.ivy.designer.rule.ui.navigator.node.INavNode;
import ch.veltavan.ivy.designer.rule.ui.navigator.node.RuleNamespaceNode;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.ICommonLabelProvider;

/**
 * Labels and icons of the rules folder, its namespaces and the rule files in the navigator. The
 * first node that answers for an element wins; null lets the navigator ask the next provider.
 */
public class RulesLabelProvider extends LabelProvider implements ICommonLabelProvider, IStyledLabelProvider {
	private final List<INavNode> nodes = List.of(new RuleNamespaceNode(), new DrlNode(), new DecisionTableNode());

	public static StyledString style(String text) {
		return new StyledString(text);
	}

	@Override
	public void init(ICommonContentExtensionSite config) {
		// the nodes need no configuration
	}

	@Override
	public StyledString getStyledText(Object element) {
		return first(node -> node.getStyledText(element));
	}

	@Override
	public String getText(Object element) {
		StyledString text = getStyledText(element);
		return text == null ? null : text.getString();
	}

	@Override
	public Image getImage(Object element) {
		return first(node -> node.getImage(element));
	}

	private <T> T first(Function<INavNode, T> query) {
		return nodes.stream().map(query).filter(Objects::nonNull).findFirst().orElse(null);
	}

	@Override
	public String getDescription(Object element) {
		if (element instanceof IResource resource) {
			return resource.getFullPath().makeRelative().toString();
		}
		return null;
	}

	@Override
	public void restoreState(IMemento memento) {
		// no state to keep
	}

	@Override
	public void saveState(IMemento memento) {
		// no state to keep
	}
}
