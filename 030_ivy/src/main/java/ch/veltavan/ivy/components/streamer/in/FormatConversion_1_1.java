/*
 * Converts 1.1 files. Label offsets move up by 2, and each built field whose class is the database
 * step gets an empty file-name text before the next conversion's afterBuildField runs.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;

public class FormatConversion_1_1 extends FormatConversion_1_2
{
	public FormatConversion_1_1(AbstractFileInParser aParser)
	{
		super(aParser);
	}

	PositionDelta convertLabelPosition(PositionDelta oldPosition)
	{
		return new PositionDelta(oldPosition.dx, oldPosition.dy - 2);
	}
	
	void afterBuildField(ZClass bigClass, ZField field)
	{
		if (field.getZClass().equals(ClassFinderAssistant.getInstance().dbStepZClass))
		{
			// Sets the file-name aspect to the two-character string "" (an empty quoted literal)
			// and executes the command at once.
			new ZFTextCommand(field, Aspects.FILE_NAME, "\"\"", getParser().getZFacade()).execute();
		}
		super.afterBuildField(bigClass, field);
		
	}
}
