/*
 * Builds the body of the content editor: a stack that shows either a scrollable form with one
 * section per language value or a "no data" placeholder. createUI builds the form heading, toolbar
 * and sections through CovSectionManager and must run before the methods that use the section
 * manager or the form. A single TruncateTitleHandler listens for resizes, shortens the heading
 * title from the left with "..." and keeps the scroller's minimum size current. The toolkit, the
 * heading font and the handler's GC are owned here and released on dispose.
 */
package ch.veltavan.ivy.designer.cm.ui.editor;

import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.designer.cm.ui.ContentManagementUIPlugin;
import ch.veltavan.ivy.designer.cm.ui.editor.coveditor.CovSection;
import ch.veltavan.ivy.designer.cm.ui.editor.coveditor.CovSectionComparator;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ContentEditorComposite extends Composite
{
  private static final String NO_DATA_TEXT = "No content object selected (no data available)";
  private final ContentEditorActionManager fActionManager;
  private final FormToolkit fToolkit;
  /**
   * Its topControl decides what is visible: the scroller once createUI has run, or the composite
   * made by showEmptyForm.
   */
  private StackLayout fStackLayout;
  private CovSectionManager fSectionManager;
  private ScrolledComposite fScroller;
  private Form fContentEditorForm;
  /**
   * Created once, when the form is first built, and reused for title updates on reload.
   */
  private TruncateTitleHandler fResizeListener;
  private static final int CO_EDITOR_HEADER_FONT_SIZE = 10;

  public ContentEditorComposite(Composite parent, int style, ContentEditorActionManager actionManager)
  {
    super(parent, style);
    fActionManager = actionManager;
    // Owned by this composite and disposed together with it.
    fToolkit = new FormToolkit(this.getDisplay());

    createContentComposite();

    PlatformUI.getWorkbench().getHelpSystem().setHelp(this, "ch.veltavan.ivy.designer.help.ContentObjectDetails");
  }

  private void createContentComposite()
  {
    fStackLayout = new StackLayout();
    setLayout(fStackLayout);

    createScrolledComposite();
  }

  /**
   * Each call creates a new placeholder composite and puts it on top of the stack.
   */
  public void showEmptyForm()
  {
    Composite emptyForm = fToolkit.createComposite(this);
    emptyForm.setLayout(new GridLayout(1, false));
    Label noDataText = fToolkit.createLabel(emptyForm, NO_DATA_TEXT);
    noDataText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    fStackLayout.topControl = emptyForm;
  }

  private void createScrolledComposite()
  {
    // Vertical scrolling only. Both expand flags stretch the form over the viewport, and the
    // minimum size set in updateScroller decides when the scrollbar appears.
    fScroller = new ScrolledComposite(this, SWT.V_SCROLL);
    fScroller.setExpandHorizontal(true);
    fScroller.setExpandVertical(true);
    fScroller.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    fScroller.setLayout(new FillLayout());
  }

  public void createUI(ContentObject contentObject)
  {
    // With a null object nothing is built and no control is put on top of the stack.
    if (contentObject != null)
    {
      createContentEditorForm(contentObject);
      fSectionManager = new CovSectionManager(fActionManager, fContentEditorForm, fToolkit);
      fSectionManager.createCovSections(contentObject);
      // The form is sized to its preferred size only after the sections exist, so the scroller's
      // minimum covers all of them.
      fContentEditorForm.setSize(fContentEditorForm.computeSize(SWT.DEFAULT, SWT.DEFAULT));
      updateScroller();
      fStackLayout.topControl = fScroller;
    }
  }

  public void updateContentEditorForm(Locale language, ModificationKind kind)
  {
    ContentObject co = fActionManager.getContentObject();
    // The changed value is looked up by locale in the action manager's current object. CREATED
    // adds a section and focuses it, DELETED removes the section for that locale, and other kinds
    // change nothing.
    ContentObjectValue cov = co.value().get(language);
    switch (kind)
    {
      case CREATED:
        fSectionManager.addCovSection(cov);
        fSectionManager.getCovSection(language).setFocus();
        break;
      case DELETED:
        fSectionManager.removeCovSection(language);
        break;
      default:
        break;
    }
  }

  public void save()
  {
    fSectionManager.persist();
  }

  public void reloadUI(ContentObject co)
  {
    // Sections are reloaded first, so that the relayout, the title truncation and the scroller
    // minimum all use the new content.
    fSectionManager.reloadAllCovSections(co);
    fContentEditorForm.layout();
    fResizeListener.updateTitle(getEditorTitle(co));
    updateScroller();
  }

  private void updateScroller()
  {
    // The form's preferred size becomes the scroll minimum; once the viewport is smaller, the
    // vertical bar shows.
    fScroller.setMinSize(fContentEditorForm.computeSize(SWT.DEFAULT, SWT.DEFAULT));
  }

  private void createContentEditorForm(ContentObject co)
  {
    fContentEditorForm = fToolkit.createForm(fScroller);
    fScroller.setContent(fContentEditorForm);

    fToolkit.decorateFormHeading(fContentEditorForm);

    // Only the first FontData entry is used. The Font built from it belongs to this code, so the
    // dispose listener frees it with the form.
    FontData[] fontData = fContentEditorForm.getFont().getFontData();
    fontData[0].setHeight(CO_EDITOR_HEADER_FONT_SIZE);
    final Font headerFont = new Font(getDisplay(), fontData[0]);
    fContentEditorForm.setFont(headerFont);
    fContentEditorForm.addDisposeListener(new DisposeListener()
    {
      @Override
      public void widgetDisposed(DisposeEvent e)
      {
        headerFont.dispose();
      }
    });

    fContentEditorForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    GridLayout layout = new GridLayout(1, false);
    layout.marginTop = 6;
    fContentEditorForm.getBody().setLayout(layout);

    updateContentEditorFormUI(co);
  }

  private void updateContentEditorFormUI(ContentObject co)
  {
    fContentEditorForm.setImage(getEditorIcon(co));
    fContentEditorForm.setText(getEditorTitle(co));
    // Cleared before being filled, so that building the toolbar again does not duplicate its
    // actions; update(true) forces the toolbar to redraw.
    fContentEditorForm.getToolBarManager().removeAll();
    fActionManager.setupToolBarForCo(co, fContentEditorForm.getToolBarManager());
    fContentEditorForm.getToolBarManager().update(true);

    // The resize handler has to be created after the form exists, because its constructor reads
    // the children of the form heading.
    addControlListener(getResizeListener(co));
  }

  private ControlListener getResizeListener(ContentObject co)
  {
    // Created only once; the title it holds is changed later through updateTitle.
    if (fResizeListener == null)
    {
      fResizeListener = new TruncateTitleHandler(getEditorTitle(co));
    }
    return fResizeListener;
  }

  private Image getEditorIcon(ContentObject co)
  {
    return ContentManagementUIPlugin.getDefault().getIconCache().getCoIcon(co);
  }

  private String getEditorTitle(ContentObject co)
  {
    // A FILE object gets its extension appended, so a uri "/Images/logo" with extension "png"
    // gives "/Images/logo (png)".
    String uri = co.uri();
    if (co.meta().contentObjectType() == ContentObjectType.FILE)
    {
      uri += " (" + co.meta().fileExtension() + ")";
    }
    return uri;
  }

  public List<CovSection> getCovSections()
  {
    return fSectionManager.getCovSections();
  }

  public void addDirtyStateChangedListener(IDirtyStateChangedListener listener)
  {
    fSectionManager.addDirtyStateChangedListener(listener);
  }

  @Override
  public void dispose()
  {
    fToolkit.dispose();
    if (fResizeListener != null)
    {
      fResizeListener.dispose();
    }
    super.dispose();
  }

  public void updateReference(ContentObject contentObject)
  {
    // Each existing section is pointed at the new object's value for its language, and only when
    // such a value exists with the same locale; other sections keep their old reference.
    for (CovSection section : fSectionManager.getCovSections())
    {
      ContentObjectValue newValueReference = contentObject.value().get(section.getLanguage());
      if (newValueReference != null && newValueReference.locale().equals(section.getLanguage()))
      {
        section.updateReference(newValueReference);
      }
    }
  }

  @Override
  public boolean setFocus()
  {
    // The section list is sorted in place with CovSectionComparator and focus goes to the first
    // section; with no sections the composite takes focus itself.
    List<CovSection> covSections = fSectionManager.getCovSections();
    if (!covSections.isEmpty())
    {
      Collections.sort(covSections, new CovSectionComparator());
      return covSections.get(0).setFocus();
    }
    return super.setFocus();
  }

  /**
   * Keeps the end of a long heading title visible by dropping characters from its start and
   * prefixing "...".
   */
  private class TruncateTitleHandler extends ControlAdapter
  {
    private static final int ICON_INSET_SIZES = 40;

    private String fOriginalTitle;
    private final Control fToolbarButtons;
    private final Label fLabelTitle;
    private final GC gc;

    TruncateTitleHandler(String title)
    {
      fOriginalTitle = title;
      // Relies on the heading layout: child 0 is a composite whose first child is the title label,
      // and child 1 is the toolbar. The GC is created on the label so that character widths match
      // its font.
      Control[] children = fContentEditorForm.getHead().getChildren();
      this.fLabelTitle = (Label) ((Composite) children[0]).getChildren()[0];
      this.fToolbarButtons = children[1];
      this.gc = new GC(fLabelTitle);
    }

    @Override
    public void controlResized(ControlEvent event)
    {
      truncateTitle();
      updateScroller();
    }

    private void truncateTitle()
    {
      // The reserved width is the toolbar width, plus 40 for the icon and insets, plus the
      // vertical scrollbar width when the bar is visible.
      int reservedSize = fToolbarButtons.getSize().x + ICON_INSET_SIZES;

      ScrollBar vScrollBar = fScroller.getVerticalBar();
      if (vScrollBar != null && vScrollBar.isVisible())
      {
        reservedSize += vScrollBar.getSize().x;
      }

      // The wider of the form's preferred width at width hint 0 and the composite's current width
      // is taken.
      int resizingWidth = Math.max(fContentEditorForm.computeSize(
              0, SWT.DEFAULT).x, ContentEditorComposite.this.getSize().x);

      int remainingSize = resizingWidth - reservedSize;
      String text = getTextForSize(remainingSize);
      // The title is shortened only when the fitting suffix is shorter than the title minus 3
      // characters. For a 30-character title where 20 characters fit, 20 < 27 gives "..." plus the
      // last 20 characters; otherwise the full title is set again on the form.
      if (text.length() < fOriginalTitle.length() - 3)
      {
        fLabelTitle.setText("..." + text);
      }
      else
      {
        fContentEditorForm.setText(fOriginalTitle);
      }
    }

    private String getTextForSize(int remainingSize)
    {
      // Starts with the width of "..." and adds characters from the end until the total reaches
      // remainingSize. With 3 px dots, 7 px characters and remainingSize 50, the total runs 9, 16,
      // 23, 30, 37, 44, then 51 stops the loop, giving 5 characters. Indexes 0 and 1 are never
      // added.
      int acc = gc.getCharWidth('.') * 3;
      char[] chars = fOriginalTitle.toCharArray();

      String text = "";
      for (int i = chars.length - 1; i >= 2; i--)
      {
        acc += gc.getCharWidth(chars[i]);
        if (acc >= remainingSize)
        {
          break;
        }
        text = chars[i] + text;
      }
      return text;
    }

    public void updateTitle(String title)
    {
      // The new title is truncated at once against the current width, without waiting for a
      // resize.
      this.fOriginalTitle = title;
      truncateTitle();
    }

    public void dispose()
    {
      // Releases the GC created in the constructor; it is called from the composite's dispose.
      if (gc != null)
      {
        gc.dispose();
      }
    }
  }
}
