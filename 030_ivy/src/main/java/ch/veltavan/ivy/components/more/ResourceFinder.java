package ch.veltavan.ivy.components.more;

import ch.veltavan.ivy.components.BigZObject;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.ZObjectVisitor;
import ch.veltavan.ivy.components.exception.ConstraintException;
import ch.veltavan.ivy.components.exception.ObjectLostException;
import ch.veltavan.util.NameConverter;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * Utilities for retrieving resources visible from a given object.
 */
public class ResourceFinder 
{
  private ZFacade zFacade;
  /**
   * Separator between path elements. 
   */
  public static final String SEPARATOR = ":";

  public ResourceFinder(ZFacade _zFacade) 
  {
    zFacade = _zFacade;
  }

  private ZFacade getZFacade () 
  {
    return zFacade;
  }

  /**
   * Retrieves the resource with the given name, that begins at the given component
   * and is located in one of the supercomponents of the given component.
   * Returns null if no such resource exists.
   * At the moment supercomponents (of the origin) are visited bottom up and their
   * subcomponents are visited top down returning the first one that matches. 
   */
  public ZObject find (String resourceName, ZObject startObject) 
  {
    return new ByNameFinder().find(resourceName, startObject);
  }

  /**
   * Lists the paths of all visible resources reachable from the given object,
   * grouped by supercomponent: each list starts with the supercomponent name
   * followed by the short paths of its resources.
   */
  public List<List<String>> findAll (ZObject startObject) 
  {
    return findAll(startObject, false);
  }
  
  /**
   * Lists the paths of all visible resources reachable from the given object,
   * grouped by supercomponent: each list starts with the supercomponent name
   * followed by the (short or long) paths of its resources.
   */
  public List<List<String>> findAll (ZObject startObject, boolean returnLongPathes) 
  {
    return new ResourceLister(returnLongPathes).findAll(startObject);
  }
  
  private class ByNameFinder extends ZObjectVisitor
  {
    private String resourceName;
    private String path[];
    ZObject find (String aResourceName, ZObject startObject) 
    {
      Stack<String> tokens = new Stack<String>();
      // Separators are returned as tokens too. So "a:b" yields "a", ":", "b", and each ":" stays
      // in the path as a search marker.
      StringTokenizer st = new StringTokenizer(aResourceName, SEPARATOR, true);
      while (st.hasMoreTokens())
      {
        tokens.add(st.nextToken());
      }
      
      // An empty name finds nothing.
      if (tokens.size() == 0)
      {
        return null;
      }
      else
      {
        // The last token is the resource name. The rest, separator tokens included, form the path.
        // For example, "a:b" gives name "b" and path [a, :].
        resourceName = tokens.pop(); 
        path = new String[tokens.size()];
        tokens.copyInto(path);
        // The search starts at the supernode of startObject, not at startObject itself.
        return bottomUp(startObject);
      }
    }
    
    /**
     * Used through visitZObject in topDown, where a non-null result counts as a match. Names are
     * compared after whitespace normalisation.
     */
    protected Object visitPlaceZObject(ZObject resourcePool) 
    {
      if (resourceName.equals(NameConverter.whitespace2Blank(resourcePool.getName())))
      {
        return resourcePool;
      }
      else
      {
        return null;
      }
    }

    private ZObject bottomUp (ZObject startObject) 
    {
      try
      {
        // Each supercomponent is searched with the full path, nearest first, so the closest match
        // wins. Recursion ends when there is no supernode.
        ZObject bigObject = startObject.getSupernodeOrNull();
        if (bigObject == null)
        {
          return null;
        }
        ZObject result = topDown(bigObject, 0);
        if (result != null)
        {
          return result;
        }
        else
        {
          return bottomUp(bigObject);
        }
      }
      catch (ObjectLostException ex) // programming error, should not occur
      {
        assert false: "Unexpected exception";
        return null;
      }
    }  
  
