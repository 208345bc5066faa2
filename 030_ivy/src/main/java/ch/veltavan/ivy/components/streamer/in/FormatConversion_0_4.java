/*
 * Converts models read in the oldest file format. The constructor fills lookup tables that map old
 * module, class and field ids to new ones. The parser-facing overrides consult these tables and
 * return a replacement command, a no-op command or null. Two pieces of state connect separate
 * calls. textCommandReplacement stores the split conditions of an Alternative in waitingTexts.
 * convertFieldId records the latest out-foot name in recentOut. connectCommandReplacement then
 * applies the stored condition that matches recentOut to the arc being connected, so the
 * condition, the out id conversion and the connect have to arrive in that order.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.FormatConversionHack;
import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.SpecsMacroCommand;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFBuildFieldCommand;
import ch.veltavan.ivy.components.ZFClassInfoCommand;
import ch.veltavan.ivy.components.ZFConnectCommand;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZPath;
import ch.veltavan.ivy.components.exception.SpecsRuntimeException;
import ch.veltavan.ivy.components.more.Aspects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class FormatConversion_0_4 extends FormatConversion_1_0
{
	/**
	 * Only the values are checked (containsValue), so the one value "veltavan/system/cs" marks the
	 * module whose classes get the special handling below.
	 */
	private final HashMap moduleNames = new HashMap(); // also used as setOfNames
	/**
	 * Maps an old extended class id (module|class) to the new one; bs2cs fills it.
	 */
	private final HashMap classIds = new HashMap();
	/**
	 * Maps an old extended field id (module|class|field) to the new one. Several old ids can share
	 * a target, for example out1 and out2 both become out.
	 */
	private final HashMap fieldIds = new HashMap();
	/**
	 * Reduces a renamed extended field id to its short id when the class lies outside the cs
	 * module.
	 */
	private final HashMap userFieldIds = new HashMap();
	/**
	 * Extended ids of feet whose foot command becomes a no-op.
	 */
	private final ArrayList deprecatedFeet = new ArrayList();
	/**
	 * Maps an Alternative field to a table from out name ("out1"/"out2") to a table from aspect to
	 * text, waiting to be applied to the arc connected there.
	 */
	private final HashMap waitingTexts = new HashMap();
	/**
	 * Short id of the last field id starting with "out" passed to convertFieldId, kept in its old
	 * unmapped form.
	 */
	private String recentOut = "";

	FormatConversion_0_4(AbstractFileInParser aParser)
	{
		super(aParser);

		moduleNames.put("veltavan/system/bs", "veltavan/system/cs");

		// Example: "veltavan/system/bs|Push1OutG" maps to "veltavan/system/cs|PushOutG-01"; bs2cs
		// adds both module prefixes.
		quarks2cs("PushOutG", "PushOutG-0n");
		quarks2cs("PushInG", "PushInG-0n");

		quarks2cs("PullOutG", "PullOutG-0n");
		quarks2cs("PullInG", "PullInG-0n");

		quarks2cs("Push1OutG", "PushOutG-01");
		quarks2cs("Push1InG", "PushInG-0n");

		quarks2cs("Pull1OutG", "PullOutG-0n");
		quarks2cs("Pull1InG", "PullInG-01");

		quarks2cs("PullSingleOutG", "PullOutG-01");
		quarks2cs("PushSingleInG", "PushInG-01");

		quarks2cs("ResOutG", "ResOutG-0n");
		quarks2cs("ResInG", "ResInG-01");

		// Numbered outputs and inputs collapse onto one foot, which deprecatedFeet then
		// suppresses.
		fieldIds.put("veltavan/system/cs|Alternative|out1", "veltavan/system/cs|Alternative|out");
		fieldIds.put("veltavan/system/cs|Alternative|out2", "veltavan/system/cs|Alternative|out");
		fieldIds.put("veltavan/system/cs|Split|out1", "veltavan/system/cs|Split|out");
		fieldIds.put("veltavan/system/cs|Split|out2", "veltavan/system/cs|Split|out");
		fieldIds.put("veltavan/system/cs|Join|in1", "veltavan/system/cs|Join|in");
		fieldIds.put("veltavan/system/cs|Join|in2", "veltavan/system/cs|Join|in");

		// Example: "veltavan/system/cs|C|url" maps to "veltavan/system/cs|C|.url".
		csAndMlp("C|url", "C|.url");
		csAndMlp("C|dscr", "C|.dscr");
		csAndMlp("B|resExport", "B|.resExport");
		csAndMlp("PullArc|cond", "PullArc|inCond");
		csAndMlp("PushArc|cond", "PushArc|outCond");
		csAndMlp("PushWFArc|cond", "PushWFArc|outCond");
		csAndMlp("SJArc|cond", "SJArc|outCond");
		csAndMlp("IO|sPort", "IO|ioPort");

		// Keyed by the already renamed ids, so it applies after the fieldIds lookup.
		userFieldIds.put("veltavan/system/cs|C|.url", ".url");
		userFieldIds.put("veltavan/system/cs|C|.dscr", ".dscr");
		userFieldIds.put("veltavan/system/cs|B|.resExport", ".resExport");

		deprecatedFeet.add("veltavan/system/cs|Alternative|out");
		deprecatedFeet.add("veltavan/system/cs|Split|out");
		deprecatedFeet.add("veltavan/system/cs|Join|in");
	}

	private void bs2cs(String oldName, String newName)
	{
		classIds.put("veltavan/system/bs|" + oldName, "veltavan/system/cs|" + newName);
	}

	private void quarks2cs(String oldName, String newName)
	{
		bs2cs(oldName, newName);
	}

	private void csAndMlp(String oldClassAndField, String newClassAndField)
	{
		fieldIds.put("veltavan/system/cs|" + oldClassAndField, "veltavan/system/cs|" + newClassAndField);
	}

	private final static String getModuleName(ZClass cl)
	{
		return cl.getModule().getIdentifier();
	}

	private static String getExtendedClassId(ZClass cl)
	{
		return getModuleName(cl) + '|' + cl.getClassId();
	}

	private String getExtendedFieldId(ZField field, ZField subField)
	{
		ZClass cl = field.getZClass();

		return getExtendedClassId(cl) + '|' + subField.getFieldIdentifier();
	}

	/**
	 * Example: "veltavan/system/bs|G" becomes "veltavan/system/cs|G"; any other id is returned as
	 * is.
	 */
	private static String replaceModulePrefix(String oldId)
	{
		if (oldId.startsWith("veltavan/system/bs|"))
			return "veltavan/system/cs|" + oldId.substring("veltavan/system/bs|".length());
		else
			return oldId;
	}

	/**
	 * An explicit mapping wins. Otherwise only the module prefix changes, so "veltavan/system/bs|X"
	 * becomes "veltavan/system/cs|X".
	 */
	final String convertClassId(String oldId)
	{
		String newId;
		if (classIds.containsKey(oldId))
			newId = (String) classIds.get(oldId);
		else
			newId = replaceModulePrefix(oldId);
		return newId;
	}

	/**
	 * Replaces the inherited 1.0 mapping entirely. A key without '|' is first qualified with the
	 * class's module and class id. Example: for class C in module "lib", the key
	 * "veltavan/system/cs|C|url" maps to "veltavan/system/cs|C|.url", and because "lib" is not the
	 * cs module it ends as ".url".
	 */
	String convertFieldId(ZClass cl, String key)
	{
		int index = key.lastIndexOf('|');
		String shortId = key.substring(index + 1);

		// Recorded before any mapping, so it keeps names like "out1" or "out2" that match the keys
		// stored in waitingTexts.
		if (shortId.startsWith("out"))
			recentOut = shortId;

		if (index == -1)
			key = getExtendedClassId(cl) + '|' + key;
		key = replaceModulePrefix(key);
		if (fieldIds.containsKey(key))
		{
			key = (String) fieldIds.get(key);
			if (!moduleNames.containsValue(getModuleName(cl)))
				if (userFieldIds.containsKey(key))
					key = (String) userFieldIds.get(key);
		}
		return key;
	}

	SpecsCommand textCommandReplacement(ZField field, String subFieldId, String oldText)
	{
		String modName = getModuleName(field.getZClass());
		if (!moduleNames.containsValue(modName))
		{
			return super.textCommandReplacement(field, subFieldId, oldText);
		}
		// The short id is the part after the first '|'.
		String shortId = subFieldId.substring(1 + subFieldId.indexOf('|'));

		if (shortId.equals("action"))
			return actionCommandReplacement(field, oldText);
		else if (shortId.equals(Aspects.DUE_TIME) && oldText.equals("ExecutionTime"))
		{
			// An old due time of "ExecutionTime" is dropped.
			return SpecsNopCommand.SINGLETON;
		}
		else
		{
			String typeId = field.getZClass().getClassId();
			HashMap table;
			String key;
			// Example: the condition "x>0" becomes outCond "x>0" for out1 and "NOT(x>0)" for out2.
			// Both are held until the arcs connect, and the Alternative itself only gets kind "1".
			if (typeId.equals("Alternative") && shortId.equals("cond"))
			{
				HashMap rtable = new HashMap(3);
				table = new HashMap(3);
				table.put("outCond", oldText);
				key = "out1";
				rtable.put(key, table);
				table = new HashMap(3);
				table.put("outCond", "NOT(" + oldText + ")");
				key = "out2";
				rtable.put(key, table);
				waitingTexts.put(field, rtable);
				return textCmd(field, "kind", "1");
			}
			else
				return super.textCommandReplacement(field, subFieldId, oldText);
		}
	}

	/**
	 * The old action text is cut into blank-line-separated chunks and spread over the new action
	 * aspects by class id. If there are too few chunks, the index error stops the filling and the
	 * macro holds only the commands added so far. Unknown class ids return null.
	 */
	private SpecsCommand actionCommandReplacement(ZField field, String oldText)
	{
		List v = new ArrayList();

		String[] chunks = oldActionScanner(oldText);
		String classId = field.getZClass().getClassId();
		try
		{
			if (classId.equals("T") || classId.equals("Step"))
			{
				// The execution time is the second trimmed line of the first chunk.
				v.add(textCmd(field, Aspects.DUE_TIME, extractExecutionTime(chunks[0])));
				v.add(textCmd(field, "preAction", chunks[1]));
				v.add(textCmd(field, Aspects.ACTION, chunks[2]));
				v.add(textCmd(field, "resAction", chunks[3]));
				v.add(textCmd(field, "postAction", chunks[4]));
			}
			else if (classId.equals("G") || classId.equals("Start"))
			{
				v.add(textCmd(field, "preAction", chunks[0]));
				v.add(textCmd(field, Aspects.ACTION, chunks[1] + "\n" + chunks[2]));
				v.add(textCmd(field, "postAction", chunks[3]));
			}
			else if (classId.equals("TS") || classId.equals("End"))
			{
				v.add(textCmd(field, "preAction", chunks[0]));
				v.add(textCmd(field, "postAction", chunks[2]));
			}
			else
				return null;
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			/* ignore it */;
		}
		return new SpecsMacroCommand(v);

	}

	private String extractExecutionTime(String chunk)
	{
		try
		{
			String[] lines = stringSplitter(chunk);
			return lines[1];
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			// Used when the chunk has fewer than two lines.
			return "0";
		}
	}

	/**
	 * Example: "a\n\nb" gives the chunks "a\n" and "b\n". Consecutive blank lines yield empty
	 * chunks, so chunk positions stay tied to the separators.
	 */
	private String[] oldActionScanner(String str)
	{
		List chunks = new ArrayList();
		String[] lines = stringSplitter(str);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lines.length; ++i)
		{
			if (lines[i].length() == 0)
			{
				chunks.add(sb.toString());
				sb.setLength(0);
			}
			else
			{
				sb.append(lines[i]);
				sb.append('\n');
			}
		}
		chunks.add(sb.toString());
		return (String[]) chunks.toArray(new String[chunks.size()]);
	}

	/**
	 * Trims each line and drops nothing, so blank lines survive as empty strings. A trailing
	 * newline adds no final element, and empty input gives an empty array.
	 */
	private String[] stringSplitter(String str)
	{
		List strings = new ArrayList();

		while (str.length() > 0)
		{
			int idx = str.indexOf('\n');
			if (idx < 0)
			{
				strings.add(str.trim());
				str = "";
			}
			else
			{
				strings.add(str.substring(0, idx).trim());
				str = str.substring(idx + 1);
			}
		}
		return (String[]) strings.toArray(new String[strings.size()]);
	}

	/**
	 * Inheriting from the cs class B is replaced by building three TextInP fields (.resExport,
	 * .dscr, .url) and setting class info "B"; any other superclass returns null.
	 */
	SpecsCommand inheritCommandReplacement(ZClass cl, ZClass superClass)
	{
		if (getModuleName(superClass).equals("veltavan/system/cs")
			&& superClass.getClassId().equals("B"))
		{
			ZClass type = superClass.getModule().getClass("TextInP");
			List cmds = new ArrayList();
			cmds.add(buildFieldCommand(cl, type, ".resExport"));
			cmds.add(buildFieldCommand(cl, type, ".dscr"));
			cmds.add(buildFieldCommand(cl, type, ".url"));
			cmds.add(new ZFClassInfoCommand(cl, "B", getZFacade()));
			return new SpecsMacroCommand(cmds);
		}
		return null;

	}

	SpecsCommand footCommandReplacement(ZField field, ZField subField)
	{
		if (deprecatedFeet.contains(getExtendedFieldId(field, subField)))
			return SpecsNopCommand.SINGLETON;
		return null;
	}

	/**
	 * Both ends are checked for waiting texts because either one may be an Alternative's out foot.
	 * An arc from PushWFArc's head into a Join's in is rebuilt as an SJArc with the same id and
	 * name. The field build runs at once, while the reconnection of the old tail's paths, the
	 * three text copies and the head-to-join connection are returned as a macro.
	 */
	SpecsCommand connectCommandReplacement(
		ZClass bigClass,
		ZField fieldA,
		ZField subA,
		ZField fieldB,
		ZField subB)
	{
		String aId = getExtendedFieldId(fieldA, subA);
		String bId = getExtendedFieldId(fieldB, subB);

		attachWaitingTexts(fieldA, fieldB, aId);
		attachWaitingTexts(fieldB, fieldA, bId);

		if (aId.equals("veltavan/system/cs|PushWFArc|head")
			&& bId.equals("veltavan/system/cs|Join|in"))
		{
			String id = fieldA.getFieldIdentifier();
			String name = fieldA.getName();

			ZField oldTail = fieldA.getZClass().fieldWithAspect("tail");
			new FormatConversionHack(getZFacade()).deleteFieldNoNotificationNoValencyCheck(fieldA);
			ZClass newArcType = ClassFinderAssistant.getInstance().sjArcZClass;
			ZFBuildFieldCommand bfc =
				new ZFBuildFieldCommand(bigClass, newArcType, id, name, getZFacade());
			bfc.execute();
			ZField newField = bfc.getField();

			ZField newTail = newArcType.fieldWithAspect(Aspects.TAIL);
			ZField newHead = newArcType.fieldWithAspect(Aspects.HEAD);
			List cmds = new ArrayList();
			ZPath[] connectedPaths = bigClass.connectedPaths(new ZPath(fieldA, oldTail)).toArray(ZPath[]::new);
			for (int i = 0; i < connectedPaths.length; ++i)
			{
				ZPath path = connectedPaths[i];
				cmds.add(
					new ZFConnectCommand(
						bigClass,
						newField,
						newTail,
						path.getField(),
						path.getSubField(),
						getZFacade()));
			}
			cmds.add(copyOneText(fieldA, newField, Aspects.EXPR));
			cmds.add(copyOneText(fieldA, newField, Aspects.DUE_DELAY));
			cmds.add(copyOneText(fieldA, newField, Aspects.OUT_COND));
			cmds.add(new ZFConnectCommand(bigClass, newField, newHead, fieldB, subB, getZFacade()));

			return new SpecsMacroCommand(cmds);
		}
		else
			return null;
	}

	/**
	 * Reads the aspect's text on origin and builds a text command that sets it on clone.
	 */
	private SpecsCommand copyOneText(ZField origin, ZField clone, String aspect)
	{
		String text = origin.getText(origin.getZClass().fieldWithAspect(aspect));
		return textCmd(clone, aspect, text);
	}

	private SpecsCommand textCmd(ZField field, String aspect, String text)
	{
		// The inherited conversion's replacement wins; otherwise the text is set directly.
		SpecsCommand comm = super.textCommandReplacement(field, aspect, text);
		if (comm != null)
			return comm;
		else
			return new ZFTextCommand(field, aspect, text, getZFacade());
	}

	/**
	 * Runs only when the connected foot's short id starts with "out". The inner table is chosen by
	 * recentOut, not by this foot's mapped id. Its texts are set on the other field immediately,
	 * and a SpecsRuntimeException for one aspect does not stop the rest.
	 */
	private void attachWaitingTexts(ZField maybeAltField, ZField maybeArcField, String extendedId)
	{
		int index = extendedId.lastIndexOf('|');
		String shortId = extendedId.substring(index + 1);
		if (shortId.startsWith("out"))
		{
			HashMap rtable = (HashMap) waitingTexts.get(maybeAltField);
			if (rtable == null)
				return;
			HashMap table = (HashMap) rtable.get(recentOut);
			if (table == null)
				return;
			for (Iterator iter = table.entrySet().iterator(); iter.hasNext();)
			{
				Map.Entry entry = (Map.Entry) iter.next();

				String key = (String) entry.getKey();
				String value = (String) entry.getValue();

				try
				{
					textCmd(maybeArcField, key, value).execute();
				}
				catch (SpecsRuntimeException e)
				{
					/* ignore it */;
				}
			}
		}
	}

}
