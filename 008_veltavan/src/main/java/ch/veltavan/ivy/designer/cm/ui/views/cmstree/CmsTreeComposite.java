/*
 * Builds an SWT widget with a filter combo above a tree whose first column shows URIs and whose
 * later columns each show one locale. Language columns are driven by the shared
 * CmsLocaleColumnList fAllSupportedLanguages: each entry's display and manual-display flags decide
 * whether a TreeColumn is created or disposed, and the entry's column reference tracks the live
 * widget. Each column's position is recomputed by sorting the visible entries with
 * LocaleComparator and offsetting by FIRST_LANG_COLUMN_INDEX. A resize listener on the tree's
 * container rescales the columns once isAllColumnsLoaded is set, and a display-wide key filter
 * moves focus to the filter on Ctrl+F while the composite is activated. The language list should
 * be set through setAllSupportedLanguages or createAllLanguagesColumns before columns are created,
 * shown or adapted.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.designer.cm.ui.helper.CmsHelper;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.provider.CmsTreeSelectionProvider;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.showlang.CmsLocaleColumn;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.showlang.CmsLocaleColumnList;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.showlang.LocaleComparator;
import ch.veltavan.ivy.designer.cm.ui.widget.ComboInput;
import ch.veltavan.ivy.guiComponents.swt.SwtColorConstants;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.PlatformUI;

public class CmsTreeComposite extends Composite
{

  private Composite headerComposite = null;
  private Composite treeComposite = null;
  private ComboInput fFilterInput = null;
  private Tree cmTree = null;
  /**
   * Background that setSearchTextValidity(false) gives the filter input.
   */
  private final Color fErrorColor;
  private final CmsTreeSelectionProvider fSelectionProvider;
  /**
   * Read through isShowLanguageColumns; while false, the public createLanguageColumn adds nothing
   * and adaptUI creates no columns.
   */
  private boolean isShowValues;
  private TreeColumn cmsTreeColumn;
  private CmsLocaleColumnList fAllSupportedLanguages;
  // the column index of the first language column.
  public static final int FIRST_LANG_COLUMN_INDEX = 1;
  private static final int DEFAULT_CMS_TREE_COLUMN_WIDTH = 200;
  /**
   * Kept current by the URI column's resize listener and copied by
   * storeTreeColumnWidthBeforeHidingAllColumn.
   */
  private int fTreeColumnWidth;
  private TreeEditor fTreeEditor;
  /**
   * Gate for CmsTreeCompositeResizeListener, which ignores resize events until this is true.
   */
  private boolean fIsAllColumnsLoaded;
  /* A field to store the width of the CMS tree column
   * before hiding all language columns.
   * The width of the CMS tree column can be changed due to the ControlResized event
   * fired when the language columns disappear.
   * This field is to save the real CMS tree column width before hiding the language column.
   * After executing the show all language columns action this field is used
   * to restore the CMS tree column's original width
   */
  private int fTreeColWidthBeforeHideAllColumn = -1;
  /**
   * Ctrl+F moves focus to the filter only while this is true.
   */
  private boolean fIsActivated;
  private final Listener fFindKeyListener;
  /**
   * Assigned before initialize() because createTreeComposite reads it to choose the tree style.
   */
  private final boolean fIsMultiSelect;

  public CmsTreeComposite(Composite parent, int style, boolean isMultiSelect)
  {
    super(parent, style);
    fIsMultiSelect = isMultiSelect;
    // Created here and released when this widget is disposed.
    fErrorColor = new Color(parent.getDisplay(), SwtColorConstants.BG_COLOR_ERROR);
    initialize();
    // getTree returns null until initialize has built the tree, so the provider must be created
    // after it.
    fSelectionProvider = new CmsTreeSelectionProvider(getTree());
    PlatformUI.getWorkbench().getHelpSystem().setHelp(headerComposite,
            "ch.veltavan.ivy.designer.help.CmsSearch"); //$NON-NLS-1$
    PlatformUI.getWorkbench().getHelpSystem().setHelp(treeComposite,
            "ch.veltavan.ivy.designer.help.CmsTree"); //$NON-NLS-1$
    fFindKeyListener = event -> {
        // The equality test on stateMask matches only when Ctrl is the sole modifier, so
        // Ctrl+Shift+F does not trigger it.
        if (isActivated() && (event.stateMask == SWT.CONTROL) && (event.keyCode == 'f')) {
            getFilterInput().setFocus();
            getFilterInput().selectAll();
        }
    };
    // The filter outlives this widget unless it is removed when this widget is disposed.
    Display.getDefault().addFilter(SWT.KeyDown, fFindKeyListener);
    addListener(SWT.Dispose, event -> {
        fErrorColor.dispose();
        Display.getDefault().removeFilter(SWT.KeyDown, fFindKeyListener);
    });
  }

  public CmsLocaleColumnList getAllSupportedLanguages()
  {
    return fAllSupportedLanguages;
  }

  public void setAllSupportedLanguages(CmsLocaleColumnList allSupportedLanguages)
  {
    fAllSupportedLanguages = allSupportedLanguages;
  }

  public void setShowValues(boolean showValues)
  {
    this.isShowValues = showValues;
  }

  /**
   * This method initializes this
   */
  private void initialize()
  {
    GridLayout gridLayout = new GridLayout();
    gridLayout.verticalSpacing = 0;
    gridLayout.marginWidth = 0;
    gridLayout.horizontalSpacing = 0;
    gridLayout.marginHeight = 0;
    createHeaderComposite();
    this.setLayout(gridLayout);
    createTreeComposite();
    // Initial size only; a parent layout can override it.
    this.setSize(new Point(300, 200));
  }

  /**
   * This method initialises headerComposite
   *
   */
  private void createHeaderComposite()
  {
    GridLayout headerLayout = new GridLayout();
    headerLayout.marginTop = 5;
    headerLayout.marginHeight = 0;
    GridData headerLayoutData = new GridData();
    headerLayoutData.horizontalAlignment = GridData.FILL;
    headerLayoutData.grabExcessHorizontalSpace = true;
    headerLayoutData.verticalAlignment = GridData.CENTER;
    headerComposite = new Composite(this, SWT.NONE);
    headerComposite.setLayout(headerLayout);
    headerComposite.setLayoutData(headerLayoutData);
    // create filter input
    fFilterInput = new ComboInput(headerComposite, SWT.BORDER);
    GridData filterLayoutData = new GridData();
    filterLayoutData.grabExcessHorizontalSpace = true;
    filterLayoutData.verticalAlignment = GridData.FILL;
    filterLayoutData.grabExcessVerticalSpace = true;
    filterLayoutData.horizontalAlignment = GridData.FILL;
    fFilterInput.setLayoutData(filterLayoutData);
  }

  /**
   * This method initialises treeComposite
   *
   */
  private void createTreeComposite()
  {
    GridData gridData11 = new GridData();
    gridData11.horizontalAlignment = GridData.FILL;
    gridData11.grabExcessHorizontalSpace = true;
    gridData11.grabExcessVerticalSpace = true;
    gridData11.verticalAlignment = GridData.FILL;
    GridData gridData = new GridData();
    gridData.grabExcessHorizontalSpace = true;
    gridData.horizontalAlignment = GridData.FILL;
    gridData.verticalAlignment = GridData.FILL;
    gridData.grabExcessVerticalSpace = true;
    treeComposite = new Composite(this, SWT.NONE);
    treeComposite.setLayout(new GridLayout());
    treeComposite.setLayoutData(gridData);
    int treeStyle = SWT.BORDER | SWT.FULL_SELECTION;
    // SWT.MULTI is added only when the constructor asked for multi-selection; otherwise the tree
    // is single-select.
    cmTree = new Tree(treeComposite, fIsMultiSelect ? treeStyle | SWT.MULTI : treeStyle);
    cmTree.setHeaderVisible(true);
    cmTree.setLinesVisible(true);
    cmTree.setLayoutData(gridData11);
    cmsTreeColumn = new TreeColumn(cmTree, SWT.NONE);
    cmsTreeColumn.setToolTipText("The URI of the CMS object"); //$NON-NLS-1$
    cmsTreeColumn.setText("URI"); //$NON-NLS-1$
    cmsTreeColumn.addControlListener(new ControlAdapter()
    {
      @Override
      public void controlResized(ControlEvent e)
      {
        super.controlResized(e);
        // Records every width change, including programmatic ones, so fTreeColumnWidth always
        // matches the URI column.
        fTreeColumnWidth = ((TreeColumn) e.widget).getWidth();
      }
    });
    // Created after cmTree exists because the listener captures getTree() in its constructor.
    CmsTreeCompositeResizeListener resizeListener = new CmsTreeCompositeResizeListener(this);
    treeComposite.addListener(SWT.Resize, resizeListener);
    cmsTreeColumn.setWidth(DEFAULT_CMS_TREE_COLUMN_WIDTH);
    // isShowValues is still false while the constructor runs, so this branch always runs here;
    // makeCmsTreeColumnFull applies only a positive client width.
    if (!isShowLanguageColumns())
    {
      makeCmsTreeColumnFull();
    }
  }

  public void setAllColumnsLoaded(boolean isLoaded)
  {
    fIsAllColumnsLoaded = isLoaded;
  }

  public boolean isAllColumnsLoaded()
  {
    return fIsAllColumnsLoaded;
  }

  public final boolean isShowLanguageColumns()
  {
    return isShowValues;
  }

  public final Tree getTree()
  {
    return cmTree;
  }

  public TreeEditor getTreeEditor()
  {
    return fTreeEditor;
  }

  /**
   * Valid text gets the system list background; invalid text gets fErrorColor.
   */
  public void setSearchTextValidity(boolean valid)
  {
    if (valid)
    {
        fFilterInput.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
    }
    else
    {
        fFilterInput.setBackground(fErrorColor);
    }
  }

  public CmsTreeSelectionProvider getSelectionProvider()
  {
    return fSelectionProvider;
  }

  /**
   * Package-private for code in this package, such as the resize listener.
   */
  int getTreeColumnWidth()
  {
    return fTreeColumnWidth;
  }

  void setTreeColumnWidth(int columnWidth)
  {
    cmsTreeColumn.setWidth(columnWidth);
  }

  public void setResizableTreeColumn(boolean resizable)
  {
    cmsTreeColumn.setResizable(resizable);
  }

  /**
   * Loads all supported languages if needed and marks every non-default
   * language column as displayed unless only the default language is requested.
   */
  public void createAllLanguagesColumns(List<ContentManagementSystem> listCms,
                                            boolean isOnlyDefaultLang)
  {

    // The list is loaded and sorted only once; a list set earlier through setAllSupportedLanguages
    // is kept as is.
    if (fAllSupportedLanguages == null)
    {
        fAllSupportedLanguages = CmsHelper.getAllSupportLanguages(listCms);
        Collections.sort(fAllSupportedLanguages, new LocaleComparator());
    }
    // Only flags are changed here; TreeColumns are created later, for example by
    // showAllLanguageColumns. With entries A (default), B and C and isOnlyDefaultLang false, B and
    // C are marked for display and A's flag is left untouched.
    for (CmsLocaleColumn cmsLocale : fAllSupportedLanguages)
    {
      if (!isOnlyDefaultLang && !cmsLocale.isDefault())
      {
        cmsLocale.setDisplay(true);
      }
    }

  }

  /**
   *
   * @param cmsLocCol
   * @param index
   *            the zero-based column index is the index of this new column in the Tree's list.
   */
  private void createLanguageColumn(final CmsLocaleColumn cmsLocCol, int index)
  {

    // If tree is null or disposed, do nothing
    if (cmTree == null || cmTree.isDisposed())
    {
      return;
    }

    // The index puts the column among the others; index 0 is the URI column.
    TreeColumn column = new TreeColumn(cmTree, SWT.FULL_SELECTION, index);
    setupLangColumn(cmsLocCol, column);
    column.addControlListener(new ControlAdapter()
    {
      @Override
      public void controlResized(ControlEvent e)
      {
        if (e.widget instanceof TreeColumn)
        {
          // Writes width changes back to the entry so a recreated column reopens at the same
          // width.
          cmsLocCol.setColumnWidth(((TreeColumn) e.widget).getWidth());
        }
      }
    });

    // Links the entry to its widget; removal and hiding dispose it through this reference.
    cmsLocCol.setColumn(column);
  }

  private void setupLangColumn(final CmsLocaleColumn cmsLocCol, TreeColumn column)
  {
    if (cmsLocCol == null || column == null || column.isDisposed())
    {
      return;
    }
	column.setWidth(cmsLocCol.getColumnWidth());
	column.setToolTipText("The value of the CMS object in " + cmsLocCol.toString()); // $NON-NLS-1$
	column.setText(cmsLocCol.toString());
	// store locale data to identify this named column
	column.setData("lang", cmsLocCol.getLocale()); // $NON-NLS-1$

	// For the default locale a header of X becomes X*, which also changes the key the resize
	// listener uses for this column's ratio.
	if (cmsLocCol.isDefault()) {
	  // mark the default language
	  String colLang = column.getText();
	  column.setText(colLang + "*"); // $NON-NLS-1$
	}

    // sync with model
    column.addControlListener(new ControlAdapter()
    {
      @Override
      public void controlResized(ControlEvent e)
      {
    	super.controlResized(e);
        cmsLocCol.setColumnWidth(((TreeColumn) e.widget).getWidth());
        // An open editor would keep bounds from before the resize, so it is disposed.
        if (fTreeEditor != null && fTreeEditor.getEditor() != null)
        {
          fTreeEditor.getEditor().dispose();
        }
      }
    });
  }

  /**
   * A manual request marks the entry as manually displayed; an automatic request for an entry that
   * was toggled manually is ignored, so automatic updates do not override the user's choice.
   */
  public void createLanguageColumn(CmsLocaleColumn cmsLocCol, boolean isManual)
  {
    if (!isShowValues || (fAllSupportedLanguages == null))
    {
        return;
    }

    // The lookup uses equals, and the instance stored in the list, not the argument, is the one
    // changed below.
    int localeIndex = fAllSupportedLanguages.indexOf(cmsLocCol);
    if (localeIndex < 0)
    {
        return;
    }
    CmsLocaleColumn cmsLocaleToCreate = (fAllSupportedLanguages.get(localeIndex));

    if (isManual)
    {
      cmsLocaleToCreate.setManualDisplay(isManual);
    }
    else if (cmsLocaleToCreate.isManualDisplay())
    {
      return;
    }

    // calculateIndexOfLangColumn adds the entry to the visible list itself when it is missing, so
    // the display flag can be set afterwards.
    createLanguageColumn(cmsLocaleToCreate, calculateIndexOfLangColumn(cmsLocaleToCreate));
    cmsLocaleToCreate.setDisplay(true);
  }

  /**
   * Same manual rule as createLanguageColumn; the display flag is cleared so
   * showAllLanguageColumns will not bring the column back.
   */
  public void removeLanguageColumn(CmsLocaleColumn cmsLocCol, boolean isManual)
  {
    int locIndex = fAllSupportedLanguages.indexOf(cmsLocCol);
    if (locIndex < 0)
    {
        return;
    }
    CmsLocaleColumn cmsLocColToRemove = (fAllSupportedLanguages.get(locIndex));

    if (isManual)
    {
        cmsLocColToRemove.setManualDisplay(isManual);
    }
    else if (cmsLocColToRemove.isManualDisplay())
    {
        return;
    }


    removeLanguageColumn(cmsLocColToRemove);
    cmsLocColToRemove.setDisplay(false);
  }

  /**
   * Disposes only a live widget and then clears the reference, so calling it twice has no further
   * effect.
   */
  private void removeLanguageColumn(CmsLocaleColumn cmsLocCol)
  {
    TreeColumn removeCol = cmsLocCol.getColumn();
    if (removeCol != null && !removeCol.isDisposed())
    {
        removeCol.dispose();
    }
    cmsLocCol.setColumn(null);
  }

  /**
   * Example: if the sorted visible entries are A, B, C and the entry is C, the result is 1 + 2 =
   * 3, placing it after the URI column and two language columns; a null entry appends at the end.
   */
  private int calculateIndexOfLangColumn(CmsLocaleColumn cmsLocCol)
  {

    if (cmsLocCol == null)
    {
        return cmTree.getColumnCount();
    }
    CmsLocaleColumnList list = fAllSupportedLanguages.getVisibleLocColumns();
    if (!list.contains(cmsLocCol))
    {
        list.add(cmsLocCol);
    }
    Collections.sort(list, new LocaleComparator());

    return FIRST_LANG_COLUMN_INDEX + (list.indexOf(cmsLocCol));
  }

  /**
   * Creates a widget only for an entry flagged for display that has none yet, so repeated calls
   * never duplicate a column.
   */
  private void showLanguageColumn(CmsLocaleColumn cmsLocCol)
  {

    int showColIndex = fAllSupportedLanguages.indexOf(cmsLocCol);
    if (showColIndex >= 0)
    {
      CmsLocaleColumn cmsLocColToShow = fAllSupportedLanguages.get(showColIndex);
      if (cmsLocColToShow.isDisplay() && cmsLocColToShow.getColumn() == null)
      {
          createLanguageColumn(cmsLocColToShow, calculateIndexOfLangColumn(cmsLocColToShow));
      }
    }
  }

  /**
   * Disposes the widget but leaves the display flag set, so showAllLanguageColumns can recreate it
   * later.
   */
  private void hideLanguageColumn(CmsLocaleColumn cmsLocCol)
  {

    int hideColIndex = fAllSupportedLanguages.indexOf(cmsLocCol);
    if (hideColIndex >= 0)
    {
      CmsLocaleColumn cmsLocColToHide = fAllSupportedLanguages.get(hideColIndex);
      if (cmsLocColToHide.isDisplay() && cmsLocColToHide.getColumn() != null)
      {
        cmsLocColToHide.getColumn().dispose();
        cmsLocColToHide.setColumn(null);
      }
    }
  }

  public void showAllLanguageColumns()
  {
    if (fAllSupportedLanguages != null)
    {
      for (CmsLocaleColumn cmsLocCol : fAllSupportedLanguages)
      {
        if (cmsLocCol.isDisplay())
        {
            showLanguageColumn(cmsLocCol);
        }
      }
    }
  }

  /**
   * restore the width of the CMS tree column stored before hiding all language columns.
   */
  public void restoreTreeColumnWidthAfterShowAllColumn()
  {
    cmsTreeColumn.setWidth(this.fTreeColWidthBeforeHideAllColumn);
  }

  public void hideAllLanguageColumns()
  {
    if (fAllSupportedLanguages != null)
    {
      for (CmsLocaleColumn cmsLocCol : fAllSupportedLanguages)
      {
        if (cmsLocCol.isDisplay())
        {
            hideLanguageColumn(cmsLocCol);
        }
      }
    }
  }


  /**
   * A zero-width client area, as before the tree is first laid out, leaves the width unchanged.
   */
  public final void makeCmsTreeColumnFull()
  {
    Rectangle area = cmTree.getClientArea();
    if (area.width > 0)
    {
        cmsTreeColumn.setWidth(area.width);
    }
  }

  public void storeTreeColumnWidthBeforeHidingAllColumn()
  {
    this.fTreeColWidthBeforeHideAllColumn = this.fTreeColumnWidth;
  }

  /**
   * Walks the current list and handles three cases: entries missing from the new list lose their
   * column and are removed, entries new since the old list get a column if flagged and shown, and
   * entries whose default status changed are rebuilt so the asterisk in the header follows the new
   * default. Entries present only in the new list are not added by this loop.
   */
  public void adaptUI(CmsLocaleColumnList oldAllSupportedLanguages, CmsLocaleColumnList newAllSupportedLanguages)
  {
    Iterator<CmsLocaleColumn> itor = fAllSupportedLanguages.iterator();
    while (itor.hasNext())
    {
      CmsLocaleColumn locColumn = itor.next();
      // remove unsupported languages.
      if (!newAllSupportedLanguages.contains(locColumn))
      {
        // Passing true sets the manual flag, so the entry cannot be skipped as manually displayed,
        // and its column and display flag are cleared.
        removeLanguageColumn(locColumn, true);
        // Removal goes through the iterator to keep the iteration over fAllSupportedLanguages
        // valid.
        itor.remove();
        continue;
      }
      // add new supported languages
      int oldLocIndex = oldAllSupportedLanguages.indexOf(locColumn);
      if (oldLocIndex < 0 && locColumn.isDisplay() && isShowLanguageColumns())
      {
        createLanguageColumn(locColumn, calculateIndexOfLangColumn(locColumn));
        continue;
      }
      // switch the default language
      if (oldLocIndex >= 0)
      {
        CmsLocaleColumn oldLocColumn = oldAllSupportedLanguages.get(oldLocIndex);
        if (oldLocColumn.isDefault() != locColumn.isDefault())
        {
          removeLanguageColumn(locColumn);
          if (locColumn.isDisplay() && isShowLanguageColumns())
          {
            createLanguageColumn(locColumn, calculateIndexOfLangColumn(locColumn));
          }

        }
      }
    }
  }

  /**
   * Disposes the active editor control but keeps the TreeEditor itself for reuse.
   */
  public void refreshTreeEditor()
  {
    if (fTreeEditor != null)
    {
      Control oldEditor = fTreeEditor.getEditor();
      if (oldEditor != null)
      {
        oldEditor.dispose();
      }
    }
  }

  public int getTreeColWidthBeforeHideAllColumn()
  {
    return this.fTreeColWidthBeforeHideAllColumn;
  }

  public void setTreeColWidthBeforeHideAllColumn(int treeColWidthBeforeHideAllColumn)
  {
    this.fTreeColWidthBeforeHideAllColumn = treeColWidthBeforeHideAllColumn;
  }

  public void setTreeEditor(TreeEditor treeEditor)
  {
    this.fTreeEditor = treeEditor;
  }

  public ComboInput getFilterInput()
  {
    return fFilterInput;
  }

  public void setFilterInput(ComboInput filterInput)
  {
    this.fFilterInput = filterInput;
  }

  public void setActivated(boolean isActivated) {
      fIsActivated = isActivated;
  }

  public boolean isActivated() {
      return fIsActivated;
  }
}
