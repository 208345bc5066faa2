package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;

/**
 * method modifiers are arranged in an order that you automatically inherit the
 * 'deprecations' from above, to see the [bogus] graph based to which version a
 * aspect should become removed
 */

public class FormatConversion_3_8 extends FormatConversion_3_9 implements Aspects
{
  public FormatConversion_3_8(AbstractFileInParser _parser)
  {
    super(_parser);
  }
  
  /**
   * If we are processing a new process
   * add some default mapping code aspects.
   */
  @Override
  void afterBuildField(ZClass bigClass, ZField field)
  {
    // Runs for every built field, but only the three user dialog classes get default aspects
    // written here.
    super.afterBuildField(bigClass, field);
    if (field.getZClass() == ClassFinderAssistant.getInstance().userDialogZClass)
    {
      // The start signature and request declaration get fixed texts. The mapping and response code
      // get an empty text rather than none.
      new ZFTextCommand(field, Aspects.USER_DIALOG_START, "start():void", this.getZFacade()).execute();
      new ZFTextCommand(field, Aspects.REQUEST_ACTION_DECL, "<> param;", this.getZFacade()).execute();
      new ZFTextCommand(field, Aspects.REQUEST_MAPPING_ACTION, "", this.getZFacade()).execute();
      new ZFTextCommand(field, Aspects.RESPONSE_ACTION_CODE, "", this.getZFacade()).execute();
    }
    
    if (field.getZClass() == ClassFinderAssistant.getInstance().userDialogInitStartZClass)
    {
      // Init start and method start receive the same pair of empty in and out code aspects.
      new ZFTextCommand(field, Aspects.USER_DIALOG_IN_ACTION_CODE, "", this.getZFacade()).execute();
      new ZFTextCommand(field, Aspects.USER_DIALOG_OUT_ACTION_CODE, "", this.getZFacade()).execute();
    }
    
    if (field.getZClass() == ClassFinderAssistant.getInstance().userDialogMethodStartZClass)
    {
      new ZFTextCommand(field, Aspects.USER_DIALOG_IN_ACTION_CODE, "", this.getZFacade()).execute();
      new ZFTextCommand(field, Aspects.USER_DIALOG_OUT_ACTION_CODE, "", this.getZFacade()).execute();
    }
  }

  
}
