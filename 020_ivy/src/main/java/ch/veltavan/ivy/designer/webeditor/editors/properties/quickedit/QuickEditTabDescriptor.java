/*
 * Defines a tab with a single section that acts as a container. On each setInput, that section
 * asks the page's QuickEditTabManager for the current QuickEditTabSectionsDescriptor. If it is a
 * different object from the one shown, the section replaces its composite and creates the controls
 * of the new descriptor's sections. It then passes setInput, refresh, aboutToBeShown and
 * aboutToBeHidden on to those sections. On any page other than WebEditorTabbedPropertySheetPage,
 * it shows nothing.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.quickedit;

import ch.veltavan.ivy.designer.webeditor.editors.properties.WebEditorTabbedPropertySheetPage;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.AbstractSectionDescriptor;
import org.eclipse.ui.views.properties.tabbed.AbstractTabDescriptor;
import org.eclipse.ui.views.properties.tabbed.ISection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * The "Quick Edit" tab of the web editor's properties. Its one section shows the sections that the
 * page's {@link QuickEditTabManager} gives for the selected tag, and rebuilds them when the
 * selection brings another tab group.
 */
public class QuickEditTabDescriptor extends AbstractTabDescriptor
{
  /**
   * The tab, its section descriptor and the section's target tab all take their id from this
   * value; the section id appends ".section".
   */
  private static final String TAB_ID = "ch.veltavan.ivy.designer.webeditor.properties.quickedit";

  public QuickEditTabDescriptor()
  {
    setSectionDescriptors(List.of(new QuickEditSectionDescriptor()));
  }

  @Override
  public String getCategory()
  {
    return "webeditor";
  }

  @Override
  public String getId()
  {
    return TAB_ID;
  }

  @Override
  public String getLabel()
  {
    return "Quick Edit";
  }

  private static class QuickEditSectionDescriptor extends AbstractSectionDescriptor
  {
    @Override
    public String getId()
    {
      return TAB_ID + ".section";
    }

    @Override
    public ISection getSectionClass()
    {
      // Each call returns a new section instance.
      return new QuickEditSection();
    }

    @Override
    public String getTargetTab()
    {
      return TAB_ID;
    }
  }

  private static class QuickEditSection extends AbstractPropertySection
  {
    private Composite fParent;
    private TabbedPropertySheetPage fPage;
    /**
     * Holds the controls of the sections currently shown; it is replaced as a whole whenever the
     * descriptor changes.
     */
    private Composite fContent;
    /**
     * Compared by identity with the manager's descriptor, to decide whether the controls must be
     * rebuilt.
     */
    private QuickEditTabSectionsDescriptor fShown;

    @Override
    public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage)
    {
      super.createControls(parent, tabbedPropertySheetPage);
      fParent = parent;
      fPage = tabbedPropertySheetPage;
    }

    @Override
    public void setInput(IWorkbenchPart part, ISelection selection)
    {
      super.setInput(part, selection);
      // This also returns when createControls has not run yet, since the page is still null then.
      if (!(fPage instanceof WebEditorTabbedPropertySheetPage))
      {
        return;
      }
      QuickEditTabManager manager = ((WebEditorTabbedPropertySheetPage) fPage).getTabManager();
      // The manager is told about the selection first, so the descriptor read next belongs to this
      // selection.
      manager.selectionChanged(part, selection);
      QuickEditTabSectionsDescriptor descriptor = manager.getCurrentTabGroupDescriptor();
      // Same descriptor, same controls: only the new input is passed on. A null descriptor still
      // rebuilds, giving an empty composite.
      if (descriptor != fShown)
      {
        show(descriptor);
      }
      // This runs after show, so any new sections have controls before they receive input.
      for (ISection section : sections())
      {
        section.setInput(part, selection);
      }
    }

    private void show(QuickEditTabSectionsDescriptor descriptor)
    {
      // Disposing the composite also disposes the controls of the previous sections.
      if (fContent != null && !fContent.isDisposed())
      {
        fContent.dispose();
      }
      fShown = descriptor;
      fContent = getWidgetFactory().createComposite(fParent);
      fContent.setLayout(new GridLayout());
      for (ISection section : sections())
      {
        Composite sectionParent = getWidgetFactory().createComposite(fContent);
        sectionParent.setLayout(new GridLayout());
        sectionParent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        section.createControls(sectionParent, fPage);
      }
      // Lays the parent out again so the new children are sized and shown.
      fParent.layout(true, true);
    }

    private List<ISection> sections()
    {
      // With no descriptor, or a null list, the result is an empty list, so every loop over it
      // does nothing.
      List<ISection> sections = fShown == null ? null : fShown.getSections();
      return sections == null ? List.of() : sections;
    }

    @Override
    public void refresh()
    {
      for (ISection section : sections())
      {
        section.refresh();
      }
    }

    @Override
    public void aboutToBeShown()
    {
      for (ISection section : sections())
      {
        section.aboutToBeShown();
      }
    }

    @Override
    public void aboutToBeHidden()
    {
      for (ISection section : sections())
      {
        section.aboutToBeHidden();
      }
    }
  }
}
