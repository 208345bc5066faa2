/*
 * Rewrites every delimited occurrence of one fully qualified data class name in a file to another
 * name. The file is read as a string and each regex match is swapped in place. It returns a change
 * with the names reversed to act as the undo.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.internal.refactor;

import ch.veltavan.eclipse.util.EclipseResourceUtil;
import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.designer.refactor.restricted.change.AbstractReferenceUpdateChange;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;

public class UpdateDataClassReferenceInFileChange extends AbstractReferenceUpdateChange
{
	public UpdateDataClassReferenceInFileChange(IFile file, String originalFullyQualifiedName, String newFullyQualifiedName)
	{
		super("Update data class references in '" + file.getName() + "'",
						originalFullyQualifiedName,
						newFullyQualifiedName,
						file);
	}

	@Override
	public Change perform(IProgressMonitor pm) throws CoreException
	{
		IFile file = (IFile) getModifiedResource();
		try
		{
			String originalContents = EclipseResourceUtil.getContentAsString(file); 
			Pattern pattern = createMatcherPattern(getOldReference());
			Matcher matcher = pattern.matcher(originalContents);
			StringBuilder newContents = new StringBuilder();
			int lastPos = 0;
			boolean result = matcher.find();
			while (result)
			{
				newContents.append(originalContents.substring(lastPos, matcher.start()));
				// The match ends with its trailing delimiter, so lastPos is set to that delimiter.
				// The delimiter is dropped from the replacement and later copied from the
				// original. For example, `"a.B"` becomes `"c.D` and the closing quote follows from
				// lastPos.
				lastPos = matcher.end() - 1;
				String match = matcher.group();
				String replacement = match.replace(getOldReference(), getNewReference());
				newContents.append(replacement);
			
				// Remove last replacement character
				newContents.deleteCharAt(newContents.length() - 1 );

				// `find(int)` resets the matcher and searches again from the kept delimiter, which
				// can serve as the prefix of a directly adjacent reference.
				result = matcher.find(lastPos);
			}
			newContents.append(originalContents.substring(lastPos));
			EclipseResourceUtil.setContent(file, newContents.toString());
		}
		catch (IOException ex)
		{
			throw EclipseUtil.createCoreException(ex);
		}
		return new UpdateDataClassReferenceInFileChange(file, getNewReference(),getOldReference());
	}
	
	/**
	 * The name must be preceded by a line start or by one of < ' ( , whitespace or ", and followed
	 * by one of > ( ) , ; whitespace or ". These delimiters keep the pattern from matching a name
	 * that is only part of a longer name.
	 */
	private static final String WORD_BOUNDARY_PREFIX = "(?m)(^|[<'\\(,\\s\"])(";
  private static final String WORD_BOUNDARY_SUFFIX = ")[>\\(),\\s;\"]";
	
	public static Pattern createMatcherPattern(String fullyQualifiedDataClassName)
	{
		return Pattern.compile(WORD_BOUNDARY_PREFIX
						+ Pattern.quote(fullyQualifiedDataClassName)
						+ WORD_BOUNDARY_SUFFIX);
	}
}
