/*
 * Provides a wizard page that lets the user pick a source directory, lists the Ivy archives the
 * processor finds there in a checkbox tree, and runs the import when the wizard finishes. Widget
 * events go through handleEvent into handleInputChanged, which asks the processor to rescan inside
 * the wizard container's progress context when the typed directory differs from the processor's
 * current source or a refresh is forced, then refreshes the tree and recomputes the page status.
 * Check states are mirrored into the processor through setSelected, and the processor also keeps
 * the copy-into-workspace flag and the final import status. finish() runs the processor as the
 * import runnable and, on success, stores the directory history in the dialog settings. Two
 * boolean flags stop event and input handling from re-entering while a nested call is still
 * running.
 */
package ch.veltavan.ivy.designer.project.ui.internal.ivyarchive;

import ch.veltavan.ivy.designer.ui.wizard.AbstractIvyResourceWizardPage;
import ch.veltavan.ivy.designer.ui.wizard.restricted.WizardStatus;
import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

@SuppressWarnings("restriction")
public class IvyArchiveImportPage extends WizardPage implements IWizardPage, Listener
{
	private static final Logger LOGGER = Logger.getLogger(IvyArchiveImportPage.class);

  /**
   * Dialog settings key under which saveDialogSettings stores the combo's directory history;
   * createSourceFolderControl reads it back to fill the drop-down.
   */
  private final static String SOURCE_DIRECTORIES="SourceDirectories";

	/**
	 * Page name, also passed to the processor to look up this page's title and OK message.
	 */
	final static String PAGE_ID= "Import"; //$NON-NLS-1$

  private Combo fSourceDirField;
	private Button fSourceBrowseButton;

  /**
   * Holds the scanned archive list, the selection, the copy flag and the import status; the page
   * reads and writes all of them here and hands this object to the container as the import
   * runnable.
   */
  private final IvyArchiveImportProcessor fProcessor;

  private CheckboxTreeViewer fSelectArchivesList;

  private Button fRefreshButton;
  private Button fSelectAllButton;
  private Button fSelectNoneButton;

  private Button fCopyIntoWorkspaceCheckBox;

  /**
   * Set while handleEvent runs, so events raised by its own widget changes are dropped instead of
   * being handled a second time.
   */
  private boolean fEventHandlingInProgress= false;
  /**
   * Guards handleInputChanged against re-entry, for example a focus-lost call that arrives while
   * the modal progress run is still open.
   */
  private boolean fHandlingInputChangedInProgess= false;
  
  /**
   * Directory applied once after the controls exist; null or empty means nothing is preset.
   */
  private final String preselectedSourceDir;

  public IvyArchiveImportPage(IvyArchiveImportProcessor processor, String preselectedSourceDir) {
		super(PAGE_ID,
				processor.getWizardPageTitle(PAGE_ID),
				ImageDescriptor.createFromFile(AbstractIvyResourceWizardPage.class, "ivy_wizard_header.png"));
		setMessage(processor.getWizardPageOkMessage(PAGE_ID));

		fProcessor= processor;
		// The page starts incomplete; only setWizardStatus can complete it, once there is an
		// acceptable status and at least one checked archive.
		setPageComplete(false);
    this.preselectedSourceDir = preselectedSourceDir;
	}

	/**
	 * {@inheritDoc}
	 */
	public void createControl(Composite parent) {
		Font font= parent.getFont();
		Composite group= new Composite(parent, SWT.NONE);
		GridLayout layout= new GridLayout();
		layout.numColumns= 3;
		group.setLayout(layout);
		group.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
		group.setFont(font);

    // The order matters because the three-column grid fills row by row: first the source row, then
    // the archive list with its button column, then the checkbox spanning all three columns.
    createSourceFolderControl(group, font);
    createSelectArchivesControl(group, font);
    createCopyWorkspaceControl(group, font);

		setControl(group);
		group.setFocus();
		// Called after setControl so the combo and tree already exist; a preset directory triggers
		// the first scan here.
		applyPreselectedSourceDirSetting();
		parent.addHelpListener(e -> DesignerHelp.importProject());
	}