    private ZObject topDown (ZObject bigObject, int pathPosition) 
    {
      // Path consumed: only direct subnodes are checked against the name.
      if (pathPosition == path.length)
      {
        //topDown but with appropriate filtering
        Enumeration<ZObject> enumeration = com.google.common.collect.Iterators.asEnumeration(bigObject.getSubnodes().iterator());
        while (enumeration.hasMoreElements())
        {
          ZObject node = (ZObject)enumeration.nextElement();
          if (visitZObject(node) != null)
          {
            return node;
          }
        }
        return null;
      }
      
      // A separator means "here or at any depth of exported subcomponents".
      if (path[pathPosition].equals(SEPARATOR))
      { // search also in subdirectories
          //first in directory object itself
        ZObject result = topDown(bigObject, pathPosition + 1);
        if (result != null)
        {
          return result;
        }
          // then in subdirectories
        Enumeration<ZObject> enumeration = com.google.common.collect.Iterators.asEnumeration(bigObject.getSubnodes().iterator());
        while (enumeration.hasMoreElements())
        {
          ZObject node = (ZObject)enumeration.nextElement();
          if (node instanceof BigZObject &&
              getExportRes(ResourceFinder.this.getZFacade(), node))
          {
            // pathPosition is kept, so the separator stays active and the search can descend
            // further. Only BigZObjects whose export flag is set are entered.
            result = topDown(node, pathPosition);
            // don't search for directory object itself as we already
            // did that above
            if (result != null)
            {
              return result;
            }
          }
        }
        return null;
      }
      else
      {
        Enumeration<ZObject> enumeration = com.google.common.collect.Iterators.asEnumeration(bigObject.getSubnodes().iterator());
        while (enumeration.hasMoreElements())
        {
          ZObject node = (ZObject)enumeration.nextElement();
          // A plain path element must name a direct BigZObject child. The export flag is not
          // checked here.
          if (node instanceof BigZObject && NameConverter.whitespace2Blank(
              node.getName()).equals(path[pathPosition]))
          {
            ZObject result = topDown(node, pathPosition + 1);
            if (result != null)
            {
              return result;
            }
          }
        }
        return null;
      }
    }  
}
  
  private class ResourceLister extends ZObjectVisitor
  {

    private boolean returnLongPathes;

    ResourceLister (boolean _returnLongPathes)
    {
      returnLongPathes = _returnLongPathes;
    }
    
    List<List<String>> findAll (ZObject startObject) 
    {
      List<List<String>> result = new ArrayList<List<String>>();
      try
      {
        // getSupernode may throw ObjectLostException. Whatever was collected before that is
        // returned.
        bottomUp(startObject.getSupernode(), null, new ArrayList<String[]>(), result);
      }
      catch (ObjectLostException e)
      {
        // ignore as we just take all the stuff we already found
      }
      return result;
    }

    protected Object visitPlaceZObject(ZObject resourcePool) 
    {
      // Unnamed places are not listed.
      if (resourcePool.getName().length() > 0)
      {
        return resourcePool;
      }
      else
      {
        return null;
      }
    }

    /**
     * alreadyVisitedObject is the child searched one level down; it is skipped so its resources
     * are not listed again. fullPathes accumulates across all levels, so later paths are compared
     * against those found lower down.
     */
    private void bottomUp (ZObject bigObject, ZObject alreadyVisitedObject, List<String[]> fullPathes, List<List<String>> pathStrings) 
    {
      // Only paths added during this call belong to this supercomponent's group.
      int oldSize = fullPathes.size();
      topDown(bigObject, alreadyVisitedObject, new String[0], fullPathes);
      int newSize = fullPathes.size();
      if (newSize > oldSize)
      {
        // The +1 leaves room for the group's leading supercomponent name.
        ArrayList<String> myPathes = new ArrayList<String>(newSize - oldSize + 1);
        myPathes.add(NameConverter.whitespace2Blank(bigObject.getName()));
        for (int i=oldSize; i<newSize; i++)
        {
          String path = pathFor(i, fullPathes);
          if (path != null)
          { // the path is null for an identical object already listed
            myPathes.add(path);
          }
        }
        // The group is dropped if every path in it was a duplicate.
        if (myPathes.size() > 1)
        {
          pathStrings.add(myPathes);
        }
      }
      try
      {
        ZObject superNode = bigObject.getSupernodeOrNull();
        if (superNode != null)
        {
          bottomUp(superNode, bigObject, fullPathes, pathStrings);
        }
      }
      catch (ObjectLostException ex) // programming error, should not occur
      {
        assert false: "Unexpected exception";
      }
    }  
  
