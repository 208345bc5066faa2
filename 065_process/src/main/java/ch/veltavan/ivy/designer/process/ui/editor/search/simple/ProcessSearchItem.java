/*
 * Tree node for a process model element. Its label is the name or pid, " : ", the element's type
 * label in decoration style, and optionally the owning project's name as a qualifier. It
 * highlights only NAME matches that belong to this very element. Opening it opens the root process
 * in the process editor at the element's pid. If that process can no longer be resolved, it shows
 * a message instead.
 */
package ch.veltavan.ivy.designer.process.ui.editor.search.simple;

import ch.veltavan.ivy.designer.ide.process.ui.editor.IProcessEditor;
import ch.veltavan.ivy.designer.process.ui.ProcessImageUtil;
import ch.veltavan.ivy.designer.search.ui.shared.SearchResultItem;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.type.InterfaceType;
import ch.veltavan.ivy.process.model.type.TypeInfo;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.ProcessModelInternas;
import ch.veltavan.ivy.process.rdm.ProcessNavigationUtil;
import ch.veltavan.ivy.process.search.ProcessSearchField;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.search.restricted.ISearchableField;
import ch.veltavan.ivy.search.restricted.SearchMatch;
import ch.veltavan.ivy.search.restricted.SearchMatch.Region;

import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPage;

public class ProcessSearchItem extends SearchResultItem {

  /**
   * Built once in the constructor; highlight styles this same instance in place.
   */
  private final StyledString styledText;

  /**
   * appendProjectQualifier adds " - project" after the type label; nothing is added when no
   * project is found.
   */
  public ProcessSearchItem(BaseElement element, boolean appendProjectQualifier) {
    super(element);
    this.styledText = new StyledString()
        .append(getNameOrPid())
        .append(" : ")
        .append(getTechnicalName(), StyledString.DECORATIONS_STYLER);

    if (appendProjectQualifier) {
      Project project = ProcessModelInternas.projectOf(element.getRootProcess());
      if (project != null) {
        styledText.append(" - "+ project.name(), StyledString.QUALIFIER_STYLER);
      }
    }
  }

  private String getNameOrPid() {
    return getElement().format().nameOrPid();
  }

/**
 * e.g. {@code script task}, or {@code timer}.
 * Having a so-known name can have more value to a user then simply showing a {@code Class} name
 * @return the simple UI name for a element
 */
  @SuppressWarnings("deprecation")
  protected String getTechnicalName() {
	BaseElement element = getElement();
	// Prefers the TypeInfo label, and uses the simple name of the element's interface type when
	// there is no TypeInfo.
	return Optional.ofNullable(TypeInfo.ofElement(element))
		.map(TypeInfo::label)
		.orElse(InterfaceType.of(element).getSimpleName());
  }

  @Override
  public StyledString getStyledText() {
    return styledText;
  }

/**
 * higlights the process's name if the matching regions fit within its self
 */
  @SuppressWarnings("deprecation")
  @Override
  public boolean highlight(SearchMatch<? extends ISearchableField, ?> match) {
    // Ancestors shown on the same path get the same match, but only the matched element itself is
    // highlighted.
    if (match.getMatchingField() != ProcessSearchField.NAME || !match.getMatchingObject().equals(getElement())) {
      return false;
    }

    for (Region region : match.getMatchingRegions()) {
      try {
        // Offsets are applied from the start of the label, where the name or pid sits. A region
        // that reaches past the label's end throws and is skipped.
        styledText.setStyle(region.getOffset(), region.getLength(), getMatchHighlightStyler());
      }
      catch(StringIndexOutOfBoundsException ex) {
        // do nothing if outside of name
      }
    }
    // Returns true even when every region was skipped, so no MatchSearchItem leaf is added for
    // this match.
    return true;
  }

  @Override
  public Image getImage() {
    return ProcessImageUtil.getImageFor(getElement());
  }

  public BaseElement getElement() {
    return (BaseElement) getData();
  }

  @Override
  public void showInEditor(IWorkbenchPage page) {
    // Fully qualified, because the simple name Process would refer to the implicitly imported
    // java.lang.Process.
    ch.veltavan.ivy.process.model.Process rootProcess = getElement().getRootProcess();
    IProcess processResource = ProcessNavigationUtil.getProcess(rootProcess);
    // The element may refer to a process that has since been deleted.
    if (processResource == null) {
      showOutdatedInfo(page, "Skipped opening of process '"+rootProcess.getFullQualifiedName()+"' as it does no longer exist.");
      return;
    }
    IProcessEditor.openProcessEditor(page, (IFile) processResource.getResource(), getElement().getPid());
  }

  @Override
  public int getSortPriority() {
    // Sorts before MatchSearchItem, which returns 99.
    return 1;
  }

}
