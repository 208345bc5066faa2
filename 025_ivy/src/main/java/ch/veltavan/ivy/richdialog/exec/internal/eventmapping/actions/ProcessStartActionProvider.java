/*
 * Converts process start actions to and from a string made of the prefix, a GUID path and
 * optionally " # " followed by a readable path. createAction parses with DECODER into a
 * ProcessStartPath and wraps it in an unmounted ProcessStartAction, and createEncoding writes the
 * same fields back. createNewAction accepts either a ProcessStartPath or any object whose string
 * form is used as the path.
 */
package ch.veltavan.ivy.richdialog.exec.internal.eventmapping.actions;

import ch.veltavan.ivy.process.call.ProcessStartPath;
import ch.veltavan.ivy.richdialog.config.eventmapping.AbstractMappingActionProvider;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMappingAction;
import ch.veltavan.util.ObjectCreationFailedException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProcessStartActionProvider extends AbstractMappingActionProvider
{
	private static final String PREFIX = "ch.veltavan.ivy.process.ProcessStart:";
	// Example: "ch.veltavan.ivy.process.ProcessStart:31234D7BBFA6670D/Click%20me%20RdProcessStart%20(1).ivp"
	private static final Pattern DECODER = Pattern.compile(PREFIX + "([^\\s]+)\\s*(?:#\\s*(.*))?");

	public ProcessStartActionProvider()
	{
		super("ProcessStartActionProvider", "Responsible for encoding and decoding (i.e. creating) of ProcessStartActions",
				IEventMappingAction.EventMappingActionType.PROCESS);
	}

	public boolean accept(String encoding)
	{
		return encoding.startsWith(PREFIX);
	}

	public boolean accept(IEventMappingAction action)
	{
		return (action instanceof ProcessStartAction);
	}

	public IEventMappingAction createAction(String encodedMappingAction) throws IllegalArgumentException,
			ObjectCreationFailedException
	{
		// A prefix mismatch gives IllegalArgumentException. Text after the prefix that does not
		// match, such as nothing at all or a second word without '#', gives
		// ObjectCreationFailedException.
		if (!accept(encodedMappingAction))
		{
			throw new IllegalArgumentException("Argument is not an encoded ProcessStartAction");
		}
		Matcher m = DECODER.matcher(encodedMappingAction);
		if (m.matches())
		{
			String guidPath = m.group(1);
			String readablePath = m.group(2);
			ProcessStartPath processStart = new ProcessStartPath(guidPath, readablePath);
			return new ProcessStartAction(processStart);
		}
		throw new ObjectCreationFailedException("Could not create "+ProcessStartAction.class.getSimpleName()+" from <"+encodedMappingAction+">");
	}

	public String createEncoding(IEventMappingAction mappingAction) throws IllegalArgumentException
	{
		if (!accept(mappingAction))
		{
			throw new IllegalArgumentException("Argument is not a ProcessStartAction");
		}
		ProcessStartPath processStart = ((ProcessStartAction) mappingAction).getProcessStartPath();
		StringBuffer encoding = new StringBuffer(PREFIX);
		encoding.append(processStart.getGuidPath());
		// The " # " part is left out when there is no readable path, matching the optional group
		// in DECODER. When decoding, any leading blanks of the readable path are absorbed by the
		// blanks after '#'.
		if (processStart.getHumanReadablePath() != null)
		{
		  encoding.append(" # ");
		  encoding.append(processStart.getHumanReadablePath());
		}
		return encoding.toString();
	}

  public IEventMappingAction createNewAction(Object... creationArguments)
  {
    // These checks are asserts only. With assertions off, a null array or null element fails with
    // NullPointerException, an empty array with ArrayIndexOutOfBoundsException, and extra elements
    // are ignored.
    assert creationArguments != null : "Parameter creationArguments must not be null";
    assert creationArguments.length == 1 : "Parameter creationArguments.length must be 1";
    assert creationArguments[0] != null : "Parameter creationArguments[0] must not be null";
    
    ProcessStartPath processStart;
    if (creationArguments[0] instanceof ProcessStartPath)
    {
      processStart = (ProcessStartPath)creationArguments[0];
      
    }
    else
    {
      // Any other object becomes a path through its toString, passed to the one-argument
      // ProcessStartPath constructor.
      processStart = new ProcessStartPath(creationArguments[0].toString());
    }

    return new ProcessStartAction(processStart);
  }
}
