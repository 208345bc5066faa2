/*
 * Builds the master side of a roles editor: a form section holding a two-column tree of roles,
 * loaded from the managed form's input, beside a stack of buttons that create, link, delete,
 * import, export and sort roles. Each editing handler first asks the modifyable whether changes
 * are allowed. It then reads the current tree selection through the selection helpers, changes
 * roles through DisplayRole or the configuration, and refreshes and expands the viewer. Selection
 * changes re-run updateButtons and forward the selection to the managed form. Drag and drop moves
 * a single role onto, before or after another role.
 */
package ch.veltavan.ivy.designer.role.ui;

import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.role.DisplayRole;
import ch.veltavan.ivy.role.DisplayRoleRole;
import ch.veltavan.ivy.role.IRole;
import ch.veltavan.ivy.role.IRoleConfiguration;
import ch.veltavan.ivy.role.RoleUtil;
import ch.veltavan.ivy.security.role.ReservedRoleNames;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;
import ch.veltavan.swt.wizard.CommonWizards;
import ch.veltavan.validation.SimpleValidator;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

@SuppressWarnings("restriction")
public class RoleMasterBlock
{
  /**
   * Filter patterns shared by the import and export file dialogs: the first matches a file named
   * exactly roles.xml, the second matches any file.
   */
  private static final String[] ROLE_CONFIG_FILE_EXTENSIONS = new String[]{"roles.xml", "*.*"};
  private static final Logger LOGGER = Logger.getPackageLogger(RoleMasterBlock.class);
  
  /**
   * Supplies both the immutability flag, read once in the constructor, and the canModify check
   * that each editing handler repeats at click time.
   */
  private final IModifyable modifyable;
  /**
   * Buttons are kept as fields so that updateButtons can enable or disable them whenever the
   * selection changes.
   */
  private Button newButton;
  private Button addButton;
  private Button removeButton;
  private Button importButton;
  private Button exportButton;
  private Button sortButton;
  
  /**
   * Configuration currently shown; refreshRoleTree reassigns it from the form input, and the
   * handlers and updateButtons read it.
   */
  private IRoleConfiguration roleConfig;
    
  private TreeViewer rolesTreeViewer;
  /**
   * Provides the toolkit used to build the widgets, the input that becomes the role configuration,
   * and the channel for selection events.
   */
  private final IManagedForm managedForm;
            
  /** is editable, is not editable if config is immutable */
  private final boolean isEditable;
  
  public RoleMasterBlock(Composite parent, IModifyable _modifyable, IManagedForm _managedForm)
  {
    this.managedForm = _managedForm;
    this.modifyable = _modifyable;
    // Set before createContent runs, because createContent ends with updateButtons, which reads
    // this flag.
    this.isEditable = !this.modifyable.isImmutable();
    // Widgets are built at once, so the managed form must already hold its input: createContent
    // calls refreshRoleTree, which reads it.
    createContent(parent);
  }
			
