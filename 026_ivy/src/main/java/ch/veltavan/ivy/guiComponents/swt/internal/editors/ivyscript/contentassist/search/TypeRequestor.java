/*
 * Gathers the types reported by a JDT search into three lists of simple name, package name and
 * resource path, with one entry per acceptType call. Modifiers, enclosing type names and the
 * access restriction are ignored.
 */
package ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.contentassist.search;

import java.util.ArrayList;

import org.eclipse.jdt.internal.compiler.env.AccessRestriction;
import org.eclipse.jdt.internal.core.search.IRestrictedAccessTypeRequestor;

public class TypeRequestor implements IRestrictedAccessTypeRequestor
{

  private ArrayList<char[]> fSimpleTypeNameList;
  private ArrayList<char[]> fPackageNameList;
  private ArrayList<String> fPathList;

  public TypeRequestor()
  {
    fSimpleTypeNameList = new ArrayList<char[]>();
    fPackageNameList = new ArrayList<char[]>();
    fPathList = new ArrayList<String>();
  }

  @Override
  public void acceptType(int modifiers,
          char[] packageName,
          char[] simpleTypeName,
          char[][] enclosingTypeNames,
          String path,
          AccessRestriction access)
  {
    // All three adds run on every call, so index i in each getter's list describes the same type.
    fSimpleTypeNameList.add(simpleTypeName);
    fPackageNameList.add(packageName);
    fPathList.add(path);
  }

  public ArrayList<char[]> getPackageNameList()
  {
    return fPackageNameList;
  }

  public ArrayList<char[]> getSimpleTypeNameList()
  {
    return fSimpleTypeNameList;
  }

  public ArrayList<String> getPathList()
  {
    return fPathList;
  }

}
