/*
 * Turns each process search match into a path in a result tree, in one of two layouts. The project
 * layout is project, then each namespace segment, then the element's ancestor chain. The namespace
 * layout is the whole dotted namespace, then the ancestor chain with the project named on its
 * first element. Every level is added with addChildIfMissing, so matches sharing a prefix share
 * nodes, and each node on the path may highlight the match. If none does, a MatchSearchItem leaf
 * is added under the deepest node.
 */
package ch.veltavan.ivy.designer.process.ui.editor.search.simple;

import ch.veltavan.ivy.designer.search.ui.shared.AbstractIvySearchResultPage;
import ch.veltavan.ivy.designer.search.ui.shared.ProjectSearchItem;
import ch.veltavan.ivy.designer.search.ui.shared.SearchResultItem;
import ch.veltavan.ivy.designer.search.ui.shared.SearchResultModel;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.HierarchicElement;
import ch.veltavan.ivy.process.rdm.ProcessModelInternas;
import ch.veltavan.ivy.process.search.ProcessSearchField;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.search.restricted.SearchMatch;
import ch.veltavan.ivy.search.restricted.SearchMatch.Region;

import java.util.AbstractSequentialList;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * UI Result Page
 */
public class ProcessSearchResultPage extends AbstractIvySearchResultPage<ProcessSearchField, BaseElement> {

  /**
   * display the search match, by appending the project-part to the namespace-path 
   */
  @Override
  protected void handleProjectMatch(SearchResultModel searchResultModel, SearchMatch<ProcessSearchField, BaseElement> match) {
    BaseElement matchElement = match.getMatchingObject();
    ch.veltavan.ivy.process.model.Process process = matchElement.getRootProcess();
    SearchResultItem parentItem = searchResultModel.getRoot();
    Project project = ProcessModelInternas.projectOf(process);
    // Reuses an existing node for the same project, so all of a project's matches sit under one
    // node.
    parentItem = searchResultModel.addChildIfMissing(parentItem, new ProjectSearchItem(project));
    boolean matchPresentedByHighlight = false;
    // A path such as "a/b" yields group nodes "a" and then "b", each nested in the one before.
    for (ProcessGroupItem parentDirectory : getParentDirectories(process.getFullQualifiedName().getPath())) {
      parentItem = searchResultModel.addChildIfMissing(parentItem, parentDirectory);
      // A compound |= still calls applyHighlighting for every node, so each node on the path gets
      // its highlight; one success is enough to skip the leaf.
      matchPresentedByHighlight |= searchResultModel.applyHighlighting(parentItem, match);
    }

    for (BaseElement processElement : getMatchingProcessElementPath(matchElement)) {
      // No project qualifier here, since the project node is already an ancestor.
      parentItem = searchResultModel.addChildIfMissing(parentItem, new ProcessSearchItem(processElement, false));
      matchPresentedByHighlight |= searchResultModel.applyHighlighting(parentItem, match);
    }
    
    if (!matchPresentedByHighlight) {
      searchResultModel.addChildIfMissing(parentItem, new MatchSearchItem(match));
    }
  }

  /**
   * Example: "a//bc/" gives "a" with region (0,1), skips the empty segment, and gives "bc" with
   * region (3,2). An empty namespace gives an empty list. Regions are offsets into the
   * slash-separated path, the coordinates that ProcessGroupItem highlights in.
   */
  static List<ProcessGroupItem> getParentDirectories(String namespace) {
    List<ProcessGroupItem> parentDirectories = new ArrayList<>();
    int offset = 0;
    int separatorPos = -1;
    do {
      separatorPos = namespace.indexOf("/", offset);
      if (separatorPos == -1) {
        separatorPos = namespace.length();
      }
      String dirName = namespace.substring(offset, separatorPos);
      if (StringUtils.isNotBlank(dirName)) {
        parentDirectories.add(new ProcessGroupItem(dirName, new Region(offset, separatorPos - offset)));
      }
      offset = separatorPos + 1;
    } while (offset < namespace.length());
    return parentDirectories;
  }

  /**
   * display the search match and all its parents
   */
  @Override
  protected void handleNamespaceMatch(SearchResultModel namespaceResultModel, SearchMatch<ProcessSearchField, BaseElement> match) {
    SearchResultItem parentItem = namespaceResultModel.getRoot();
    String namespace = match.getMatchingObject().getRootProcess().getFullQualifiedName().getPath();
    namespace = Strings.CS.replace(namespace, "/", ".");
    boolean matchPresentedByHighlight = false;
    // With an empty namespace the elements hang directly under the root.
    if (!namespace.isEmpty()) {
      parentItem = namespaceResultModel.addChildIfMissing(parentItem, new ProcessGroupItem(namespace, new Region(0, namespace.length())));
      matchPresentedByHighlight |= namespaceResultModel.applyHighlighting(parentItem, match);
    }
    // Only the topmost element names its project, because this layout has no project node.
    boolean appendProjectQualifierToFirstLevel = true;
   
    for (BaseElement processElement : getMatchingProcessElementPath(match.getMatchingObject())) {
      parentItem = namespaceResultModel.addChildIfMissing(parentItem, new ProcessSearchItem(processElement, appendProjectQualifierToFirstLevel));
      appendProjectQualifierToFirstLevel = false;
      matchPresentedByHighlight |= namespaceResultModel.applyHighlighting(parentItem, match);
    }
    
    if (!matchPresentedByHighlight) {
      namespaceResultModel.addChildIfMissing(parentItem, new MatchSearchItem(match));
    }
  }

  /**
   * Returns the chain from the outermost ancestor down to the element. For example, an element in
   * a subprocess gives [process, subprocess, element]. The first parent that is not a
   * HierarchicElement is still added and ends the walk.
   */
  private AbstractSequentialList<BaseElement> getMatchingProcessElementPath(BaseElement element) {
    LinkedList<BaseElement> parents = new LinkedList<>();
    parents.add(element);
    while (element instanceof HierarchicElement) {
      element = ((HierarchicElement) element).getParent();
      parents.addFirst(element);
    }
    return parents;
  }
}
