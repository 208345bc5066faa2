/*
 * Dialog in which the user reviews the Java package that each WSDL namespace will be generated
 * into. Each table row is a String[] of original namespace, proposed namespace and resulting
 * package. The package comes from the wsdlNamespaceToPackageName function, is overridden by
 * mappings remembered from the previous run, and is inverted when the Inverse box is cleared. The
 * Propose button toggles between the original namespaces and numbered ones built from the unique
 * namespace name. The Inverse box recomputes every package and enables OK only when none is empty.
 * After the dialog closes, callers read getNamespaces and isUnderscoreNames.
 */
package ch.veltavan.ivy.designer.webserviceui.restricted.generator;

import ch.veltavan.ivy.designer.webserviceui.internal.editor.NamespaceChooserTable;
import ch.veltavan.ivy.designer.webserviceui.internal.editor.NamespaceChooserTableCellEditorListener;
import ch.veltavan.ivy.designer.webserviceui.internal.editor.NamespaceChooserUtil;
import ch.veltavan.ivy.guiComponents.swt.editors.IPageParent;
import ch.veltavan.ivy.webservice.call.IWebserviceClientCodeGenerator;
import ch.veltavan.ivy.webservice.call.NamespaceCollector;
import ch.veltavan.swt.shell.RootTestShell;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

@SuppressWarnings("restriction")
public class NamespaceChooserDialog extends Dialog implements IPageParent
{
  /**
   * Inputs for the dialog: the namespaces found in the WSDL, a base name for proposed namespaces,
   * the previous code generation options (namespace-to-package mappings and the underscore flag),
   * and the function that turns a namespace into a package name.
   */
  public static record NamespaceContext(
          List<NamespaceCollector.Namespace> complexWsTypes,
          String generatedUniqueNamespaceName,
          IWebserviceClientCodeGenerator.CodegenOpts previousCodegen,
          Function<String, String> wsdlNamespaceToPackageName) {}

  /**
   * Initial shell size, shared by all instances and applied in initShell.
   */
  private static Point size = new Point(950, 580);
  private FormToolkit formToolkit = null;
  private NamespaceChooserTable tblEditor;
  private Composite mainDialogArea;
  private HeaderComposite header;
  private final Map<String,String> lastChosenNameSpaces;
  private final List<NamespaceCollector.Namespace> originalNamespacesFromWSDL;
  private final String generatedUniqueNamespaceName;
  /**
   * The same list handed to the table as input. Rows hold original namespace, proposed namespace
   * and package at indices 0, 1 and 2, and getNamespaces reads column 2 from it.
   */
  private List<String[]> tblInputDataCache;
  private boolean underscoreNames = false;
  private NamespaceChooserTableCellEditorListener validateCellEditorListener;
  private NamespaceChooserTableRefresher namespaceChooserTableRefresher;
  private final Function<String,String> wsdlNamespaceToPackageName;
  private CodegenComposite codegen;

  public NamespaceChooserDialog(Shell parent,
          NamespaceContext context)
  {
    super(parent);
    originalNamespacesFromWSDL = context.complexWsTypes();
    wsdlNamespaceToPackageName = context.wsdlNamespaceToPackageName();
    String uniqueNs = context.generatedUniqueNamespaceName();
    // Only one trailing dot is removed, so "com.acme." becomes "com.acme" and proposals such as
    // "com.acme.types0" get no double dot.
    if (uniqueNs.endsWith("."))
    {
      uniqueNs = uniqueNs.substring(0, uniqueNs.length()-1);
    }
    generatedUniqueNamespaceName = uniqueNs;
    // Keyed by the original WSDL namespace, with the package chosen last time as the value.
    // initNamespaceValues applies it.
    lastChosenNameSpaces = context.previousCodegen().nsMappings();
    underscoreNames = context.previousCodegen().underscoreNames();
    setShellStyle(this.getShellStyle() | SWT.RESIZE);
  }

  @Override
  protected Control createDialogArea(Composite parent)
  {
    // The composite returned by super is the parent of every part. initShell must run after it is
    // assigned, because each create method adds to mainDialogArea.
    mainDialogArea = (Composite) super.createDialogArea(parent);
    initShell();
    return mainDialogArea;
  }
  
  private void initShell()
  {
    Shell shell = getShell();
    shell.setText("Client generator options");
    shell.addDisposeListener(event -> {
      if (formToolkit != null)
      {
        formToolkit.dispose();
        formToolkit = null;
      }
    });
    // The header must come first, because the table's cell editor listener is built with
    // header.inverse inside createNameSpaceScrolledForm.
    createHeaderPart();
    createNameSpaceScrolledForm();
    createCodegenPart();
    GridLayout layout = new GridLayout();
    shell.setLayout(layout);
    shell.setSize(size);
    shell.setLocation(createCenterLocation(shell));
    shell.setVisible(true);
  }
  
