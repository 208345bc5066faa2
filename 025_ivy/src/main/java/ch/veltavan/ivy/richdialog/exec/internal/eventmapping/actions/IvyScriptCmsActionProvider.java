/*
 * Converts IvyScript CMS actions to and from their string encoding and builds them from raw
 * arguments. createAction checks the prefix and matches DECODER, then turns the optional cache
 * group and the URI into an IvyScriptCmsAction. createEncoding writes an explicit cache flag that
 * DECODER reads back. createNewAction validates a two-element argument array before constructing
 * the action.
 */
package ch.veltavan.ivy.richdialog.exec.internal.eventmapping.actions;

import ch.veltavan.ivy.richdialog.config.eventmapping.AbstractMappingActionProvider;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMappingAction;
import ch.veltavan.util.ObjectCreationFailedException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IvyScriptCmsActionProvider extends AbstractMappingActionProvider
{
	private static final String PREFIX = "ch.veltavan.ivy.script.CmsScriptAction:";
	/**
	 * The cache part is optional. A missing part, "yes" or "true" enables caching, and only "no"
	 * or "false" is captured. The URI must start with '/'. Example:
	 * "ch.veltavan.ivy.script.CmsScriptAction:cache=no:/a/b" gives URI "/a/b" with caching off.
	 * Without "cache=no:" caching is on.
	 */
	private static final Pattern DECODER = Pattern.compile(PREFIX + "(?:cache=(?:yes|true):|cache=(no|false):)?(/.+)");

	public IvyScriptCmsActionProvider()
	{
		super("IvyScriptCmsActionProvider", "Responsible for encoding and decoding (i.e. creating) of IvyScript CMS actions",
		    IEventMappingAction.EventMappingActionType.IVY_SCRIPT_CMS);
	}

	public boolean accept(String encoding)
	{
		// A null encoding throws NullPointerException here.
		return encoding.startsWith(PREFIX);
	}

	public boolean accept(IEventMappingAction action)
	{
		return (action instanceof IvyScriptCmsAction);
	}

	public IEventMappingAction createAction(String encodedMappingAction) throws IllegalArgumentException,
	    ObjectCreationFailedException
	{
		// A wrong prefix gives IllegalArgumentException. A correct prefix followed by bad syntax,
		// such as "cache=maybe:/a" or a URI without a leading '/', gives
		// ObjectCreationFailedException.
		if (!accept(encodedMappingAction))
		{
			throw new IllegalArgumentException("Argument is not an encoded IvyScript mapping action");
		}
		Matcher m = DECODER.matcher(encodedMappingAction);
		if (m.matches())
		{
			// Trace for "cache=yes:/a": the first alternative matches without capturing, so group
			// 1 is null and doCache is true, while group 2 is "/a".
			boolean doCache = m.group(1) == null;
			String uri = m.group(2);
			return new IvyScriptCmsAction(uri, doCache);
		}
		throw new ObjectCreationFailedException("Could not create "+IvyScriptCmsAction.class.getSimpleName()+" from <"+encodedMappingAction+"> (invalid syntax)");
	}

	public String createEncoding(IEventMappingAction mappingAction) throws IllegalArgumentException
	{
		if (!accept(mappingAction))
		{
			throw new IllegalArgumentException("Argument is not an IvyScript mapping action");
		}
		IvyScriptCmsAction cmsAction = (IvyScriptCmsAction) mappingAction;
		StringBuffer encoding = new StringBuffer(PREFIX);
		encoding.append("cache=");
		// The flag is written as "yes" or "no" every time. For a URI starting with '/', decoding
		// the result gives back the same URI and flag.
		encoding.append(cmsAction.doCacheScript()? "yes" : "no");
		encoding.append(":");
		encoding.append(cmsAction.getCmsUri());
		return encoding.toString();
	}

	public IEventMappingAction createNewAction(Object... creationArguments)
	{
		// Checks run in order: null array, exactly two elements, a String URI, then a Boolean
		// flag. A null first element fails the String check with IllegalArgumentException.
		if (creationArguments == null)
		{
			throw new NullPointerException("Creation arguments are null");
		}
		if (creationArguments.length != 2)
		{
			throw new IllegalArgumentException("There must be 2 creation arguments (uri, doCache)");
		}
		if (!(creationArguments[0] instanceof String))
		{
			throw new IllegalArgumentException("First argument must be a String (uri)");
		}
		if (!(creationArguments[1] instanceof Boolean))
		{
			throw new IllegalArgumentException("Second argument must be a Boolean (doCache)");
		}
		String uri = (String) creationArguments[0];
		boolean doCache = ((Boolean) creationArguments[1]).booleanValue();
		return new IvyScriptCmsAction(uri, doCache);
	}

}
