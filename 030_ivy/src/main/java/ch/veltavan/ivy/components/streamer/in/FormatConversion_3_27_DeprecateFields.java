/*
 * Migrates older process files while they are parsed. The constructor builds three tables: aspects
 * deprecated per element type, element class ids to rename, and icon ids to rename. Parsing then
 * calls convertClassId, replaceIconId, convertFieldId and buildFieldCommandReplacement. Each
 * checks its own rename or drop rule first and hands every other case to the next conversion up
 * the inheritance chain. The constructor must run to its end before parsing starts, because the
 * maps are filled there.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZClassType;
import ch.veltavan.ivy.components.more.Aspects;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * method modifiers are arranged in an order that you automatically inherit the
 * 'deprecations' from above, to see the [bogus] graph based to which version a
 * aspect should become removed
 */
@SuppressWarnings("deprecation")
public class FormatConversion_3_27_DeprecateFields extends FormatConversion_3_28_IntermediateEvents_calendar
{
  /**
   * Maps an old class id to its new class id. convertClassId reads it before delegating to super.
   * If renameType is called twice with the same old id, the later mapping replaces the earlier
   * one.
   */
  private Map<String, String> renameTypes = new HashMap<String, String>();
  /**
   * Both keys and values are stored with the "@|" prefix that iconId adds.
   */
  private Map<String, String> renameIcons = new HashMap<String, String>();
  
  FormatConversion_3_27_DeprecateFields(AbstractFileInParser _parser)
  {
    // Java runs the field initializers after super() returns and before the next line, so both
    // maps exist by the time the deprecate helpers below call renameType and renameIcon.
    super(_parser);
    deprecateStartEvents();
    deprecateGateways();
    deprecateIntermediateEvents();
    deprecateBoundaryEvents();
    deprecateEndEvents();
    deprecateActivities();
    deprecateRichDialogElements();
    deprecateSoapEvents();
    deprecateCallSubEvents();
    deprecateKill39Elements();
  }

  private void deprecateStartEvents()
  {
    // The aspect list mixes shared Aspects constants with plain literal names such as
    // "requestData".
    deprecate(ZClassType.START_REQUEST).
      aspects(Aspects.TYPE, Aspects.ACTION_DECL, Aspects.GUID, "requestData");
    // RES_EXPORT is listed here for PROCESS_EXCEPTION. buildFieldCommandReplacement also
    // deprecates that id on whichever class it is found in.
    deprecate(ZClassType.PROCESS_EXCEPTION).
      aspects(Aspects.TYPE, Aspects.ACTION_DECL, Deprecated.SPECIFIC_TYPE, Deprecated.RES_EXPORT);
    deprecate(ZClassType.SIGNAL_START_EVENT).
      aspects(Aspects.TYPE, Aspects.ACTION_DECL);
  }

  private void deprecateGateways()
  {
    deprecate(ZClassType.ALTERNATIVE).
      aspects(Aspects.TYPE);    
    deprecate(ZClassType.SPLIT).
      aspects(Aspects.TYPE, Aspects.ACTION_DECL);
    deprecate(ZClassType.JOIN).
      aspects(Aspects.ACTION_DECL);    
    deprecate(ZClassType.TASK_SWITCH).
      aspects(Aspects.TYPE, Aspects.ACTION_DECL, Deprecated.COND, Aspects.OUT_TYPES, Aspects.TEMPLATE_WIZARD);
  }

  private void deprecateIntermediateEvents()
  {
    deprecate(ZClassType.TASK_SWITCH_SIMPLE).
      aspects(Aspects.TYPE, Aspects.ACTION_DECL, Deprecated.COND, Aspects.OUT_TYPES, Aspects.TEMPLATE_WIZARD);

    deprecate(ZClassType.INTERMEDIATE_EVENT).
      aspects(Aspects.TYPE, Aspects.ACTION_DECL, Aspects.OUT_LINK, Aspects.TEMPLATE, Aspects.TEMPLATE_WIZARD);

    deprecate(ZClassType.THIRD_PARTY_INTERMEDIATE_EVENT).
      aspects(Aspects.TYPE, Aspects.ACTION_DECL, Aspects.OUT_LINK, Aspects.TEMPLATE, Aspects.TEMPLATE_WIZARD);
  }

