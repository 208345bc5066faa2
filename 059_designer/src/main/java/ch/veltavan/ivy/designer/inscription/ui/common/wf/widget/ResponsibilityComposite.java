/*
 * Edits who is responsible for a task as an Activator, a name plus an ActivatorType. A read-only
 * combo picks the type. Beside it, a roles combo supplies the name for ROLE, a single-line script
 * editor supplies it for the two from-attribute types, and neither is shown for other types. Name
 * edits in either widget become a new selection on the type combo, whose overridden setSelection
 * writes the activator into the input slot of the same type, so each type keeps its last name
 * while the user switches. The Binder drives all three widgets from one UiModel, and the role and
 * script models only read from it.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.wf.widget;

import ch.veltavan.eclipse.util.EclipseSelectionUtil;
import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.designer.inscription.ui.common.script.IvyInscriptionScript;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.process.model.element.value.task.Activator;
import ch.veltavan.ivy.process.model.element.value.task.ActivatorType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.ui.model.UiScriptEditorModel;
import ch.veltavan.ivy.ui.model.swt.IvyScriptEditorModelBinder;
import ch.veltavan.swt.listeners.FreeGridSpaceVisibilityListener;
import ch.veltavan.swt.widgets.ExtendableComboViewer;
import ch.veltavan.ui.model.UiComboModel;
import ch.veltavan.ui.model.swt.SwtComboModelBinder;
import ch.veltavan.ui.model.swt.SwtValueControlBinder;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ResponsibilityComposite extends Composite
{
  public final ComboViewer responsibleCombo;
  public final ComboViewer rolesCombo;
  public final IvyScriptEditor roleFromAttr;

  public static class UiModel extends UiComboModel<Activator>
  {
    public final IvyScriptInscriptionModel scriptModel;
    public final List<String> roles;

    public UiModel(Supplier<Activator> get, Consumer<Activator> set, List<String> roles, IvyScriptInscriptionModel editorModel)
    {
      // The type entries default to ROLE, ROLE_FROM_ATTRIBUTE and USER_FROM_ATTRIBUTE, each with
      // an empty name.
      this(get, set, getDefaultActivators(), roles, editorModel);
    }

    public UiModel(Supplier<Activator> get, Consumer<Activator> set, List<Activator> types, List<String> roles, IvyScriptInscriptionModel editorModel)
    {
      super(get, set, types);
      // The default is a ROLE activator named "Everybody"; its type is among the default entries,
      // which the type combo's setSelection needs in order to find a slot.
      super.withDefaultValue(new Activator("Everybody", ActivatorType.ROLE));
      this.roles = roles;

      // Attribute scripts must evaluate to a String, which becomes the activator name.
      this.scriptModel = editorModel.setRequiredReturnType(IIvyScriptClassRepository::getStringClass);
    }

    private static List<Activator> getDefaultActivators()
    {
      return Arrays.asList(ActivatorType.ROLE, ActivatorType.ROLE_FROM_ATTRIBUTE, ActivatorType.USER_FROM_ATTRIBUTE)
              .stream()
              .map(t -> new Activator("", t))
              .collect(Collectors.toList());
    }

    /**
     * Overridden only to return UiModel, so chained calls keep the subtype; withValidator below
     * does the same.
     */
    @Override
    public UiModel withEnabler(BooleanSupplier e)
    {
      return (UiModel)super.withEnabler(e);
    }

    @Override
    public UiModel withValidator(Supplier<ValidationState> validate)
    {
      return (UiModel)super.withValidator(validate);
    }

  }

  public static class Binder extends SwtValueControlBinder<Binder, UiModel, ResponsibilityComposite>
  {
    private SwtComboModelBinder.SwtComboBinder<Activator> responsibleCmbBinder;
    private SwtComboModelBinder.SwtComboBinder<String> roleCmbBinder;
    private IvyScriptEditorModelBinder.IvyScriptEditorBinder scriptEditorBinder;

    public Binder(UiModel model)
    {
      super(model);
    }

    @Override
    public Binder to(ResponsibilityComposite c)
    {
      responsibleCmbBinder = new SwtComboModelBinder<>(model).to(c.responsibleCombo);
      // The roles combo shows the selected activator's name and is visible only for ROLE; its
      // setter is empty because role picks reach the model through the rolesCombo listener in the
      // constructor.
      UiComboModel<String> roleCombo = new UiComboModel<String>(
              () -> model.getSelection().getName(),
              r -> {}, model.roles)
              .dependsOnValueOf(model)
              .withEnabler(() -> model.isEnabled())
              .withVisibility(this::isRoleType);
      roleCmbBinder = new SwtComboModelBinder<>(roleCombo).to(c.rolesCombo);
      // The same pattern applies to the editor, which is visible only for the two from-attribute
      // types; DELETE_TASK or any other type hides both name widgets.
      var scriptModel = new UiScriptEditorModel(
              () -> model.getSelection().getName(),
              script -> {}, model.scriptModel)
              .dependsOnValueOf(model)
              .withEnabler(() -> model.isEnabled())
              .withVisibility(this::isScriptType);
      scriptEditorBinder = new IvyScriptEditorModelBinder(scriptModel).to(c.roleFromAttr);
      return this;
    }

    @Override
    protected void updateUiFromModel()
    {
      responsibleCmbBinder.updateUiFromModel();
      roleCmbBinder.updateUiFromModel();
      scriptEditorBinder.updateUiFromModel();
    }

    @Override
    protected void validationChanged()
    {
      // Only the type combo reports validation state.
      responsibleCmbBinder.validationChanged();
    }

    private boolean isRoleType()
    {
      if (model.getSelection().getType() == ActivatorType.ROLE)
      {
        return true;
      }
      return false;
    }

    private boolean isScriptType()
    {
      // ROLE alone satisfies isRoleType and only these two types satisfy this check, so at most
      // one name widget is visible at a time.
      if (model.getSelection().getType() == ActivatorType.ROLE_FROM_ATTRIBUTE ||
              model.getSelection().getType() == ActivatorType.USER_FROM_ATTRIBUTE)
      {
        return true;
      }
      return false;
    }

  }

  public ResponsibilityComposite(Composite parent, int style)
  {
    super(parent, style);

    var grid = new GridLayout(2, false);
    grid.marginWidth = 0;
    grid.marginHeight = 0;
    setLayout(grid);

    // The input must be an Object[] holding one activator per type. Each selection replaces the
    // entry of the same type before selecting it, so the list holds the latest name. findPosition
    // returns -1 when the type has no entry, so only types present in the input may be selected.
    responsibleCombo = new ComboViewer(this, SWT.READ_ONLY)
    {
      @Override
      public void setSelection(ISelection selection, boolean reveal)
      {
        var activator = (Activator)EclipseSelectionUtil.getFirstElement(selection);
        Object[] input = (Object[])getInput();
        input[findPosition(input, activator)] = activator;
        setInput(input);
        super.setSelection(selection, reveal);
      }
    };

    responsibleCombo.getCombo().setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    responsibleCombo.setLabelProvider(new LabelProvider()
    {
      @Override
      public String getText(Object element)
      {
        return getActivatorTypeText((Activator)element);
      }

      private String getActivatorTypeText(Activator a)
      {
        // DELETE_TASK is not a default entry but can appear through the five-argument UiModel
        // constructor; unlisted types show as empty text.
        switch (a.getType())
        {
          case DELETE_TASK:
            return "Nobody & delete";
          case ROLE:
            return "Role";
          case ROLE_FROM_ATTRIBUTE:
            return "Role from Attr.";
          case USER_FROM_ATTRIBUTE:
            return "User from Attr.";
          default:
            return "";
        }
      }
    });
    // Copying the name into the editor on every type change shows the text stored with that type;
    // the editor's document listener then re-selects the activator with that text.
    responsibleCombo.addSelectionChangedListener(new ISelectionChangedListener()
    {
      @Override
      public void selectionChanged(SelectionChangedEvent event)
      {
        var activator = (Activator)EclipseSelectionUtil.getFirstElement(event.getSelection());
        roleFromAttr.setText(activator.getName());
      }
    });

    rolesCombo = new ExtendableComboViewer(this, SWT.READ_ONLY);
    rolesCombo.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    rolesCombo.addSelectionChangedListener(new ISelectionChangedListener()
    {
      @Override
      public void selectionChanged(SelectionChangedEvent event)
      {
        var selection = (StructuredSelection)event.getSelection();
        // A cleared roles selection is ignored. Otherwise a fresh activator with the picked role
        // and the currently selected type replaces the type combo's selection. This relies on the
        // type combo having a selection.
        if (selection.getFirstElement() != null)
        {
          var newRole = selection.getFirstElement().toString();
          var activator = new Activator(newRole, ((Activator)responsibleCombo.getStructuredSelection().getFirstElement()).getType());
          responsibleCombo.setSelection(new StructuredSelection(activator));
        }
      }
    });
    new FreeGridSpaceVisibilityListener().installOn(rolesCombo.getControl());

    roleFromAttr = IvyInscriptionScript.createScript(this)
            .styleSingleLine()
            .validation(true)
            .toScriptEditor();
    roleFromAttr.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    roleFromAttr.addDocumentListener(new IDocumentListener()
    {
      @Override
      public void documentChanged(DocumentEvent event)
      {
        // Unlike the roles listener, this one does nothing when the type combo has no selection.
        var script = event.getDocument().get();
        var activator = (Activator)EclipseSelectionUtil.getFirstElement(responsibleCombo.getStructuredSelection());
        if (activator != null)
        {
          responsibleCombo.setSelection(new StructuredSelection(activator.setName(script)));
        }
      }

      @Override
      public void documentAboutToBeChanged(DocumentEvent event) {}
    });
    FreeGridSpaceVisibilityListener hideFromGrid = new FreeGridSpaceVisibilityListener();
    hideFromGrid.installOn(roleFromAttr.getControl());
    // The editor starts hidden; the binder's visibility supplier shows it for the from-attribute
    // types.
    roleFromAttr.getControl().setVisible(false);
  }

  /**
   * Matches by type only, ignoring names, and returns the first matching index or -1.
   */
  private static int findPosition(Object[] input, Activator a)
  {
    for (int i = 0; i < input.length; i++)
    {
      if (((Activator)input[i]).getType() == a.getType())
      {
        return i;
      }
    }
    return -1;
  }

}
