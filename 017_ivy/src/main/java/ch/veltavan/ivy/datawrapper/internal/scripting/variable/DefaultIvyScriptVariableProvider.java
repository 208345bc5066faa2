/*
 * Declares the standard IvyScript variables for a process element through an IVariableFactory.
 * Each interface call creates a fresh private helper bound to the factory. The in-variable pass
 * always declares "in" with the process data type. It adds "panel" only for rich dialog processes
 * with a ULC dialog whose panel class resolves, and "event" only for rich-dialog event or
 * broadcast start elements. The ivy-member pass declares every listed ivy member, except RD
 * outside rich dialog processes.
 */
package ch.veltavan.ivy.datawrapper.internal.scripting.variable;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.ProcessKind;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.datawrapper.TagFilteredPanelIvyClass;
import ch.veltavan.ivy.datawrapper.restricted.scripting.variable.IIvyScriptVariableProvider;
import ch.veltavan.ivy.datawrapper.restricted.scripting.variable.IVariableFactory;
import ch.veltavan.ivy.dialog.configuration.ulc.UlcDialogUtil;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.richdialog.config.IRichDialog;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.log.Logger;

public class DefaultIvyScriptVariableProvider implements IIvyScriptVariableProvider
{
  @Override
  public void declareInVariables(IVariableFactory factory)
  {
    new DefaultIvyScriptVariableDeclaration(factory).declareInVariables();
  }

  @Override
  public void declareIvyMembers(IVariableFactory factory)
  {
    new DefaultIvyScriptVariableDeclaration(factory).declareIvyMembers();
  }

  /**
   * Holds the factory for one declaration pass; both public methods build a new instance, so
   * nothing carries over between calls.
   */
  private static class DefaultIvyScriptVariableDeclaration
  {
    private static final Logger LOGGER = Logger.getClassLogger(DefaultIvyScriptVariableDeclaration.class);

    private IVariableFactory factory;

    private DefaultIvyScriptVariableDeclaration(IVariableFactory factory)
    {
      this.factory = factory;
    }

    private void declareInVariables()
    {
      declareInVariable();
      declarePanelVariable();
      declareEventVariable();
    }

    private void declareInVariable()
    {
      factory.declare(IvyScriptProcessVariables.IN).withType(factory.getProcessDataType()).asInVariable();
    }

    private void declarePanelVariable()
    {
      // Only rich dialog processes get a panel; a null dialog or null panel class skips the
      // declaration, and a data model failure is logged and also skips it.
      if (ProcessKind.of(factory.getProcessElement().getProcessKind()) == ProcessKind.RICH_DIALOG)
      {
        try
        {
          IRichDialog richDialog = factory.getProject().getProjectRichDialogManager().getRichDialog(factory.getProcessElement());
          if (richDialog != null)
          {
            IIvyClass<?> panelClass = getPanelClass(richDialog);
            if (panelClass != null)
            {
              factory.declare(IvyScriptProcessVariables.PANEL).withType(panelClass).asInVariable();
            }
          }
        }
        catch (ResourceDataModelException ex)
        {
          LOGGER.error("Could not access rich dialog. Can not create panel variable.", ex);
        }
      }
    }

    private void declareEventVariable()
    {
      // The element's z class is compared by equals against the event-start and broadcast-start
      // classes from the ClassFinderAssistant singleton; "event" gets the CALLEE help context
      // instead of the default one.
      if (((Object) ClassFinderAssistant.getInstance().richDialogEventStartZClass).equals(factory.getProcessElement().getZClass())
              || ((Object) ClassFinderAssistant.getInstance().richDialogBroadcastStartZClass)
                      .equals(factory.getProcessElement().getZClass()))
      {
        factory.declare(IvyScriptProcessVariables.EVENT).withHelpContext(IvyScriptProcessVariableHelp.HelpContext.CALLEE).asInVariable();
      }
    }

    private void declareIvyMembers()
    {
      for (IvyScriptProcessVariables pv : IvyScriptProcessVariables.getIvyMembers())
      {
        // RD is declared only when isUlcDialog holds for the process element; continue skips the
        // declare call for it, while break and the default case fall through to it.
        switch (pv)
        {
          case RD:
            if (!isUlcDialog(factory.getProcessElement()))
            {
              continue;
            }
            break;
          default:
          // nothing to do
        }
        factory.declare(pv).asIvyMember();
      }
    }

    /**
     * Returns true only for a non-null element whose process kind maps to RICH_DIALOG.
     */
    private static boolean isUlcDialog(ZObject zObject)
    {
      if (zObject == null)
      {
        return false;
      }
      if (ProcessKind.of(zObject.getProcessKind()) == ProcessKind.RICH_DIALOG)
      {
        return true;
      }
      return false;
    }

    protected IIvyClass<?> getPanelClass(IRichDialog richDialog)
    {
      // Non-ULC dialogs return null, so no panel variable is declared for them.
      if (UlcDialogUtil.isUlcDialog(richDialog))
      {
        try
        {
          // The panel type combines the dialog's IvyScript panel class, the IRichDialogPanel base
          // class and the two method tag names.
          return new TagFilteredPanelIvyClass<>(richDialog.getIvyScriptPanelClass(), getRichComponentBaseClass(),
                  new String[]
                  {
                      "RichDialogInterfaceMethodTag",
                      "RichDialogULCComponentMethodTag"
                  });
        }
        catch (ClassNotFoundException ex)
        {
          // A missing panel class is logged at info level and null is returned, so
          // declarePanelVariable skips the panel variable instead of failing.
          LOGGER.info("Panel class could not be found (may not compiled). Could not create panel variable.", ex);
          return null;
        }
      }
      return null;
    }

    IIvyClass<?> getRichComponentBaseClass()
    {
      String panelClassName = "ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel";
      IIvyClass<?> clazz = factory.getIvyClassForName(panelClassName);
      // The assert runs only with assertions enabled; otherwise a null class is handed to
      // getPanelClass unchecked.
      assert clazz != null : "The class <" + panelClassName + "> must exist";
      return clazz;
    }

  }

}
