/*
 * Forwards exceptions and warnings raised by widgets or their models to the rich-dialog exception
 * handler. A model does not hold its widget, so the helpers search the component tree of every
 * open frame, depth first. They take the first RList or RComboBox whose list model is that exact
 * instance, or the first RLookupTextField holding the given lookup model, and use it as the
 * source. When no widget is found, the source passed on is null. warn writes to the rich-dialog
 * runtime log with that widget pushed as the current component, then to the logger of the model's
 * package.
 */
package ch.veltavan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.log.Logger;

import com.valnevo.ulc.community.lookuptextfield.application.ILookupTextFieldModel;
import com.solvozo.base.application.IListModel;
import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCContainer;
import com.solvozo.base.application.ULCFrame;

/**
 * Use this helper class to handle exceptions.
 */
public final class ExceptionHelper
{
  private ExceptionHelper()
  {

  }

  private static final Logger LOGGER = Logger.getPackageLogger(ExceptionHelper.class);

  public static void handleException(ULCComponent source, String msg, Throwable th, Object... extra)
  {
    ch.veltavan.ivy.richdialog.exec.ExceptionHelper.handleException(source, msg, th, extra);
  }

  public static void handleException(IRichComponent source, String msg, Throwable th, Object... extra)
  {
    // Precondition: the IRichComponent must also be a ULCComponent, otherwise the cast throws
    // ClassCastException.
    handleException((ULCComponent) source, msg, th, extra);
  }

  public static void handleException(IListModel source, String msg, Throwable th, Object... extra)
  {
    // The source passed on is null when no open frame shows a widget using this model.
    handleException(getFirstUlcComponentThatReferences(source), msg, th, extra);
  }

  private static ULCComponent getFirstUlcComponentThatReferences(IListModel listModel)
  {
    // Frames are searched in the order getFrames returns them, and the first match wins.
    for (ULCFrame c : ULCFrame.getFrames())
    {
      ULCComponent component = getFirstUlcComponentThatReferences(c, listModel);
      if (component != null)
      {
        return component;
      }
    }
    return null;
  }

  private static ULCComponent getFirstUlcComponentThatReferences(ULCComponent component,
          IListModel listModel)
  {
    // Uses identity, not equals; when several widgets share one model, the first in traversal
    // order is chosen.
    if (component instanceof RList)
    {
      RList list = (RList) component;
      if (list.getModel() == listModel)
      {
        return list;
      }
    }
    if (component instanceof RComboBox)
    {
      RComboBox combo = (RComboBox) component;
      if (combo.getModel() == listModel)
      {
        return combo;
      }
    }
    // Each node is checked before its children, and the search stops at the first child subtree
    // that yields a match.
    if (component instanceof ULCContainer)
    {
      for (ULCComponent child : ((ULCContainer) component).getComponents())
      {
        ULCComponent component2 = getFirstUlcComponentThatReferences(child, listModel);
        if (component2 != null)
        {
          return component2;
        }
      }
    }
    return null;
  }

  public static void handleException(ILookupTextFieldModel source, String msg, Throwable th, Object... extra)
  {
    handleException(getFirstUlcComponentThatRefernces(source), msg, th, extra);
  }

  private static ULCComponent getFirstUlcComponentThatRefernces(ILookupTextFieldModel lookupTextFieldModel)
  {
    for (ULCFrame c : ULCFrame.getFrames())
    {
      ULCComponent component = getFirstUlcComponentThatReferences(c, lookupTextFieldModel);
      if (component != null)
      {
        return component;
      }
    }
    return null;
  }

  private static ULCComponent getFirstUlcComponentThatReferences(ULCComponent component,
          ILookupTextFieldModel lookupTextFieldModel)
  {
    // The lookup variant searches only for RLookupTextField, comparing models by identity.
    if (component instanceof RLookupTextField)
    {
      RLookupTextField lookupTextField = (RLookupTextField) component;
      if (lookupTextField.getModel() == lookupTextFieldModel)
      {
        return lookupTextField;
      }
    }
    if (component instanceof ULCContainer)
    {
      for (ULCComponent child : ((ULCContainer) component).getComponents())
      {
        ULCComponent component2 = getFirstUlcComponentThatReferences(child, lookupTextFieldModel);
        if (component2 != null)
        {
          return component2;
        }
      }
    }
    return null;
  }

  public static void warn(IListModel source, String msg, Object... extra)
  {
    try
    {
      // The runtime log is written only when both a process model version and a rich-dialog log
      // exist; otherwise only the package logger below gets the warning.
      IProcessModelVersion processModelVersion = RichDialogMetaData.getProcessModelVersion();
      if (processModelVersion != null)
      {
        Logger runtimeLog = processModelVersion.getRuntimeLog(RuntimeLogCategory.RICH_DIALOG);
        if (runtimeLog != null)
        {
          // The matching widget is pushed so the log entry is tied to it; the finally block pops
          // it even if warn throws, keeping the stack balanced.
          RichDialogMetaData.pushRichDialogComponent(getFirstUlcComponentThatReferences(source));
          try
          {
            runtimeLog.warn(msg, extra);
          }
          finally
          {
            RichDialogMetaData.popRichDialogComponent();
          }

        }
      }

      // A null source fails here and ends in the catch below.
      Logger logger = Logger.getPackageLogger(source.getClass());
      logger.warn(msg, extra);
    }
    catch (Throwable thr)
    {
      // Any failure while logging is caught and recorded here instead of being passed to the
      // caller.
      LOGGER.error("Could not log warning", thr);
    }

  }

}