	private void createSelectArchivesControl(Composite group, Font font) {
    Label sourceLabel= new Label(group, SWT.NONE);
    sourceLabel.setText("Ivy Archives:"); //$NON-NLS-1$
    sourceLabel.setFont(font);
    GridData data= new GridData();
    data.horizontalSpan= 3;
    data.verticalIndent= 15;
    sourceLabel.setLayoutData(data);

    fSelectArchivesList = new CheckboxTreeViewer(group, SWT.BORDER);
    data= new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
    // Spanning two columns and four rows leaves the third column for the three buttons and the
    // filler, stacked beside the tree.
    data.horizontalSpan= 2;
    data.verticalSpan= 4;
    data.widthHint= new PixelConverter(fSelectArchivesList.getControl()).convertWidthInCharsToPixels(25);
    data.heightHint= new PixelConverter(fSelectArchivesList.getControl()).convertHeightInCharsToPixels(10);
    fSelectArchivesList.getControl().setLayoutData(data);

    fSelectArchivesList.setContentProvider(new IvyArchiveContentProvider());
    fSelectArchivesList.setLabelProvider(new IvyArchiveLabelProvider());
    ColumnViewerToolTipSupport.enableFor(fSelectArchivesList, ToolTip.NO_RECREATE);
    fSelectArchivesList.addCheckStateListener(new IvyArchiveCheckStateListener());
    
    // The input object is only a marker, because the content provider ignores it and always asks
    // the processor, so refresh(true) is enough to show a new scan.
    fSelectArchivesList.setInput(this);
    fSelectArchivesList.setComparator(new ViewerComparator());
    
    fSelectAllButton= new Button(group, SWT.PUSH);
    fSelectAllButton.setText("Select All"); //$NON-NLS-1$
    fSelectAllButton.addListener(SWT.Selection, this);
    fSelectAllButton.setFont(font);
    setButtonLayoutData(fSelectAllButton);
    fSelectNoneButton= new Button(group, SWT.PUSH);
    fSelectNoneButton.setText("Select None"); //$NON-NLS-1$
    fSelectNoneButton.addListener(SWT.Selection, this);
    fSelectNoneButton.setFont(font);
    setButtonLayoutData(fSelectNoneButton);
    
    fRefreshButton= new Button(group, SWT.PUSH);
    fRefreshButton.setText("Refresh"); //$NON-NLS-1$
    fRefreshButton.addListener(SWT.Selection, this);
    fRefreshButton.setFont(font);
    setButtonLayoutData(fRefreshButton);

    // The empty composite takes the fourth row of the third column and fills vertically, keeping
    // the buttons at the top beside the tree.
    Composite filler= new Composite(group, SWT.None);
    data= new GridData(GridData.FILL_VERTICAL);
    filler.setLayoutData(data);
  }

	protected IvyArchiveRecord[] getIvyArchives() {
		return fProcessor.getIvyArchives();
	}

	private void createCopyWorkspaceControl(Composite group, Font font) {
    fCopyIntoWorkspaceCheckBox = new Button(group, SWT.CHECK);
    fCopyIntoWorkspaceCheckBox.setText("Copy projects into workspace"); //$NON-NLS-1$
    fCopyIntoWorkspaceCheckBox.addListener(SWT.Selection, this);
    fCopyIntoWorkspaceCheckBox.setFont(font);
    GridData data= new GridData();
    data.horizontalSpan= 3;
    data.verticalIndent= 15;
    fCopyIntoWorkspaceCheckBox.setLayoutData(data);
  }
  
  /**
   * Creates the controls for the source folder field. Expects a <code>GridLayout</code> with
   * at least 3 columns.
   *
   * @param font the font to use
   * @param group the composite in which to create the controls
   */
  private void createSourceFolderControl(Composite group, Font font) {
    Label sourceLabel= new Label(group, SWT.NONE);
    sourceLabel.setText("Source Directory:"); //$NON-NLS-1$
    sourceLabel.setFont(font);

    fSourceDirField= new Combo(group, SWT.BORDER | SWT.DROP_DOWN);
    
    // getArray gives null when the key was never stored, such as on first use, which the null
    // check below covers.
    String[] sourceDirectories= getDialogSettings().getArray(SOURCE_DIRECTORIES);
    
    if (sourceDirectories != null) {
      for (String s : sourceDirectories) {
        fSourceDirField.add(s);
      }
    }
    
    fSourceDirField.addListener(SWT.Selection, this);
    // The focus-out is handled twice, once through handleEvent and once through the FocusListener
    // below; the second call finds the text equal to the processor source, so it only recomputes
    // status.
    fSourceDirField.addListener(SWT.FocusOut, this);
    
    fSourceDirField.addFocusListener(new FocusListener() {
      @Override
      public void focusGained(FocusEvent e) {
      }
      @Override
      public void focusLost(FocusEvent e) {
        handleInputChanged(false);
      }      
    });

    GridData data= new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_HORIZONTAL);
    data.widthHint= 250;
    fSourceDirField.setLayoutData(data);
    fSourceDirField.setFont(font);

