/*
 * Static helpers for Eclipse workspace resources under a rule folder: they detect Drools resource
 * types from a path and derive a dotted namespace from a resource's project-relative path.
 */
package ch.veltavan.ivy.rule.engine.internal.util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.kie.api.io.ResourceType;

public final class ResourceUtil
{
	public static final char DOT_CHAR = '.';

	private ResourceUtil()
	{
	}

	public static boolean isRuleResource(String path)
	{
		// The path is passed with its case unchanged, unlike getResourceType, which lowercases it
		// first.
		if (ResourceType.determineResourceType(path) != null)
		{
			return true;
		}
		return false;
	}

	public static ResourceType getResourceType(String path)
	{
		return ResourceType.determineResourceType(path.toLowerCase());
	}

	public static String getNamespaceFromResource(IResource resource)
	{
		if (resource instanceof IFile)
		{
			return getNamespaceFromFile((IFile)resource);
		}
		else if (resource instanceof IFolder)
		{
			// The first segment is dropped, so a folder at rules/com/acme gives com.acme.
			return resource.getProjectRelativePath().removeFirstSegments(1).toString().replace('/', DOT_CHAR);
		}
		return "";
	}

	public static String getNamespaceFromFile(IFile file)
	{
		IPath relativePath = file.getProjectRelativePath();
		// Both the first segment and the file name are dropped, so rules/com/acme/Order.drl gives
		// com.acme.
		return relativePath.removeFirstSegments(1).removeLastSegments(1).toString().replace('/', DOT_CHAR);
	}
	
	public static boolean isSupportedRuleResource(String path)
	{
		ResourceType resourceType = getResourceType(path);
		// Of all resource types Drools recognises, only DRL and decision tables count as
		// supported.
		if (resourceType == ResourceType.DRL || resourceType == ResourceType.DTABLE)
		{
			return true;
		}
		return false;
	}
	
	public static boolean isRulesRootFolder(IResource resource)
	{
		// Matches only a resource whose whole project-relative path is exactly rules, not anything
		// nested under it.
		return "rules".equals(resource.getProjectRelativePath().toString());
	}
	
}
