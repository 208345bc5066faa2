/*
 * Collects constructor matches reported by a JDT search into parallel lists that callers read back
 * through the getters once the search is done. Each acceptConstructor call adds one entry to the
 * simple-name, package, signature, path and full-name lists, so those five stay index-aligned.
 * Parameter names are converted to String arrays and added only when the engine supplies them.
 */
package ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.contentassist.search;

import java.util.ArrayList;

import org.eclipse.jdt.internal.compiler.env.AccessRestriction;
import org.eclipse.jdt.internal.core.search.IRestrictedAccessConstructorRequestor;

public class ConstructorRequestor implements IRestrictedAccessConstructorRequestor
{

  private ArrayList<char[]> simpleTypeNameList;
  private ArrayList<char[]> packageNameList;
  private ArrayList<char[]> signatureList;
  private ArrayList<String> pathList;

  private ArrayList<String> fullnameList;
  private ArrayList<String[]> parameterNameList;

  public ConstructorRequestor()
  {
    simpleTypeNameList = new ArrayList<char[]>();
    packageNameList = new ArrayList<char[]>();
    signatureList = new ArrayList<char[]>();
    pathList = new ArrayList<String>();
    fullnameList = new ArrayList<String>();
    parameterNameList = new ArrayList<String[]>();
  }

  @Override
  public void acceptConstructor(int modifiers,
          char[] simpleTypeName,
          int parameterCount,
          char[] signature,
          char[][] parameterTypes,
          char[][] parameterNames,
          int typeModifiers,
          char[] packageName,
          int extraFlags,
          String path,
          AccessRestriction access)
  {
    // A null parameterNames array adds nothing to parameterNameList, while the other five lists
    // still grow by one.
    if(parameterNames != null)
    {
      String[] parameter = new String[parameterNames.length];
      for(int i = 0; i < parameterNames.length; i++)
      {
        parameter[i] = new String(parameterNames[i]);
      }
      parameterNameList.add(parameter);
    }
    simpleTypeNameList.add(simpleTypeName);
    packageNameList.add(packageName);
    signatureList.add(signature);
    pathList.add(path);
    // Joins package and simple name with a dot, e.g. package java.util and type ArrayList give
    // java.util.ArrayList.
    fullnameList.add(new String(packageName) + "." + new String(simpleTypeName));
  }

  /**
   * Returns the live list, so further searches on the same requestor keep appending to a list a
   * caller already holds.
   */
  public ArrayList<char[]> getSimpleTypeNameList()
  {
    return simpleTypeNameList;
  }

  public ArrayList<char[]> getPackageNameList()
  {
    return packageNameList;
  }

  public ArrayList<char[]> getSignatureList()
  {
    return signatureList;
  }

  public ArrayList<String> getPathList()
  {
    return pathList;
  }

  public ArrayList<String> getFullnameList()
  {
    return fullnameList;
  }

  public ArrayList<String[]> getParameterNameList()
  {
    return parameterNameList;
  }

}
