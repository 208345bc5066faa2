package ch.veltavan.ivy.designer.project.ui.wizard;

import ch.veltavan.ivy.project.ProjectNameConverter;
import ch.veltavan.util.StringUtil;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Ensures that the user always has a good default value
 * which is updated *as long* these values are not changed.
 * Recommended values are shown in gray.
 */
public class ValueRecommender
{
  private final NewIvyProjectPanel panel;
  private final NewIvyProjectWizardState state;
  private final Color gray;
  private final Color black;

  ValueRecommender(NewIvyProjectPanel panel, NewIvyProjectWizardState state)
  {
    this.panel = panel;
    this.state = state;
    gray = panel.getDisplay().getSystemColor(SWT.COLOR_GRAY);
    // Black is the name field's foreground at construction time. It is restored for fields whose
    // text differs from the suggestion.
    black = panel.name.getForeground();
  }

  /**
   * Called before the modified text is copied into state, so state still holds the previous
   * values. A field counts as untouched when its state value equals the suggestion computed from
   * that previous state.
   */
  void updateDefaults(Widget modifiedWidget)
  {
    var newSuggestion = suggestState(getPanelState());
    if (panel.name == modifiedWidget)
    {
      updateDefaultValues(newSuggestion);
    }
    else if (panel.groupId == modifiedWidget || panel.id == modifiedWidget)
    {
      // Group id and project id edits only affect the namespace. The old suggestion comes from
      // state, the new one from the panel.
      updateNamespaceDefaultValue(newSuggestion, suggestState(state));
    }
    // Runs on every call, so a field turns black as soon as its text differs from the new
    // suggestion.
    highlightState(suggestState(getPanelState()));
  }

  private NewIvyProjectWizardState getPanelState()
  {
    var panelState = new NewIvyProjectWizardState();
    panelState.projectName = panel.name.getText();
    panelState.projectId = panel.id.getText();
    panelState.groupId = panel.groupId.getText();
    panelState.defaultNamespace = panel.defaultNamespace.getText();
    return panelState;
  }

  /**
   * Appropriate default values must always exist. They can be viewed as recommendations as long as
   * the user does not change them. The group id and project id are derived from the project name;
   * the data class namespace is the merged value of the group namespace and the project namespace,
   * e.g. com.example.shop and shop.orders result in com.example.shop.orders.
   */
  public static NewIvyProjectWizardState suggestState(NewIvyProjectWizardState inputState)
  {
    var suggestion = new NewIvyProjectWizardState();
    String dotSeparatedName = ProjectNameConverter.toPackageName(inputState.projectName);

    suggestion.projectId = ProjectNameConverter.toArtifactName(inputState.projectName);
    suggestion.groupId = dotSeparatedName;

    // An empty or null id falls back to the package name derived from the project name.
    String groupNs = StringUtils.defaultIfEmpty(inputState.groupId, dotSeparatedName);
    String projectNs = StringUtils.defaultIfEmpty(
            ProjectNameConverter.toPackageName(inputState.projectId), dotSeparatedName);
    suggestion.defaultNamespace = merge(groupNs, projectNs, dotSeparatedName);
    return suggestion;
  }