  private void createCodegenPart()
  {
    codegen = new CodegenComposite(mainDialogArea, SWT.NONE);
    // Starts from the previous run's underscore flag. The listener keeps underscoreNames in step,
    // so isUnderscoreNames reports the box's final state after the dialog closes.
    codegen.underscore.setSelection(underscoreNames);
    codegen.underscore.addSelectionListener(SelectionListener.widgetSelectedAdapter(
      select -> 
        underscoreNames = ((Button) select.getSource()).getSelection()));
  }

  private static Point createCenterLocation(Shell shell)
  {
    Rectangle parentSize = shell.getParent().getBounds();
    Rectangle shellSize = shell.getBounds();
   
    // Centers the shell on its parent. A parent of 1920 by 1080 at (0, 0) and a shell of 950 by
    // 580 give (485, 250).
    int locationX = (parentSize.width - shellSize.width) / 2 + parentSize.x;
    int locationY = (parentSize.height - shellSize.height) / 2 + parentSize.y;
    return new Point(locationX, locationY);
  }

  private FormToolkit getFormToolkit()
  {
    // Created lazily on first use. The shell's dispose listener disposes it and resets the field,
    // so a later call would create a fresh toolkit.
    if (formToolkit == null)
    {
      formToolkit = new FormToolkit(Display.getCurrent());
      formToolkit.setBackground(getParentShell().getBackground());
    }
    return formToolkit;
  }

  private void createNameSpaceScrolledForm()
  {
    GridData tableGridData = new GridData();
    tableGridData.grabExcessHorizontalSpace = true;
    tableGridData.horizontalAlignment = GridData.FILL;
    tableGridData.verticalAlignment = GridData.FILL;
    tableGridData.grabExcessVerticalSpace = true;

    GridLayout bodyLayout = new GridLayout();
    bodyLayout.numColumns = 1;

    GridData formGridData = new GridData();
    formGridData.grabExcessHorizontalSpace = true;
    formGridData.horizontalAlignment = GridData.FILL;
    formGridData.verticalAlignment = SWT.FILL;
    formGridData.grabExcessVerticalSpace = true;
    
    ScrolledForm nameSpaceScrolledForm = getFormToolkit().createScrolledForm(mainDialogArea);
    nameSpaceScrolledForm.setLayoutData(formGridData);

    tblEditor = new NamespaceChooserTable(this);
    // Receives the Inverse checkbox now. Its table viewer and controlled OK button are supplied
    // later, in createButtonsForButtonBar, because those do not exist yet.
    validateCellEditorListener = new NamespaceChooserTableCellEditorListener(wsdlNamespaceToPackageName, header.inverse);
    tblEditor.setTableCellEditorListener(validateCellEditorListener);
    String[] titlesOfTableColumns =
    { "Namespace from WSDL", "Namespace proposal", "Resulted prefix package to be used" };

    Composite nameSpaceTable = tblEditor.createComponent(getFormToolkit(),
            nameSpaceScrolledForm.getBody(), titlesOfTableColumns);
    nameSpaceTable.setLayoutData(tableGridData);
    nameSpaceScrolledForm.getBody().setLayout(bodyLayout);
    initNamespaceValues();
  }

  private void initNamespaceValues()
  {
    LinkedList<String[]> inputTableData = new LinkedList<String[]>();
    for (NamespaceCollector.Namespace ns : originalNamespacesFromWSDL)
    {
      // The package column starts as the mapping of the original namespace, not inverted. This
      // matches the Inverse box, which createHeaderPart checks.
      String pckName = wsdlNamespaceToPackageName.apply(ns.name());
      inputTableData.add(new String[]
      { ns.name(), ns.name(), pckName });
    }

    if (!lastChosenNameSpaces.isEmpty())
    {
      int rowCount = inputTableData.size();
      for (int i = 0; i < rowCount; i++)
      {
        String[] row = inputTableData.get(i);
        String namespace = row[0];
        String customPkg = lastChosenNameSpaces.get(namespace);
        if (customPkg != null)
        {
          row[2] = customPkg;
          inputTableData.set(i, row);
        }
      }
    }

    tblEditor.setInput(inputTableData);
    tblInputDataCache = inputTableData; // update cache
  }

