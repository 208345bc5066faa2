/*
 * Keeps one collapsible editor section per language of a content object inside a scrolled form,
 * keyed by locale. Sections are created from the object's values, reloaded or added when the
 * object changes, and removed when their language disappears. They are kept ordered by comparator
 * on insertion and by title text on reload, and after each change the scroller's minimum size is
 * recomputed. Dirty-state listeners are stored and attached to every existing and future section
 * and to the action manager, and persist writes every section back.
 */
package ch.veltavan.ivy.designer.cm.ui.editor;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.designer.cm.ui.editor.coveditor.CovSection;
import ch.veltavan.ivy.designer.cm.ui.editor.coveditor.CovSectionComparator;
import ch.veltavan.ivy.designer.cm.ui.helper.CmsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class CovSectionManager
{
  private final ContentEditorActionManager actionManager;
  private final FormToolkit toolkit;
  private final Map<Locale, CovSection> covSections = new HashMap<>();
  private final List<IDirtyStateChangedListener> dirtyStateChangedListeners;
  private final IExpansionListener expansionListener;
  private final ScrolledComposite scroller;
  private final Form contentEditorForm;

  public CovSectionManager(ContentEditorActionManager actionManager, Form contentEditorForm, FormToolkit toolkit)
  {
    this.actionManager = actionManager;
    this.contentEditorForm = contentEditorForm;
    // The form must sit directly inside a ScrolledComposite, or this cast fails.
    this.scroller = (ScrolledComposite)contentEditorForm.getParent();
    this.toolkit = toolkit;
    // Expanding or collapsing any section changes the form's height, so the scroll range is
    // recomputed.
    this.expansionListener = IExpansionListener.expansionStateChangedAdapter(e -> updateScroller());
    this.dirtyStateChangedListeners = new ArrayList<>();
  }

  /**
   * Get all ContentObjectValue sections.
   */
  public List<CovSection> getCovSections()
  {
    // Returns a copy, so callers may iterate while sections are added or removed.
    return new ArrayList<CovSection>(covSections.values());
  }

  /**
   * Gets ContentObjectValue sections by language.
   *
   * @param language - language of CovSection. See java.util.Locale
   */
  public CovSection getCovSection(Locale language)
  {
    return covSections.get(language);
  }

  /**
   * Removes ContentObjectValue section by language. See java.util.Locale.
   */
  public void removeCovSection(Locale language)
  {
    // Disposes the widget, then redraws, resizes the scroll range and lays out so the gap left by
    // the section closes.
    CovSection covSection = covSections.remove(language);
    covSection.dispose();
    contentEditorForm.getBody().redraw();
    updateScroller();
    contentEditorForm.layout();
  }

  /**
   * Adds a ContentObjectValue section to view based on contentObjectValue.
   */
  public void addCovSection(ContentObjectValue cov)
  {
    createCovSection(cov);
  }
  
  private void createCovSection(ContentObjectValue cov)
  {
    // The section's widget is created in the form body, where it becomes the last child that
    // reArrangeCovSection then moves into place.
    CovSection covSection = new CovSection(contentEditorForm.getBody(), toolkit, expansionListener, actionManager, cov);
    covSection.setExpanded(true);
    // Goes into the map before reArrangeCovSection, which sorts the map's sections and needs the
    // new one among them.
    covSections.put(covSection.getLanguage(), covSection);
    covSection.loadFrom(cov);
    updateScroller();
    // Listeners registered earlier are attached here, so new sections report dirty changes too.
    for (IDirtyStateChangedListener listener : dirtyStateChangedListeners)
    {
      covSection.addDirtyStateChangedListener(listener);
    }
    reArrangeCovSection(covSection);
  }

  /**
   * Persists content of all ContentObjectValue sections to ContenObjectValue.
   */
  public void persist()
  {
    for (CovSection section : covSections.values())
    {
      section.persist();
    }
  }

  /**
   * Reloads content of all ContentObjectValue sections w.r.t current ContentObject.
   */
  public void reloadAllCovSections(ContentObject contentObject)
  {
    // Existing languages are reloaded and new ones added before stale ones are dropped and the
    // order is fixed.
    for (ContentObjectValue cov : contentObject.values())
    {
      reloadCovSection(cov);
    }
    removeRedundantCovSections(contentObject);
    sortSections();
  }

  private void sortSections()
  {
    Composite body = contentEditorForm.getBody();
    // Every body child is cast to Section, and the order is by title text.
    int length = body.getChildren().length;

    // Selection-style sort that re-reads the children after each move, because moveAbove changes
    // their order. With titles German, English, French: i=0, j=1 moves English first, giving
    // English, German, French; then i=1, j=2 moves French above German, giving English, French,
    // German.
    for (int i = 0; i < length - 1; i++)
    {
      for (int j = i + 1; j < length; j++)
      {
        String langDisplay1 = ((Section) body.getChildren()[i]).getText();
        String langDisplay2 = ((Section) body.getChildren()[j]).getText();
        if (langDisplay2.compareTo(langDisplay1) < 0)
        {
          body.getChildren()[j].moveAbove(body.getChildren()[i]);
        }
      }
    }
    
    // Layout and scroll range are refreshed once, after all moves.
    body.layout();

    updateScroller();
  }

  /**
   * Reloads a single CovSection if existed based on language of cov
   * Otherwise create a new CovSection based on cov
   */
  private void reloadCovSection(ContentObjectValue cov)
  {
    Locale lang = cov.locale();
    CovSection section = getCovSection(lang);

    // A language without a section gets a new one, which is then loaded again with the same value
    // below.
    if(section == null)
    {
      addCovSection(cov);
      section = getCovSection(lang);
    }

    section.loadFrom(cov);
    // The export button for this language follows CmsHelper's permission check on the value.
    updateCovSectionToolbar(cov);
  }

  /**
   * Removes redundant Cov sections
   */
  public void removeRedundantCovSections(ContentObject contentObject)
  {
    // Languages are collected first and removed afterwards, because removing from covSections
    // while iterating its values would fail.
    ArrayList<Locale> notExistLangs = new ArrayList<Locale>();

    for (CovSection section : covSections.values())
    {
      boolean isExisted = false;
      for (ContentObjectValue cov : contentObject.values())
      {
        if (Objects.equals(section.getLanguage(), cov.locale()))
        {
          isExisted = true;
          break;
        }
      }

      if (!isExisted) 
      {
        notExistLangs.add(section.getLanguage());
      }
    }

    for (Locale lang : notExistLangs)
    {
      removeCovSection(lang);
    }
  }

  private void updateCovSectionToolbar(ContentObjectValue cov)
  {
    Locale language = cov.locale();
    actionManager.enableExportCovButton(language, CmsHelper.isExportCovPermitted(cov));
  }

  private void reArrangeCovSection(CovSection covSection)
  {
    // Relies on the body's other children already being in comparator order and on the new section
    // being the last child. Children A and C plus a new B give A, C, B; the sorted list A, B, C
    // puts B at index 1, so B moves above C, giving A, B, C.
    ArrayList<CovSection> sections = new ArrayList<CovSection>(covSections.values());
    if (!sections.isEmpty())
    {
      Collections.sort(sections, new CovSectionComparator());

      int expectedIndex = sections.indexOf(covSection);
      int lastIndex = sections.size() - 1;
      Control[] children = contentEditorForm.getBody().getChildren();
      Control currentChild = children[expectedIndex];
      Control lastChild = children[lastIndex];
      lastChild.moveAbove(currentChild);
      lastChild.getParent().layout();
    }
  }

  /**
   * Builds one section per value, each placed in order as it is added.
   */
  public synchronized void createCovSections(ContentObject contentObject)
  {
    for (ContentObjectValue cov : contentObject.values())
    {
      createCovSection(cov);
    }
  }

  public void expandSection(Locale lang)
  {
    CovSection section = getCovSection(lang);
    if (section != null)
    {
      section.setExpanded(true);
    }
  }

  private void updateScroller()
  {
    // The minimum size is the form's preferred size, so the scroller shows bars once the sections
    // outgrow the view.
    scroller.setMinSize(contentEditorForm.computeSize(SWT.DEFAULT, SWT.DEFAULT));
  }
  
  public void addDirtyStateChangedListener(IDirtyStateChangedListener listener)
  {
    // Stored for sections created later, attached to the current ones, and passed to the action
    // manager.
    dirtyStateChangedListeners.add(listener);
    for (CovSection cov : getCovSections())
    {
      cov.addDirtyStateChangedListener(listener);
    }
    actionManager.addDirtyStateChangedListener(listener);
  }
}