  private void deprecateBoundaryEvents()
  {
    deprecate(ZClassType.ERROR_BOUNDARY_EVENT).
      aspects(Aspects.TYPE, Aspects.ACTION_DECL);
    deprecate(ZClassType.SIGNAL_BOUNDARY_EVENT).
      aspects(Aspects.TYPE, Aspects.ACTION_DECL);    
  }

  private void deprecateSoapEvents()
  {
    deprecate(ZClassType.END_WS).
      aspects(Aspects.TYPE);    
  }

  private void deprecateCallSubEvents()
  {
    deprecate(ZClassType.START_SUB).
      aspects(Aspects.TYPE, Aspects.ACTION_DECL);
    deprecate(ZClassType.END_SUB).
      aspects(Aspects.TYPE);    
  }

  private void deprecateEndEvents()
  {
    deprecate(ZClassType.END_REQUEST).
      aspects(Aspects.TYPE, Aspects.TEMPLATE_WIZARD);
    deprecate(ZClassType.ERROR_END).
      aspects(Aspects.TYPE, Aspects.ACTION_DECL);
    deprecate(ZClassType.END_TASK).
      aspects(Aspects.TYPE);
  }

  private void deprecateActivities()
  {
    deprecate(ZClassType.USER_TASK).
      aspects(Aspects.TYPE, Deprecated.COND, Aspects.OUT_LINKS);
    deprecate(ZClassType.GRID_STEP).
      aspects(Aspects.TYPE, Aspects.ACTION_DECL, Deprecated.ARC_INSCR);
    deprecate(ZClassType.WS_ELEMENT).
      aspects(Aspects.TYPE, Aspects.ACTION_DECL, Deprecated.TESTDATA, Deprecated.SPECIFIC_TYPE, Deprecated.RETURN_OBJECT_LIST);
    deprecate(ZClassType.CALL_SUB).
      aspects(Aspects.TYPE, Deprecated.DO_CALL_PROCESS);
    deprecate(ZClassType.TRIGGER).
      aspects(Aspects.TYPE, Deprecated.DO_CALL_PROCESS);
  }

  private void deprecateRichDialogElements()
  {
    // These three calls only record type and icon names. The maps they fill are read later, when
    // parsing calls convertClassId and replaceIconId.
    killUlcOnlyElements();
    renameRichDialogTypes();
    renameRichDialogIcons();
    deprecate(ZClassType.USER_DIALOG_INIT_START).
      aspects(Aspects.TYPE, Aspects.ROLE_EXCEPTION, Deprecated.DISABLE_UI_EVENTS, Deprecated.EMBEDDED_RD_INIT);
    deprecate(ZClassType.USER_DIALOG_METHOD_START).
      aspects(Aspects.TYPE, Aspects.ROLE_EXCEPTION, Deprecated.DISABLE_UI_EVENTS);
    deprecate(ZClassType.USER_DIALOG_EVENT_START).
      aspects(Aspects.TYPE, Aspects.ACTION_DECL);
    deprecate(ZClassType.USER_DIALOG_PROCESS_END).
      aspects(Aspects.TYPE);
    deprecate(ZClassType.USER_DIALOG_END).
      aspects(Aspects.TYPE, Aspects.GUID);
    // Most aspects of USER_DIALOG are given as literal names, not as Aspects constants.
    deprecate(ZClassType.USER_DIALOG).
      aspects("targetWindow", "targetDisplay", Aspects.TYPE, "panelName", "panelIcon",
              "panelParams", "windowConfiguration", "isAsynch", "isInnerRd", "isDialog",
              "userContext");
  }

  private void killUlcOnlyElements()
  {
    // Type names passed to deprecateType carry no "@" prefix, whereas the keys given to renameType
    // do.
    deprecateType("RichDialogBroadcastStart", "RichDialogFireEvent", "RichDialogUiSync", "RichDialogProcessStep");
  }

  private void renameRichDialogTypes()
  {
    renameType("@RichDialog", "@UserDialog");
    renameType("@RichDialogProcessStart", "@UdEvent");
    renameType("@RichDialogEnd", "@UdExitEnd");
    renameType("@RichDialogProcessEnd", "@UdProcessEnd");
    renameType("@RichDialogInitStart", "@UdInit");
    renameType("@RichDialogMethodStart", "@UdMethod");
  }