  private void createHeaderPart()
  {
    // Header composite
    header = new HeaderComposite(mainDialogArea, SWT.NONE, getFormToolkit());
    GridData gridData = new GridData();
    gridData.grabExcessHorizontalSpace = true;
    gridData.verticalAlignment = GridData.CENTER;
    gridData.horizontalAlignment = SWT.FILL;
    header.setLayoutData(gridData);
    header.propose.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent event)
      {
        toggleProposedNamespaceModes();
      }
    });
    // Checked means packages are used exactly as the mapping function returns them. Clearing the
    // box reverses them through NamespaceChooserUtil.
    header.inverse.setSelection(true);
    header.inverse.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent event)
      {
        // The refresher exists by the time the box can be clicked, because
        // createButtonsForButtonBar builds it after the dialog area is created.
        namespaceChooserTableRefresher.refresh(header.inverse.getSelection());
        tblEditor.getTableViewer().refresh(true);
      }
    });

  }

  /**
   * Required by IPageParent. The dialog keeps no dirty state.
   */
  public void setDirty(boolean dirty)
  {
    // Intentionally left blank
  }

  /**
   * Returns the package column of every row in table order. It returns null as soon as a row with
   * a non-blank original namespace has a blank package, so null signals an unusable choice. Rows
   * whose original namespace is blank may keep a blank package.
   */
  public String[] getNamespaces()
  {
    String[] resultNamespace = new String[tblInputDataCache.size()];
    for (int i = 0; i < tblInputDataCache.size(); i++)
    {
      String sourceNamespace = tblInputDataCache.get(i)[0];
      resultNamespace[i] = tblInputDataCache.get(i)[2];
      if(StringUtils.isBlank(resultNamespace[i]) && !StringUtils.isBlank(sourceNamespace))
      {
        return null; // error the original namespace exists but the value in the table doesnt
      }
    }
    return resultNamespace;
  }
  
  public boolean isUnderscoreNames()
  {
    return underscoreNames;
  }

  protected void createButtonsForButtonBar(Composite btnBarParent)
  {
	  // Created before the cell editor listener and the refresher are wired to it, since both
	  // enable or disable this button.
	  Button okButton = createButton(btnBarParent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	  validateCellEditorListener.setTableViewer(tblEditor.getTableViewer());
	  validateCellEditorListener.setControlledButton(okButton);	
	  namespaceChooserTableRefresher = new NamespaceChooserTableRefresher(tblEditor.getTableViewer(), okButton);
	  createButton(btnBarParent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
	  getShell().setSize(getShell().getSize().x, getShell().getSize().y + 1);
  }

  private class NamespaceChooserTableRefresher
  {
    private final TableViewer viewer;
    private final Button controller;
    
    public NamespaceChooserTableRefresher(TableViewer tableViewer, Button controlledButton)
    {
      viewer = tableViewer;    
      controller = controlledButton;
    }
    
	  /**
	   * Rebuilds the package of every row from the proposed namespace in column 1, so packages
	   * loaded from earlier mappings or edited by hand are replaced. A null mapping becomes "",
	   * which disables OK. OK is enabled only when every row ends up with a non-empty package,
	   * which also holds for an empty table.
	   */
	  public void refresh(Boolean inversedNamespace)
	  {
	    List<String[]> listData = (List<String[]>) viewer.getInput();    
	    boolean allValid = true;
	    for (int listIndex = 0;listIndex < listData.size(); listIndex++)
	    {
	      String[] modifElement = listData.get(listIndex);
	      String newValue = modifElement[1];
	      newValue = wsdlNamespaceToPackageName.apply(newValue);
	      if (newValue == null)
	      {
	        newValue = "";
	      }
	      // The flag carries the Inverse box state. As in toPackageName, the package is reversed
	      // only when the box is cleared.
	      if (!inversedNamespace)
	      {
	        newValue = NamespaceChooserUtil.invertNamespace(newValue);
	      }
	      
	      modifElement[2] = newValue;
	      listData.set(listIndex, modifElement);
	      allValid = allValid && newValue.length() > 0;
	    }
	    if (controller != null)
	    {
	      controller.setEnabled(allValid);
	    }
	  }
	}

  private static class HeaderComposite extends Composite
  {

    private static final String HINT = "You have started Web service client generation. "
            + "Some classes will be generated, and they need to have namespaces (packages). "
            + "These namespaces are extracted from WSDL, but you can overwrite them. "
            + "Please verify/specify these namespaces (keep them unique, unless you really know what you do).";
    private final Button propose;
    private final Button inverse;

    public HeaderComposite(Composite parent, int style, FormToolkit forms)
    {
      super(parent, style);
      forms.adapt(this);
      GridLayout gridLayout = new GridLayout();
      gridLayout.numColumns = 2;
      setLayout(gridLayout);

      Text infoTxtArea = new Text(this, SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
      infoTxtArea.setEditable(false);
      infoTxtArea.setText(HINT);
      GridData infoGrid = new GridData();
      infoGrid.horizontalAlignment = SWT.FILL;
      infoGrid.grabExcessHorizontalSpace = true;
      infoGrid.verticalAlignment = SWT.FILL;
      // Spans two rows, so the Propose and Inverse buttons stack in the second column beside the
      // hint.
      infoGrid.verticalSpan = 2;
      infoTxtArea.setLayoutData(infoGrid);

      propose = forms.createButton(this, "Propose namespace", SWT.PUSH);

      inverse = forms.createButton(this, "Inverse namespace", SWT.CHECK);
    }
  }

  private static class CodegenComposite extends Composite
  {
    private final Button underscore;
    
    public CodegenComposite(Composite parent, int style)
    {
      super(parent, style);
      setLayout(new GridLayout());
      underscore = new Button(this, SWT.CHECK);
      underscore.setText("keep underscores as character in type names");
    }
  }

  private void toggleProposedNamespaceModes()
  {
    Button proposeNamespaceBtn = header.propose;
    // The button's data doubles as the mode flag: null means the originals are shown, and true
    // means proposals are shown. The text names the action the next click will take.
    if (proposeNamespaceBtn.getData() == null)
    {
      proposeNamespaceBtn.setText("Restore original");
      proposeNamespaceBtn.setData(true);
    }
    else
    {
      proposeNamespaceBtn.setText("Propose namespace");
      proposeNamespaceBtn.setData(null);
    }
    fillInProposedValues();
  }

  private void fillInProposedValues()
  {
    @SuppressWarnings("unchecked")
    List<String[]> inputData = (List<String[]>) tblEditor.getTableViewer().getInput();

    // Copies each original namespace back into column 1 and recomputes the package from it, which
    // also drops any remembered mapping.
    if (header.propose.getData() == null)
    { // display the namespace as is (original one)
      for (int i = 0; i < inputData.size(); i++)
      {
        String[] dataRow = inputData.get(i);
        dataRow[1] = dataRow[0];
        dataRow[2] = toPackageName(dataRow[1]);
        inputData.set(i, dataRow);
      }
    }
    else if (inputData.size() != 1)
    {
      // With base "com.acme" and two rows, the proposals become "com.acme.types0" and
      // "com.acme.types1". An empty table also reaches this branch and changes nothing.
      for (int i = 0; i < inputData.size(); i++)
      {
        // Update each package name with the provided one + number id
        // Only if the number of namespaces is > 1
        String[] dataRow = inputData.get(i);
        dataRow[1] = generatedUniqueNamespaceName + ".types" + i;
        dataRow[2] = toPackageName(dataRow[1]);
        inputData.set(i, dataRow);
      }
    }
    else
    {
      // A single namespace gets the base name itself, with no numbered suffix.
      String[] dataRow = inputData.get(0);
      dataRow[1] = generatedUniqueNamespaceName;
      dataRow[2] = toPackageName(dataRow[1]);
      inputData.set(0, dataRow);
    }
    tblEditor.getTableViewer().refresh(true);
  }

  /**
   * The package name of a namespace, inverted unless the Inverse box is checked.
   */
  private String toPackageName(String namespace)
  {
    String packageName = wsdlNamespaceToPackageName.apply(namespace);
    if (!header.inverse.getSelection())
    {
      packageName = NamespaceChooserUtil.invertNamespace(packageName);
    }
    return packageName;
  }

  /**
   * Manual test harness. It opens the dialog on a test shell with two sample namespaces, one of
   * which has a remembered package.
   */
  public static void main(String[] args) {
    RootTestShell.run(shell -> {
      
      IWebserviceClientCodeGenerator.CodegenOpts opts = new IWebserviceClientCodeGenerator.CodegenOpts(Map.of("http://acme.com/Banking", "com.acme.overrider"), false);
      var namespaces = List.of(
          new NamespaceCollector.Namespace("http://acme.com/Banking", null),
          new NamespaceCollector.Namespace("http://acme.com/common/Currency", null));
      var dialog = new NamespaceChooserDialog(shell, 
              new NamespaceContext(namespaces, "com.acme", opts, 
              ns -> StringUtils.substringAfter(ns, "//").replace("/", ".").toLowerCase()));
      dialog.open();
      return null;
    });
  }
  
}
