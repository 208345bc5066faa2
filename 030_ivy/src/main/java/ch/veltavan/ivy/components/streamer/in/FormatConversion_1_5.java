package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.util.HelperStringArray;

import java.util.HashSet;

/**
 * Wraps "in." references in email attachments and header aspects into ivy.get expressions.
 */
public class FormatConversion_1_5 extends FormatConversion_1_6 {


	/**
	 * Compared by identity with a field's ZClass.
	 */
	private ZClass emailZClass;

	/**
	 * The email header aspects whose "in." references are converted.
	 */
	private HashSet<String> emailHeaderAspects = new HashSet<String>();

	public FormatConversion_1_5(AbstractFileInParser parser)
	{
		super(parser);

		emailZClass = ClassFinderAssistant.getInstance().emailZClass;

		emailHeaderAspects.add(Aspects.EMAIL_BCC);
		emailHeaderAspects.add(Aspects.EMAIL_CC);
		emailHeaderAspects.add(Aspects.EMAIL_FROM);
		emailHeaderAspects.add(Aspects.EMAIL_REPLY_TO);
		emailHeaderAspects.add(Aspects.EMAIL_SUBJECT);
		emailHeaderAspects.add(Aspects.EMAIL_TO);
	}

	@Override
	SpecsCommand textCommandReplacement(ZField field, String subFieldId, String oldText)
	{

		if (field.getZClass() == emailZClass)
		{
			// EMail-Lines
			if (Aspects.EMAIL_ATTACHMENT_LIST.equals(subFieldId))
			{
				// Returns null, which here means no replacement command. The superclass
				// conversions are skipped for an empty list.
				if (oldText.length() == 0)
				{
					// nothing to split
					return null;
				}

				String[] attachments = HelperStringArray.string2Row(oldText);

				for (int i = 0; i < attachments.length; i++) {
					// Only entries starting with "in." are wrapped. Example: in.file becomes
					// [ivy.get(in.file)].
					if (attachments[i].startsWith("in."))
					{
						attachments[i] = "[ivy.get(" + attachments[i] + ")]";
					}
				}

				String newText = HelperStringArray.row2String(attachments);

				return textCmd(field, subFieldId, newText);
			}

			if (emailHeaderAspects.contains(subFieldId) && oldText.startsWith("in."))
			{
				// Header values are also quoted. Example: in.to becomes "[ivy.get(in.to)]".
				return textCmd(field, subFieldId, "\"" + "[ivy.get(" + oldText + ")]" + "\"");
			}
		}

		return super.textCommandReplacement(field, subFieldId, oldText);
	}

	/**
	 * Creates a text command, unless the superclass provides a replacement for it.
	 * @param field the field which has to be changed
	 * @param aspect the aspect which has to be changed
	 * @param text the new Text of that aspect
	 * @return the replacement of the superclass, or else a new text command
	 */
	private SpecsCommand textCmd(ZField field, String aspect, String text) {
		// The converted text first passes through the superclass conversions. A plain text command
		// is created only when they return null.
		SpecsCommand comm = super.textCommandReplacement(field, aspect, text);
		if (comm != null)
		{
			return comm;
		}
		return new ZFTextCommand(field, aspect, text, getZFacade());
	}

}