  /**
   * Takes the input namespaces and constructs a valid long namespace, without repetitions of
   * sub-package names usually being part of both input sub-packages.
   * 
   * @param groupNamespace the part of the the package used for all projects of a customer.
   * @param projectNamespace must be the part specifically for the project
   * @param dotSeparatedProjectName the dot separated name of the project; replaces a namespace
   *        that contains it or is contained in it
   * @return the merged namespace, or null if both namespaces are null
   */
  static String merge(String groupNamespace, String projectNamespace,
          String dotSeparatedProjectName)
  {
    if (projectNamespace == null && groupNamespace == null)
    {
      return null;
    }
    // isOverlapping treats an empty namespace as contained in any non-null name, so an empty
    // namespace is also replaced by the name.
    if (isOverlapping(projectNamespace, dotSeparatedProjectName))
    {
      projectNamespace = dotSeparatedProjectName;
    }
    if (isOverlapping(groupNamespace, dotSeparatedProjectName))
    {
      groupNamespace = dotSeparatedProjectName;
    }
    var namespace = new StringBuilder();
    // Example: with com.example.shop and shop.orders, an overlap of 4 cuts the group to
    // com.example. Because that ends with a dot it is kept, and shop.orders is appended, giving
    // com.example.shop.orders.
    int overlapsLength = StringUtil.overlappingLength(groupNamespace, projectNamespace);
    String cutGroupNamespace = StringUtils.substring(groupNamespace, 0,
            groupNamespace.length() - overlapsLength);
    if (cutGroupNamespace != null)
    {
      // A cut that does not end at a dot would split a segment, so the whole group namespace is
      // kept instead.
      if (Strings.CS.endsWith(cutGroupNamespace, ".") || StringUtils.isBlank(cutGroupNamespace))
      {
        namespace.append(cutGroupNamespace);
      }
      else
      {
        namespace.append(groupNamespace);
      }
    }
    if (StringUtils.isNotEmpty(projectNamespace))
    {
      // Adds a separating dot only when text is already present and does not end with a dot.
      if (namespace.length() > 0 && !Strings.CS.endsWith(namespace, "."))
      {
        namespace.append(".");
      }
      namespace.append(projectNamespace);
    }
    return namespace.toString();
  }

  /**
   * True when the shorter string occurs inside the longer one; for equal lengths, only when they
   * are equal. A null string never overlaps. For example, acme.orders and orders overlap, acme and
   * orders do not.
   */
  private static boolean isOverlapping(String s1, String s2)
  {
    if (StringUtils.length(s1) > StringUtils.length(s2))
    {
      if (Strings.CS.indexOf(s1, s2) >= 0)
      {
        return true;
      }
    }
    else
    {
      if (Strings.CS.indexOf(s2, s1) >= 0)
      {
        return true;
      }
    }
    return false;
  }

  /** check if field was previously auto-updated and update also the default */
  private void updateDefaultValues(NewIvyProjectWizardState newSuggestion)
  {
    // Derived from state, which still holds the values from before this edit.
    var oldSuggestion = suggestState(state);
    if (Objects.equals(oldSuggestion.groupId, state.groupId))
    {
      panel.groupId.setText(newSuggestion.groupId);
    }

    if (Objects.equals(oldSuggestion.projectId, state.projectId))
    {
      panel.id.setText(newSuggestion.projectId);
    }
    // Recomputed from the panel because group id and project id may just have been replaced.
    updateNamespaceDefaultValue(suggestState(getPanelState()), oldSuggestion);
  }

  private void updateNamespaceDefaultValue(NewIvyProjectWizardState newSuggestion,
          NewIvyProjectWizardState oldSuggestion)
  {
    if (Objects.equals(oldSuggestion.defaultNamespace, state.defaultNamespace))
    {
      panel.defaultNamespace.setText(newSuggestion.defaultNamespace);
    }
  }

  private void highlightState(NewIvyProjectWizardState newSuggestion)
  {
    displaySuggestionState(panel.groupId,
            Objects.equals(newSuggestion.groupId, panel.groupId.getText()));
    displaySuggestionState(panel.id, Objects.equals(newSuggestion.projectId, panel.id.getText()));
    displaySuggestionState(panel.defaultNamespace,
            Objects.equals(newSuggestion.defaultNamespace, panel.defaultNamespace.getText()));
  }

  private void displaySuggestionState(Text textField, boolean isSuggested)
  {
    textField.setForeground(getSuggestColor(isSuggested));
  }

  private Color getSuggestColor(boolean isSuggested)
  {
    if (isSuggested)
    {
      return gray;
    }
    return black;
  }
}