  /**
   * The viewer is created after all button listeners are attached but before refreshRoleTree and
   * updateButtons, which both need it.
   */
  private void createContent(final Composite parent)
  {
    FormToolkit toolkit = managedForm.getToolkit();

    Section section = toolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
    section.setText("Roles");
    section.marginWidth = 10;
    section.marginHeight = 5;

    Composite client = toolkit.createComposite(section, SWT.WRAP);
    GridLayout layout = new GridLayout();
    // The tree takes the first column and the button stack the second.
    layout.numColumns = 2;
    layout.marginWidth = 2;
    layout.marginHeight = 2;
    client.setLayout(layout);
    
    Tree tree = toolkit.createTree(client, SWT.NULL);
    TreeColumn columnId = new TreeColumn(tree, SWT.LEFT);
    columnId.setText("Role name");
    columnId.setWidth(150);
    TreeColumn columnDisplayName = new TreeColumn(tree, SWT.LEFT);
    columnDisplayName.setText("Display name");
    columnDisplayName.setWidth(80);
    tree.setHeaderVisible(true);
    GridData gd = new GridData(GridData.FILL_BOTH);
    // The hints are small starting sizes; FILL_BOTH lets the tree grow with the section.
    gd.heightHint = 20;
    gd.widthHint = 100;
    tree.setLayoutData(gd);
    toolkit.paintBordersFor(client);
  
    Composite buttons = toolkit.createComposite(client);
    gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
    buttons.setLayoutData(gd);
    GridLayout buttonsLayout = new GridLayout();
    buttonsLayout.numColumns = 1;
    buttonsLayout.marginWidth = 2;
    buttonsLayout.marginHeight = 2;
    buttons.setLayout(buttonsLayout);
    
    newButton = toolkit.createButton(buttons, "New", SWT.PUSH);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    newButton.setLayoutData(gd);
    // Starts disabled; the updateButtons call at the end of createContent sets the real state.
    newButton.setEnabled(false);
    newButton.addSelectionListener(new SelectionListener()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // The button may be enabled and still refused here, since canModify is asked again on each
        // click.
        if (!modifyable.canModify())
        {
          return;
        }
        
        // Acts only when exactly one role is selected; that role becomes the parent of the new
        // one.
        if (getTreeSelectionCount() == 1)
        {
          // The validator blocks names already used under the root, as well as reserved names. A
          // cancelled or blank input changes nothing.
          String newName = CommonWizards.openInputDialog(parent.getShell(), "New role configurator", "New role", "Role name", "Enter a name for the new role:",  createRoleValidator());
          if (StringUtils.isNotBlank(newName))
          {
            DisplayRole parentRole = getFirstTreeSelection();
            DisplayRole newChild = parentRole.newChild(newName);
            // A null child means nothing was created, so the viewer is left as it is.
            if (newChild == null)
            {
              return;
            }
            // Refreshing just the parent reloads its children, and expanding down to the new child
            // makes it visible.
            rolesTreeViewer.refresh(parentRole);
            rolesTreeViewer.expandToLevel(newChild, TreeViewer.ALL_LEVELS);
          }
        }
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {// nothing to do
      }
    });
    