    /**
     * Direct resources get path plus their own name. Exported subcomponents are walked afterwards.
     * A node that matches is not also descended into.
     */
    private void topDown (ZObject bigObject, ZObject alreadyVisitedObject, String[] path, List<String[]> fullPathes) 
    {
      List<ZObject> subBigObjects = new ArrayList<ZObject>();
      Enumeration<ZObject> enumeration = com.google.common.collect.Iterators.asEnumeration(bigObject.getSubnodes().iterator());
      while (enumeration.hasMoreElements())
      {
        ZObject node = (ZObject)enumeration.nextElement();
        if (visitZObject(node) != null)
        {
          String[] newPath = new String[path.length+1];
          System.arraycopy(path, 0, newPath, 0, path.length);
          newPath[path.length] = NameConverter.whitespace2Blank(node.getName());
          fullPathes.add(newPath);
        }
        else if (node instanceof BigZObject && node != alreadyVisitedObject &&
            getExportRes(ResourceFinder.this.getZFacade(), node))
        {
          subBigObjects.add(node);
        }
      }
      // A subcomponent's path is this path plus its name, e.g. [a] with sub b gives [a, b].
      // alreadyVisitedObject applies only at the first level.
      String[] newPath = new String[path.length+1];
      System.arraycopy(path, 0, newPath, 0, path.length);
      for (ZObject sub : subBigObjects)
      {
        String[]cloned = newPath.clone();
        cloned[path.length] = NameConverter.whitespace2Blank(sub.getName());
        topDown(sub, null, cloned, fullPathes);
      }
    }  
    
    private String pathFor (int i, List<String[] > pathes) 
    {
      return returnLongPathes ? longPathFor(i, pathes) : shortPathFor(i, pathes);
    }

    /**
     * Returns root:name when no other path shares both the root and the name. A one-element path
     * gives the bare name. If an earlier path of the same length matches in every element, this
     * returns null. Example: [a, x, r] and [a, y, r] both fall back to long paths.
     */
    private String shortPathFor (int i, List<String[] > pathes) 
    {
      String pathI[] = pathes.get(i);
      int lastIndex = pathI.length-1;
      String nameI = pathI[lastIndex];
      String rootI = lastIndex == 0 ? "" : pathI[0];
      boolean uniqueShortPath = true;
      int pathCount = pathes.size();
      for (int j=0; j<pathCount; j++)
      {
        if (i != j)
        {
          String[] pathJ = pathes.get(j);
          if (nameI.equals(pathJ[pathJ.length-1]) && rootI.equals(pathJ.length > 1 ? pathJ[0] : ""))
          {
            uniqueShortPath = false;
            if (pathI.length == pathJ.length)
            {
              // Element 0 was already compared as the root.
              int k = 1;
              while (k < lastIndex && pathI[k].equals(pathJ[k]))
              {
                k++;
              }
              if (k >= lastIndex && j < i)
              { // already found same object;
                return null;  
              }
            }
          }
        }
      }
      // One-element paths use the bare name even when it is not unique.
      if (lastIndex == 0)
      {
        return nameI;
      }
      if (uniqueShortPath)
      {
        return pathI[0] + SEPARATOR + nameI;
      }
      return longPathFor(i, pathes);
    }

    /**
     * Joins all elements with the separator, e.g. [a, x, r] gives "a:x:r".
     */
    private String longPathFor (int i, List<String[] > pathes) 
    {
      String pathI[] = pathes.get(i);
      int lastIndex = pathI.length-1;
      String nameI = pathI[lastIndex];
      StringBuffer sb = new StringBuffer();
      for (int k=0; k<lastIndex; k++)
      {
        sb.append(pathI[k]);
        sb.append(SEPARATOR);
      }
      sb.append(nameI);
      return sb.toString();
    }

  }
  
  /**
   * True when the field for the RESOURCE_EXPORT aspect has non-empty text. ObjectLostException
   * yields false.
   */
  public static boolean getExportRes (ZFacade facade, ZObject object) 
  {
    String aspect = Aspects.RESOURCE_EXPORT;
    String text;
    try
    {
    	ZField textPortField = facade.findFieldWithAspect(aspect, object.getZClass());
    	text = object.getField().getText(textPortField);
    }
    catch (ObjectLostException ex) // programming error, should not occur
    {
      return false;
    }
    if (text.length() != 0)
    {
      return true;
    }
    return false;
  }

  /**
   * Sets the field ExportRes of the given object in the given facade to expRes
   */
  public static void setExportRes (ZFacade facade, ZObject object, boolean expRes) 
  {
    try
    {
      // Writes "export" or an empty string, matching the non-empty test in getExportRes. Failures
      // are swallowed, leaving the flag unchanged.
      facade.setText(object, Aspects.RESOURCE_EXPORT, expRes ? "export" : "");
    }
    catch (ConstraintException ex)
    { // programing error - should not occur.
    }
    catch (ObjectLostException ex)
    { // programing error - should not occur.
    }
  }
}