  private void renameRichDialogIcons()
  {
    renameIcon("RichDialogIcon", "UserDialogIcon");
    renameIcon("RichDialogInitStartIcon", "UdInitIcon");
    renameIcon("RichDialogMethodStartIcon", "UdMethodIcon");
    renameIcon("RichDialogProcessStartIcon", "UdEventIcon");
    renameIcon("RichDialogProcessEndIcon", "UdProcessEndIcon");
    renameIcon("RichDialogEndIcon", "UdExitEndIcon");
  }

  private void deprecateKill39Elements()
  {
    deprecateType("DBPage", "ProgramUserInterface", "AbstractThirdPartyProgramUserInterface");
  }

  void renameType(String oldType, String newType)
  {
    renameTypes.put(oldType, newType);
  }
  
  void renameIcon(String oldIconId, String newIconId)
  {
    // Both ids are wrapped, so replaceIconId only finds an entry when it receives a prefixed id.
    // For example, "RichDialogIcon" is stored as "@|RichDialogIcon" and maps to
    // "@|UserDialogIcon".
    this.renameIcons.put(iconId(oldIconId), iconId(newIconId));
  }

  private static String iconId(String iconName)
  {
    return new StringBuilder("@|").append(iconName).toString();
  }

  @SuppressWarnings("hiding")
  @Override
  String convertClassId(String oldId)
  {
    // Only an exact key matches. For example, "@RichDialogEnd" returns "@UdExitEnd" at once and
    // super is never asked. An id with no entry goes on to the superclass conversion.
    String newId = renameTypes.get(oldId);
    if (newId != null)
    {
      return newId;
    }
    return super.convertClassId(oldId);
  }
  
  @SuppressWarnings("hiding")
  @Override
  SpecsCommand
      buildFieldCommandReplacement(ZClass bigClass, ZClass type, String id, String name)
  {
    // A RES_EXPORT field on any class is recorded as deprecated for the class that owns it. It
    // then becomes a no-op, so no field is built for it.
    if (Deprecated.RES_EXPORT.equals(id))
    {
      deprecate(bigClass).aspects(id);
      return SpecsNopCommand.SINGLETON;
    }

    List<String> deprecatedRdProcessAspects = Arrays.asList(Deprecated.UI2_RD_DATA_ACTION, Deprecated.RD_DATA_2UI_ACTION);
    // The two rich dialog data actions are dropped only when the owning class is a process class
    // and the field type is the text port class. The same ids in any other case are passed to
    // super.
    if (bigClass.isProcessZClass() && type == ClassFinderAssistant.getInstance().textPortZClass
        && deprecatedRdProcessAspects.contains(id))
    {
      return SpecsNopCommand.SINGLETON;
    }
    
    return super.buildFieldCommandReplacement(bigClass, type, id, name);
  }

  @SuppressWarnings("hiding")
  @Override
  String convertFieldId(ZClass cl, String extendedId)
  {
    // "richDialogId" is renamed only on user dialog and user task classes. On any other class it
    // reaches super unchanged.
    if ((ZClassType.USER_DIALOG.getZClass().equals(cl) ||
         ZClassType.USER_TASK.getZClass().equals(cl)) &&
         Deprecated.RICH_DIALOG_ID.equals(extendedId))
    {
      return Aspects.USER_DIALOG_ID;
    }
    return super.convertFieldId(cl, extendedId);
  }
  
  @Override
  String replaceIconId(String iconId)
  {
    // The incoming id must already carry the "@|" prefix to match a key written by renameIcon.
    String newIconId = renameIcons.get(iconId);
    if (newIconId != null)
    {
      return newIconId;
    }
    return super.replaceIconId(iconId);
  }

  /**
   * Holds the aspect and field ids used by the deprecate calls and the overrides above. The ids
   * that begin with a dot are the ones compared against field ids in buildFieldCommandReplacement.
   */
  public static interface Deprecated
  {
    String RES_EXPORT = ".resExport";
    String COND = "cond";
    String ARC_INSCR = "arcInscr";
    String TESTDATA = "testData";
    String SPECIFIC_TYPE = "specificType";
    String RETURN_OBJECT_LIST = "returningObjectList";
    String DO_CALL_PROCESS = "doCall";
    String DISABLE_UI_EVENTS = "disableUIEvents";
    String EMBEDDED_RD_INIT = "embeddedRdInitializations";
    String UI2_RD_DATA_ACTION = ".ui2RdDataAction";
    String RD_DATA_2UI_ACTION = ".rdData2UIAction";
    String RICH_DIALOG_ID = "richDialogId";
  }

}