    addButton = toolkit.createButton(buttons, "Add", SWT.PUSH);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    addButton.setLayoutData(gd);
    addButton.setEnabled(false);
    addButton.addSelectionListener(new SelectionListener()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        if (!modifyable.canModify())
        {
          return;
        }
        
        if (getTreeSelectionCount() == 1)
        {
          DisplayRole parentRole = getFirstTreeSelection();
          RoleSelectionDialog selectionDlg = new RoleSelectionDialog(parent.getShell());
          // The dialog lists the whole tree from the root; the validator rejects any pick for
          // which canAddRole fails against this parent.
          selectionDlg.setRoles(DisplayRole.createRole(roleConfig.getRootRole()));
          selectionDlg.setMessage("Select a role to link as a member role of role '" + parentRole.getIdentifier()+"'.");
          selectionDlg.setValidator(createLinkedRoleValidator(parentRole));
          if (selectionDlg.open() == Window.OK)
          {
            // Each chosen entry is linked through its underlying role, so several links can be
            // added in one confirm.
            for (DisplayRole role : selectionDlg.getSelectedRoles())
            {
              parentRole.addLinked(role.getRole());
            }
            refreshRoleTreeElement(parentRole);
            rolesTreeViewer.expandToLevel(parentRole, TreeViewer.ALL_LEVELS);
          }
        }
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {// nothing to do
      }
    });
    
    removeButton = toolkit.createButton(buttons, "Remove", SWT.PUSH);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    removeButton.setLayoutData(gd);
    removeButton.setEnabled(false);
    removeButton.addSelectionListener(new SelectionListener()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        if (!modifyable.canModify())
        {
          return;
        }
        
        List<DisplayRole> selection = getTreeSelection();
        if (selection.size() == 1)
        {
          // Only deletable roles proceed. The confirmation text differs: for a linked role it asks
          // about the link, and for a real role it also warns about its subroles and links.
          if (selection.get(0).canDelete())
          {
            DisplayRole selectedRole = selection.get(0);

            String deleteMessage = ( selectedRole.isLinkedRole() ? "Do you really want to delete the linked role?" : "Do you really want to delete the selected role, all it's subroles and all links to this role?\nIf these roles are already used inside the project, it may not work properly anymore!");
            boolean delete = SwtCommonDialogs.openConfirmDialog(parent.getShell(), "Delete role", deleteMessage);
            if (delete)
            {
              selectedRole.delete();
              // The parent is refreshed because the deleted role no longer has a tree item of its
              // own.
              rolesTreeViewer.refresh(selectedRole.getParentRole());
              rolesTreeViewer.expandToLevel(selectedRole.getParentRole(), TreeViewer.ALL_LEVELS);
            }
          }
        }
      }
  
      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {// nothing to do
      }
    });
    
    
    importButton = toolkit.createButton(buttons, "Import XML", SWT.PUSH);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    importButton.setLayoutData(gd);
    importButton.setEnabled(false);
    importButton.addSelectionListener(new SelectionListener()
    {

      @Override
      public void widgetSelected(SelectionEvent e)
      {
        if (!modifyable.canModify())
        {
          return;
        }
        
        FileDialog fileDialog = new FileDialog(parent.getShell(), SWT.OPEN);
        fileDialog.setFilterExtensions(ROLE_CONFIG_FILE_EXTENSIONS);
        String filePath = fileDialog.open();
        if (filePath != null)
        {
          try
          {
            File f = new File(filePath);
            boolean doImport = true;
            // A non-null result is taken as the list of clashing identifiers. The user is shown
            // them, and answering no skips the import.
            List<String> duplicateIds = roleConfig.getFileImportProblems(f);
            if (duplicateIds != null)
            {
              doImport = SwtCommonDialogs.openQuestionDialog(parent.getShell(), "Import and overwrite existing roles?", "Some of the roles you want to import already exist in the current configuration. "
                + "Importing the roles will overwrite these duplicates. Do you really want to import the roles? \n\nDuplicate roles: " + StringUtils.join(duplicateIds, ", "));
            }
            
            if (doImport)
            {
              IRole parentRole;
              // With nothing selected the roles go under the root role, otherwise under the first
              // selected role.
              if (getTreeSelectionCount() == 0)
              {
                parentRole = roleConfig.getRootRole();
              }
              else
              {
                parentRole = getFirstTreeSelection().getRole();
              }
              
              // The returned count feeds the success message; for example, 3 gives "3 roles were
              // imported successfully".
              int importedRoles = roleConfig.importRolesFromFile(f, parentRole);
              // The whole tree is refreshed first, then the selected branch is refreshed and
              // expanded again.
              rolesTreeViewer.refresh();
              SwtCommonDialogs.openInformationDialog(parent.getShell(), "Import success", importedRoles + " roles were imported successfully");
              rolesTreeViewer.refresh(getFirstTreeSelection());
              rolesTreeViewer.expandToLevel(getFirstTreeSelection(), TreeViewer.ALL_LEVELS);
            }
          }
          catch (Exception ex)
          {
            LOGGER.error(ex.getMessage());
            SwtCommonDialogs.openErrorDialog(parent.getShell(), "Import error", "Could not import roles", ex);            
          }
        }
      }
      
      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
        // nothing to do
        
      }
    });
    
    exportButton = toolkit.createButton(buttons, "Export XML", SWT.PUSH);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    exportButton.setLayoutData(gd);
    exportButton.setEnabled(false);
    exportButton.addSelectionListener(new SelectionListener()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // Export does not ask canModify because it leaves the configuration unchanged;
        // updateButtons enables it whenever a root role exists.
        IRole roleToExport;
        
        // Exports the first selected role, or the root role when nothing is selected.
        if (getTreeSelectionCount() >= 1)
        {
          roleToExport = getFirstTreeSelection().getRole();
        }
        else
        {
          roleToExport = roleConfig.getRootRole();
        }
       
        FileDialog fileDialog = new FileDialog(parent.getShell(), SWT.SAVE);
        fileDialog.setFilterExtensions(ROLE_CONFIG_FILE_EXTENSIONS);
        String saveTo = fileDialog.open();
        if (saveTo != null)
        {
          File f = new File(saveTo);
          try
          {
            roleConfig.exportRoles(roleToExport, f);
           SwtCommonDialogs.openInformationDialog(parent.getShell(), "Export success", "Export of roles was successful");            
            
          }
          catch (Exception ex)
          {
            // A failed export is logged and reported; the file dialog's choice is not retried.
            LOGGER.error(ex);
            SwtCommonDialogs.openErrorDialog(parent.getShell(), "Export error", "Could not export roles", ex);
          }
        }
        
      }
      
      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
        // nothing to do
        
      }
    });
    
    sortButton = toolkit.createButton(buttons, "Sort", SWT.PUSH); //$NON-NLS-1$
    gd = new GridData(GridData.FILL_HORIZONTAL);
    sortButton.setLayoutData(gd);
    sortButton.addSelectionListener(new SelectionListener()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        if (!modifyable.canModify())
        {
          return;
        }
        
        // Sorts the subroles of the first selected role. The answer only picks the recursive flag,
        // so declining does not cancel the sort.
        DisplayRole role = getFirstTreeSelection();
        boolean recursively = SwtCommonDialogs.openQuestionDialog(managedForm.getForm().getShell(), "Sort recursively?",
                "Do you want to sort the roles recursively, including all sub roles?");
        role.sortSubRoles(recursively);
        // A full refresh is used because a recursive sort can reorder any level below the role.
        rolesTreeViewer.refresh();
        rolesTreeViewer.expandToLevel(role, TreeViewer.ALL_LEVELS);      
      }      
      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {// do nothing
      }
    });
    
    section.setClient(client);

    // Registered with the managed form so that it can be named as the source of the selection
    // events fired below.
    final SectionPart sectionPart = new SectionPart(section);
    managedForm.addPart(sectionPart);
    rolesTreeViewer = new TreeViewer(tree);
    rolesTreeViewer.setContentProvider(new RoleTreeContentProvider(true));
    rolesTreeViewer.setLabelProvider(new RoleTreeLabelProvider());
    
    // double click on a linked role selects the original role in the tree
    rolesTreeViewer.addDoubleClickListener(new IDoubleClickListener()
    {
      @Override
      public void doubleClick(DoubleClickEvent event)
      {
        DisplayRole selectedRole = getFirstTreeSelection();
        if(!selectedRole.isLinkedRole())
        {
          return;
        }
        
        // A linked entry wraps the role it points to. createRole builds a fresh DisplayRole for
        // that role, which is then compared by equals against the tree items to find the original
        // entry.
        DisplayRole role = DisplayRole.createRole(selectedRole.getRole());
        TreeItem findTreeItem = findTreeItem(role);
        rolesTreeViewer.getTree().setSelection(findTreeItem);
      }
      
      // The search starts from the first top-level item and looks only at its descendants, not at
      // the item itself.
      private TreeItem findTreeItem(DisplayRole role)
      {
        TreeItem[] items = rolesTreeViewer.getTree().getItems();
        return findTreeItem(items[0], role);
      }
      
      // Depth-first search that returns the first item whose data equals the role, or null if no
      // item in the subtree matches.
      private TreeItem findTreeItem(TreeItem startItem, DisplayRole role)
      {
        for (TreeItem item : startItem.getItems())
        {
          DisplayRole treeRole = (DisplayRole)item.getData();
          if(role.equals(treeRole))
          {
            return item;
          }
          
          // The loop variable is reused for the recursive result; null means the role is not in
          // this subtree, and the scan moves to the next sibling.
          item = findTreeItem(item, role);
          if(item != null)
          {
            return item;
          }
        }
        return null;
      }
    });
    
    
    // Runs on every selection change: buttons are re-evaluated, then the same selection is passed
    // to the form under this section part.
    rolesTreeViewer.addSelectionChangedListener(event -> {
      updateButtons();
      managedForm.fireSelectionChanged(sectionPart, event.getSelection());
    });
    
    setupTreeDragAndDrop(tree);
    refreshRoleTree();
    updateButtons();
  }

  /**
   * Built fresh on each call from the current identifiers, so names added since the last call are
   * also blocked. Reserved names are blocked ignoring case, as is any input matching the reserved
   * pattern. Input is capped at 200 characters.
   */
  private SimpleValidator createRoleValidator()
  {
    Set<String> existingRoles = RoleUtil.getAllSubRoleIdentifiers(getRoleConfiguration().getRootRole());
    return new SimpleValidator.Builder("role")
            .existingValuesToBlock(existingRoles)
            .valuesToBlockIgnoreCase(ReservedRoleNames.RESERVED)
            .valuesToBlockRegExIgnoreCase(Set.of(ReservedRoleNames.PATTERN.pattern()))
            .maxInputLength(200)
            .build();
  }

  /**
   * An empty selection yields a CANCEL status. Any selected role that fails canAddRole against the
   * parent yields an ERROR for the whole selection. Otherwise the status is OK.
   */
  private ISelectionStatusValidator createLinkedRoleValidator(final DisplayRole parentRole)
  {
    return selection ->  {
      if (selection.length > 0)
      {
        for (Object object : selection)
        {
          DisplayRole newRole = (DisplayRole)object;
          if(!DisplayRoleRole.canAddRole(newRole, parentRole))
          {
            String message = "Not allowed. This will create a recursive tree hierarchie.";
            return new Status(IStatus.ERROR, "ch.veltavan.ivy.designer.configuration", message);
          }
        }
        return new Status(IStatus.OK, "ch.veltavan.ivy.designer.configuration", "");        
      }
      else
      {
        return new Status(IStatus.CANCEL, "ch.veltavan.ivy.designer.configuration", "");
      }
    };
  }

  /**
   * With no selection or with several selected, the selection-dependent buttons are turned off.
   * With exactly one, they follow isEditable: New and Add also need a role that can have children,
   * and Remove needs a deletable role. For example, two roles selected in an editable
   * configuration with a root gives New, Add, Remove and Sort off, and Import and Export on.
   */
  private void updateButtons()
  {
    int selectionSize = getTreeSelectionCount();
    if (selectionSize == 0)
    {
      // nothing selected
      newButton.setEnabled(false);
      addButton.setEnabled(false);
      removeButton.setEnabled(false);
      sortButton.setEnabled(false);
    }
    else if (selectionSize == 1)
    {
      // exactly one selected
      sortButton.setEnabled(this.isEditable);
      newButton.setEnabled(this.isEditable && getFirstTreeSelection().canHasChildren());
      addButton.setEnabled(this.isEditable && getFirstTreeSelection().canHasChildren());
      removeButton.setEnabled(this.isEditable && getFirstTreeSelection().canDelete());
    }
    else if (selectionSize >= 2)
    {
      // many selected
      newButton.setEnabled(false);
      addButton.setEnabled(false);
      sortButton.setEnabled(false);
      removeButton.setEnabled(false);
    }

    // Without a root role, Import, Export and Sort are forced off whatever the selection decided
    // above.
    if (roleConfig.getRootRole() != null)
    {
      importButton.setEnabled(this.isEditable);
      exportButton.setEnabled(true);
    }
    else
    {
      importButton.setEnabled(false);
      exportButton.setEnabled(false);
      sortButton.setEnabled(false);
    }
  }

  /**
   * Both ends use LocalSelectionTransfer, so the dragged data is the viewer's own selection
   * object. The source allows move or copy, but the target accepts only move.
   */
  @SuppressWarnings("unchecked")
  private void setupTreeDragAndDrop(Tree tree)
  {
    Transfer[] types = new Transfer[] {LocalSelectionTransfer.getTransfer()};
    DragSource source = new DragSource(tree, DND.DROP_MOVE | DND.DROP_COPY);
    source.setTransfer(types);
    source.addDragListener(new DragSourceListener()
    {
      @Override
      public void dragStart(DragSourceEvent event)
      {
        // Drag is allowed only when modification is permitted, exactly one role is selected and
        // that role has a parent, so a role with no parent cannot be dragged.
        if (modifyable.canModify() && getTreeSelectionCount() == 1
                && getFirstTreeSelection().getParentRole() != null)
        {
          event.doit = true;
        }
        else
        {
          event.doit = false;
        }
        // The selection is stored in the transfer even when the drag is refused.
        LocalSelectionTransfer.getTransfer().setSelection(rolesTreeViewer.getSelection());
      }

      @Override
      public void dragSetData(DragSourceEvent event)
      {// currently nothing to do
      }
      
      @Override
      public void dragFinished(DragSourceEvent event)
      {// currently nothing to do
      }
    });

    DropTarget target = new DropTarget(tree, DND.DROP_MOVE);
    target.setTransfer(types);
    target.addDropListener(new ViewerDropAdapter(rolesTreeViewer)
    {
      @Override
      public boolean validateDrop(Object dropTarget, int operation, TransferData transferType)
      {
        // Dropping onto a role asks canMoveToParent; dropping before or after it asks
        // canMoveAsSibling against that target.
        if (dropTarget != null
                && dropTarget instanceof DisplayRole
                && getTreeSelectionCount() == 1)
        {
          DisplayRole draggedRole = getFirstTreeSelection();
          DisplayRole newParent = (DisplayRole) dropTarget;
          if (getCurrentLocation() == ViewerDropAdapter.LOCATION_ON)
          {
            return draggedRole.canMoveToParent(newParent);
          }
          return draggedRole.canMoveAsSibling(newParent);
        }
        return false;
      }

      @Override
      public boolean performDrop(Object data)
      {
        // LOCATION_NONE is excluded here, so the branches below handle only on, after and before.
        if (getCurrentLocation() != ViewerDropAdapter.LOCATION_NONE
                && data instanceof TreeSelection
                && getTreeSelectionCount() == 1
                && getCurrentTarget() instanceof DisplayRole)
        {
          TreePath[] paths = ((TreeSelection) data).getPaths();
          DisplayRole targetRole = (DisplayRole) getCurrentTarget();
          // The moved role is the last segment of the first selected path, the dragged element
          // itself; for a path root, A, B that is B.
          DisplayRole roleToMove = (DisplayRole) paths[0].getSegment(paths[0].getSegmentCount() - 1);
          
          // On makes the role a child of the target, after places it behind the target, and any
          // other location places it in front.
          if (getCurrentLocation() == ViewerDropAdapter.LOCATION_ON)
          {
            roleToMove.moveToParent(targetRole);
          }
          else if (getCurrentLocation() == ViewerDropAdapter.LOCATION_AFTER)
          {
            roleToMove.moveAfter(targetRole);
          }
          else
          {
            roleToMove.moveBefore(targetRole);
          }
          rolesTreeViewer.refresh();
          
          return true;
        }
        return false;
      }
    });
  }
  
  /**
   * Re-reads the form input, sets it as viewer input, expands every level and packs both columns
   * to their content. The root is revealed only when one exists.
   */
  public void refreshRoleTree()
  {
    roleConfig = getRoleConfiguration();
    rolesTreeViewer.setInput(roleConfig);
    rolesTreeViewer.expandToLevel(TreeViewer.ALL_LEVELS);
    rolesTreeViewer.getTree().getColumn(0).pack();
    rolesTreeViewer.getTree().getColumn(1).pack();

    if(roleConfig.getRootRole() != null)
    {
      rolesTreeViewer.reveal(DisplayRole.createRole(roleConfig.getRootRole()));
    }
  }

  /**
   * Returns null when the selection is empty, is not structured, or its first element is not a
   * DisplayRole.
   */
  private DisplayRole getFirstTreeSelection()
  {
    ISelection sel = rolesTreeViewer.getSelection();
    if (!sel.isEmpty() && (sel instanceof IStructuredSelection))
    {
      IStructuredSelection structuredSelection = (IStructuredSelection)sel;
      if (structuredSelection.getFirstElement() instanceof DisplayRole)
      {
        return (DisplayRole)structuredSelection.getFirstElement();
      }
    }
    return null;
  }

  /**
   * Collects only the DisplayRole elements and skips any others; the result is an empty list
   * rather than null when nothing matches.
   */
  private List<DisplayRole> getTreeSelection()
  {
    List<DisplayRole> selectedRoles = new ArrayList<>();
    ISelection sel = rolesTreeViewer.getSelection();
    if (!sel.isEmpty() && (sel instanceof IStructuredSelection))
    {
      IStructuredSelection structuredSelection = (IStructuredSelection)sel;
      Iterator<?> iterator = structuredSelection.iterator();
      while (iterator.hasNext())
      {
        Object obj = iterator.next();
        if (obj instanceof DisplayRole)
        {
          selectedRoles.add((DisplayRole)obj);
        }
      }
      return selectedRoles;
    }
    return selectedRoles;
  }

  private IRoleConfiguration getRoleConfiguration()
  {
    return (IRoleConfiguration)managedForm.getInput();
  }
  
  /**
   * Counts every selected element, DisplayRole or not, so it can exceed getTreeSelection().size().
   */
  private int getTreeSelectionCount()
  {
    ISelection sel = rolesTreeViewer.getSelection();
    if (!sel.isEmpty() && sel instanceof IStructuredSelection)
    {
      IStructuredSelection structuredSelection = (IStructuredSelection) sel;
      return structuredSelection.size();
    }
    return 0;
  }

  public void refreshRoleTreeElement(DisplayRole element)
  {
    // The true flag also updates the labels of the element and of its subtree, not only its
    // children.
    rolesTreeViewer.refresh(element, true);
  }

}
