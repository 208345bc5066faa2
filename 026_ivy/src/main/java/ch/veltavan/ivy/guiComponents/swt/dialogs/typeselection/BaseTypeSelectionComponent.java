/*
 * Composite that lets the user pick a base type name from a sorted list filtered by a search
 * field. The list holds the names of the project's visible system classes plus "List" and
 * "List<?>". Each edit in the filter field builds a regex from the text and gives it to the list's
 * MatcherViewerFilter, which keeps only labels that match it completely. Pressing Enter or
 * double-clicking passes the selected name to the ITypeSelectedListener, and pressing Esc passes
 * null.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.typeselection;

import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.util.StringUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.internal.ui.JavaUIMessages;
import org.eclipse.jdt.internal.ui.dialogs.TextFieldNavigationHandler;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

class BaseTypeSelectionComponent extends Composite
{
  /**
   * Search string used when the filter field is empty or only whitespace. The initial matcher is
   * also built from it.
   */
  private static final String DEFAULT_FILTER_STRING= "*"; //$NON-NLS-1$
  private IIvyProject fIvyProject;
  private Text fFilter;
  private ListViewer fListViewer;
  /**
   * Receives the selected name on Enter or double-click, or null on Esc.
   */
  private ITypeSelectedListener fSelectionListener;

  /**
   * Create a new instance of the TypeSelectionComponent. The composite will
   * create the UI controls to select a type of the given project.
   *
   * @param parent The parent component
   * @param style The style of the composite
   * @param project The IvyProject to use for the type lookups
   * @param selectionListener the listener notified about the selected type
   */
  public BaseTypeSelectionComponent(Composite parent, int style, IIvyProject project, ITypeSelectedListener selectionListener)
  {
    super(parent, style);
    fSelectionListener = selectionListener;
    fIvyProject = project;
    // The project must be set before this call, because the list input is built from its class
    // repository.
    createContent();
  }

  private void createContent()
  {
    GridLayout layout = new GridLayout();
    // Two columns: the header, the filter field and the list each span both columns, while the
    // mnemonic label and an empty right-aligned label share one row.
    layout.numColumns = 2;
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    setLayout(layout);

    Font font = getFont();
    Label header= new Label(this, SWT.NONE);
    header.setText("Select type");
    header.setFont(font);
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalSpan= 2;
    header.setLayoutData(gd);

    fFilter = new Text(this, SWT.BORDER | SWT.FLAT);
    fFilter.setFont(font);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalSpan= 2;
    fFilter.setLayoutData(gd);
    fFilter.addModifyListener(new ModifyListener()
    {
      @Override
      public void modifyText(ModifyEvent e)
      {
        String patternString = fFilter.getText().trim();
        if (patternString.length() == 0)
        {
          patternString = DEFAULT_FILTER_STRING;
        }

        // The MatcherViewerFilter is the only filter added in createListViewer, so it sits at
        // index 0. Its matcher starts on an empty input because select() resets it to each label.
        Pattern filterPattern = StringUtil.convertSearchStringToRegExPattern(patternString);
        ViewerFilter[] filters = fListViewer.getFilters();
        if (filters.length > 0 && filters[0] instanceof MatcherViewerFilter)
        {
          ((MatcherViewerFilter) filters[0]).setMatcher(filterPattern.matcher("")); //$NON-NLS-1$
        }
        // refresh() applies the new matcher. If no row is selected afterwards, the first visible
        // row is selected, so Enter or the down arrow has a target.
        fListViewer.refresh();
        if (fListViewer.getList().getSelectionIndex() < 0)
        {
          fListViewer.getList().setSelection(0);
        }
      }
    });

    fFilter.addKeyListener(new KeyListener()
    {
      @Override
      public void keyPressed(KeyEvent e)
      {
        // The down arrow moves focus from the field into the list and selects the first row if
        // nothing is selected.
        if (e.keyCode == SWT.ARROW_DOWN)
        {
          fListViewer.getList().setFocus();
          if (fListViewer.getList().getSelectionIndex() < 0)
          {
            fListViewer.getList().setSelection(0);
          }
        }
      }

      @Override
      public void keyReleased(KeyEvent e)
      {
      }
    });

    TextFieldNavigationHandler.install(fFilter);

    Label label= new Label(this, SWT.NONE);
    label.setFont(font);
    label.setText(JavaUIMessages.TypeSelectionComponent_label);

    label.addTraverseListener(new TraverseListener()
    {

      @Override
      public void keyTraversed(TraverseEvent e)
      {
        // When the label's mnemonic is pressed, focus goes straight to the list. Setting detail to
        // TRAVERSE_NONE stops the default mnemonic traversal.
        if (e.detail == SWT.TRAVERSE_MNEMONIC && e.doit)
        {
          e.detail = SWT.TRAVERSE_NONE;
          fListViewer.getList().setFocus();
        }
      }
    });

    // Empty label that fills the rest of the row next to the mnemonic label.
    label= new Label(this, SWT.RIGHT);
    label.setFont(font);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    label.setLayoutData(gd);

    createListViewer(this);
    gd= new GridData(GridData.FILL_BOTH);
    List list= fListViewer.getList();
    // Width is 70 average characters of the list's font, height is 150 pixels, and the list takes
    // all remaining space.
    gd.widthHint= new PixelConverter(list).convertWidthInCharsToPixels(70);
    gd.heightHint= 150;
    gd.horizontalSpan= 2;
    list.setLayoutData(gd);
  }

  private ListViewer createListViewer(Composite parent)
  {
    fListViewer = new ListViewer(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
    fListViewer.setContentProvider(new ArrayContentProvider());
    fListViewer.getControl().addListener(SWT.Resize, new Listener()
    {
      @Override
      public void handleEvent(Event event)
      {
        // After a resize the selected element is scrolled back into view.
        if (!fListViewer.getSelection().isEmpty())
        {
          fListViewer.reveal(((IStructuredSelection) fListViewer.getSelection()).getFirstElement());
        }
      }
    });
    fListViewer.addDoubleClickListener(new IDoubleClickListener()
    {
      @Override
      public void doubleClick(DoubleClickEvent event)
      {
        fireSelected();
      }
    });
    fListViewer.getControl().addKeyListener(new KeyAdapter()
    {
      @Override
      public void keyPressed(KeyEvent e)
      {
        if (e.character == SWT.CR)
        {
          fireSelected();
        }
        if (e.character == SWT.ESC)
        {
          // Esc reports null so the listener clears its selection.
          fSelectionListener.typeSelected(null);
        }
      }
    });
    // The comparator sorts the elements by their label text, so the two list entries appended in
    // getIvyBaseTypes end up in alphabetical order with the class names.
    fListViewer.setInput(getIvyBaseTypes());

    fListViewer.setComparator(new ViewerComparator());
    fListViewer.addFilter(new MatcherViewerFilter(fListViewer));
    return fListViewer;
  }

  private String[] getIvyBaseTypes()
  {
    java.util.List<IIvyClass<?>> system = fIvyProject.getIvyScriptClassRepository().getVisibleSystemClasses();
    // The capacity includes the two list entries appended after the loop.
    java.util.List<String> selectableTypeList = new ArrayList<>(system.size() + 2);
    for (IIvyClass<?> c : system)
    {
      String name = c.getName();
      selectableTypeList.add(name);
    }
    selectableTypeList.add("List");
    // Only the wildcard generic form exists in the list. setSelection maps every "List<...>" type
    // onto it.
    selectableTypeList.add("List<?>");
    return selectableTypeList.toArray(new String[selectableTypeList.size()]);
  }

  private void fireSelected()
  {
    // The value can be null when Enter is pressed with no row selected.
    fSelectionListener.typeSelected(getSelection());
  }

  public String getSelection()
  {
    if (!fListViewer.getSelection().isEmpty())
    {
      return ((IStructuredSelection) fListViewer.getSelection()).getFirstElement().toString();
    }
    return null;
  }

  /**
   * Set the selection of the filtered list to the given type.
   *
   * @param type
   */
  public void setSelection(String type)
  {
    if (type != null)
    {
      String selection = type;
      // For example, "List<String>" selects the "List<?>" entry, while a plain "List" is selected
      // as it is. A null type leaves the selection unchanged.
      if (type.startsWith("List<"))
      {
        selection = "List<?>";
      }
      // The true argument scrolls the list so the selected entry is visible.
      fListViewer.setSelection(new StructuredSelection(selection), true);
    }
  }

  public void focusFilter()
  {
    fFilter.setFocus();
  }

  /**
   * A viewer filter based on a regex matcher.
   *
   */
  private final class MatcherViewerFilter extends ViewerFilter
  {
    private final ListViewer fViewer;
    private Matcher fMatcher;

    private MatcherViewerFilter(ListViewer listViewer)
    {
      fViewer = listViewer;
      // Before the first edit, the list is filtered as if the field were empty.
      Pattern defaultFilterPattern = StringUtil.convertSearchStringToRegExPattern(DEFAULT_FILTER_STRING);
      fMatcher = defaultFilterPattern.matcher(""); //$NON-NLS-1$
    }

    @Override
    public boolean select(Viewer _viewer, Object _parentElement, Object _element)
    {
      ILabelProvider labelProvider= (ILabelProvider) fViewer.getLabelProvider();

      String text= labelProvider.getText(_element);
      // matches() needs the whole label to fit the pattern, not just a part of it. The same
      // Matcher is reset for each element.
      return fMatcher.reset(text).matches();
    }

    protected void setMatcher(Matcher matcher)
    {
      // Called from the filter field's modify listener, which then refreshes the viewer so the new
      // matcher takes effect.
      fMatcher = matcher;
    }
  }
}
