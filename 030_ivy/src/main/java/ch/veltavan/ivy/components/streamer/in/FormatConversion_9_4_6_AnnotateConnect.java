/*
 * Drops connections from annotation arcs to push arcs during conversion. When the first field's
 * class is AnnotationArc and the second field's class counts as a push arc, the first field is
 * deleted and the connect is replaced by a no-op command.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.FormatConversionHack;
import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZField;

public class FormatConversion_9_4_6_AnnotateConnect extends FormatConversion_9_4_7_DeprecateWebPagesAspects
{
  FormatConversion_9_4_6_AnnotateConnect(AbstractFileInParser parser)
  {
    super(parser);
  }
  
  @Override
  SpecsCommand connectCommandReplacement(ZClass bigClass, ZField fieldA, ZField subA, ZField fieldB, ZField subB)
  {
    if ("AnnotationArc".equals(fieldA.getZClass().getName()))
    {
      if (ClassFinderAssistant.getInstance().isPushArcZClass(fieldB.getZClass()))
      {
        // The field is removed directly, with no notifications and no valency check, so the
        // returned command has nothing left to do.
        new FormatConversionHack(getZFacade()).deleteFieldNoNotificationNoValencyCheck(fieldA);
        // Returning here instead of calling super keeps later steps from building this connection.
        return SpecsNopCommand.SINGLETON;
      }
    }
    return super.connectCommandReplacement(bigClass, fieldA, subA, fieldB, subB);
  }
}