    fSourceBrowseButton= new Button(group, SWT.PUSH);
    fSourceBrowseButton.setText("Browse ..."); //$NON-NLS-1$
    fSourceBrowseButton.addListener(SWT.Selection, this);
    fSourceBrowseButton.setFont(font);

    setButtonLayoutData(fSourceBrowseButton);
  }

  private void applyPreselectedSourceDirSetting() {
    // isNotEmpty skips both null and the empty string.
    if (StringUtils.isNotEmpty(preselectedSourceDir)) {
    	fSourceDirField.setText(preselectedSourceDir);
    	handleInputChanged(false);
    }
  }
  
  boolean finish() {
    // The import runs only if the processor accepts the finish request, and the history is saved
    // only after a successful import, so a failed or cancelled import leaves the settings
    // untouched.
    if (fProcessor.wizardFinishInvoked() && executeImport()) {
      saveDialogSettings();
      return true;
    }
    
    return false;
  }

  private void saveDialogSettings() {
    // LinkedHashSet keeps the existing order and drops a duplicate of the current text; with items
    // [a, b], text b stores [a, b] and text c stores [a, b, c].
    Set<String> sourceDirectories= new LinkedHashSet<String>(Arrays.asList(fSourceDirField.getItems()));
    sourceDirectories.add(fSourceDirField.getText());
    
    getDialogSettings().put(SOURCE_DIRECTORIES, sourceDirectories.toArray(new String[sourceDirectories.size()]));    
  }

  private boolean executeImport() {
    try {
			// Runs the processor forked and cancelable; a cancel arrives as InterruptedException
			// and returns false without a dialog.
			getContainer().run(true, true, fProcessor);
		} catch (InterruptedException e) {
			return false;
		} catch (InvocationTargetException e) {
      SwtCommonDialogs.openBugDialog(getControl(), e.getTargetException());
			return false;
		}

		// The processor's status is read after the run; a non-OK status is logged and shown, and
		// returning false keeps the wizard open.
		IStatus status= fProcessor.getStatus();
		if (!status.isOK()) {
			LOGGER.error("IAR import failed!", status.getException());
			ErrorDialog.openError(getContainer().getShell(), "Problems during import of ivy Archive", null, //$NON-NLS-1$
					status);
			return false;
		}
		return true;
  }

  /*
   * @see Listener#handleEvent
   */
  @Override
  public void handleEvent(Event event) {
    // Drops events fired while an earlier event is still being handled.
    if (fEventHandlingInProgress)
      return;
    
    fEventHandlingInProgress= true;
    
    try {
      Widget source= event.widget;
      
      boolean forceRefresh = false;
      if (source == fSourceBrowseButton) {
        handleSourceDirBrowseButtonPressed();
      }
      else if (source == fRefreshButton) {
        forceRefresh = true;
      }
      else if (source == fSelectAllButton) {
        handleSelectAll();
      }
      else if (source == fSelectNoneButton) {
        handleSelectNone();
      }
      
      // Every handled event, including combo selections, focus-out and the copy checkbox, ends
      // here; only Refresh forces a rescan of an unchanged directory.
      handleInputChanged(forceRefresh);
    }
    finally {
      fEventHandlingInProgress= false;
    }
  }

  private void handleSelectNone() {
    for (IvyArchiveRecord ivyArchive : fProcessor.getIvyArchives()) {
      fSelectArchivesList.setChecked(ivyArchive, false);
      // The processor receives the state the viewer reports after the change, so both stay in
      // step.
      fProcessor.setSelected(ivyArchive, fSelectArchivesList.getChecked(ivyArchive));
    }
  }

  private void handleSelectAll() {
    for (IvyArchiveRecord ivyArchive : fProcessor.getIvyArchives()) {
      // Only archives whose status is below level 3 are checked; the others stay unchecked, the
      // same threshold the label provider and the check listener use.
      if (ivyArchive.getStatus().isLowerThan(3)) {
        fSelectArchivesList.setChecked(ivyArchive, true);
        fProcessor.setSelected(ivyArchive, fSelectArchivesList.getChecked(ivyArchive));
      }
    }
  }

  private void handleSourceDirBrowseButtonPressed() {
    DirectoryDialog dialog= new DirectoryDialog(getContainer().getShell(), SWT.NONE);
    dialog.setText("Select source directory");
    
    String currentSourceString= fSourceDirField.getText();
    if (currentSourceString.isEmpty()) {
    	// With an empty field the dialog opens at the workspace root location.
    	currentSourceString= ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
    }
    dialog.setFilterPath(currentSourceString);
    String selectedFileName= dialog.open();
    // open returns null on cancel, leaving the field unchanged.
    if (selectedFileName != null) {
      // The new path is not scanned here; handleEvent calls handleInputChanged right after this
      // method returns.
      fSourceDirField.setText(selectedFileName);
    }
  }

  protected void handleInputChanged(final boolean forceRefresh) {
    if (fHandlingInputChangedInProgess) {
      return;
    }
    
    fHandlingInputChangedInProgess= true;
    
    try {
      String sourceDir= fSourceDirField.getText();
      
      // Rescans only when forced or when the text differs; a focus-out on unchanged text just
      // recomputes the status below.
      if (forceRefresh || !sourceDir.equals(fProcessor.getSource())) {
        try {
          // setSource runs in the container's progress context, forked and cancelable, with the
          // monitor passed through.
          getContainer().run(true, true, monitor -> fProcessor.setSource(sourceDir, forceRefresh, monitor));
        } catch (InterruptedException e) {
          // cancelled by user
        } catch (Exception ex) {
          SwtCommonDialogs.openBugDialog(getShell(), ex);
        }
        // The tree is refreshed even after a cancel or an error, so it shows whatever the
        // processor holds now.
        fSelectArchivesList.refresh(true);
      }
      
      WizardStatus status= WizardStatus.createOkStatus();
      // The copy flag is pushed to the processor on every call, and its returned status is merged
      // into an OK status.
      status.merge(fProcessor.setCopyIntoWorkspace(fCopyIntoWorkspaceCheckBox.getSelection()));
      setWizardStatus(status);
    } finally {
    	fHandlingInputChangedInProgess= false;
    }
  }

  private void setWizardStatus(WizardStatus status) {
    // The page is complete only when the status is below level 3 and at least one row is checked.
    setPageComplete(status.isLowerThan(3) && fSelectArchivesList.getCheckedElements().length > 0);
    if (status.isOk()) {
      setMessage(fProcessor.getWizardPageOkMessage(PAGE_ID), NONE);
    }
    else if (status.isFatal()) {    	
      // A fatal status opens the bug dialog and leaves the current message as it was.
      SwtCommonDialogs.openBugDialog(getControl(), status.getFatalError());
    }      
    else {
      setMessage(status.getMessage(), status.getSeverity());
    }
  }

  /**
   * Supplies a flat list: the roots are the processor's archives and no element has children or a
   * parent.
   */
  private final class IvyArchiveContentProvider implements ITreeContentProvider {
    @Override
    public Object[] getChildren(Object parentElement) {
      return null;
    }

    @Override
    public Object[] getElements(Object inputElement) {
      return getIvyArchives();
    }

    @Override
    public boolean hasChildren(Object element) {
      return false;
    }

    @Override
    public Object getParent(Object element) {
      return null;
    }

    @Override
    public void dispose() {
      // nothing to do
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
      // nothing to do
    }
  }

  private static class IvyArchiveLabelProvider extends CellLabelProvider {

    @Override
    public String getToolTipText(Object element) {
      // Rows are always IvyArchiveRecord instances, because getElements only returns those.
      IvyArchiveRecord ivyArchive = (IvyArchiveRecord) element;
      WizardStatus status= ivyArchive.getStatus();
      if (status.isOk()) {
        return "Library Id: " +ivyArchive.getLibraryId() +" Version: "+ivyArchive.getLibraryVersion();
      }
      return status.getMessage();
    }

    @Override
    public int getToolTipTimeDisplayed(Object object) {
      // Tooltip stays up for 5000 ms.
      return 5000; // 5 seconds
    }

    @Override
    public void update(ViewerCell cell) {
      IvyArchiveRecord ivyArchive= (IvyArchiveRecord) cell.getElement();
      cell.setText(ivyArchive.getProjectLabel());

      // Rows at level 3 or above are grayed, matching the rows that handleSelectAll and the check
      // listener refuse to select.
      if (ivyArchive.getStatus().isAtLeast(3)) {
        cell.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
      }
      else {
        cell.setForeground(null);
      }
    }
  }

  private final class IvyArchiveCheckStateListener implements ICheckStateListener {
    @Override
    public void checkStateChanged(CheckStateChangedEvent event) {
      // ensure selection stays valid
      IvyArchiveRecord element = (IvyArchiveRecord) event.getElement();
      // A row at level 3 or above is unchecked again at once, and the processor is never told, so
      // its selection cannot include such archives.
      if (element.getStatus().isAtLeast(3)) {
        fSelectArchivesList.setChecked(element, false);
      }
      else {
        // The processor's status for the changed selection drives the page message and completion.
        WizardStatus status = fProcessor.setSelected(element, fSelectArchivesList.getChecked(element));
        setWizardStatus(status);
      }
    }
  }
}
