package ch.veltavan.ivy.designer.process.ui.restricted.refactor;

import ch.veltavan.ivy.designer.refactor.restricted.change.SearchReplaceTextFileChange;

import org.eclipse.core.resources.IFile;

/**
 * Updates the text of a process file: every added search string is replaced. With a destination,
 * the text is read from the source and written into the destination (the copy of the source).
 */
public class ProcessUpdateChange extends SearchReplaceTextFileChange
{
  public ProcessUpdateChange(String name, IFile processFile)
  {
    super(name, processFile);
  }

  public ProcessUpdateChange(String name, IFile sourceProcessFile, IFile destinationProcessFile)
  {
    super(name, sourceProcessFile, destinationProcessFile);
  }

  /**
   * Also gives the destination its own process identifier in place of the source's.
   */
  public ProcessUpdateChange(String name, IFile sourceProcessFile, IFile destinationProcessFile,
          String oldProcessIdentifier, String newProcessIdentifier)
  {
    super(name, sourceProcessFile, destinationProcessFile, oldProcessIdentifier, newProcessIdentifier);
  }

  /**
   * The text of a JSON member of the process file up to the start of its string value, as the
   * process serializer writes it: {@code "key" : "value}. Searching for it finds the values that
   * start with the given value.
   */
  public static String jsonStartWith(String key, String value)
  {
    return "\"" + key + "\" : \"" + value;
  }
}
