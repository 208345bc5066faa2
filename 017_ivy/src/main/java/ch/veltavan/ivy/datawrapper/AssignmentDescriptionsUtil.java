package ch.veltavan.ivy.datawrapper;

import ch.veltavan.util.StringUtil;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class AssignmentDescriptionsUtil {

  /**
   * Reads the text written by toString: it reverses the dollar doubling, then splits at ";"
   * followed by a line break. Blank input gives an empty array.
   */
  public static AssignmentDescription[] parse(String action) {

    if ( StringUtils.isBlank(action))
    {
      return new AssignmentDescription[0];
    }
    action = StringUtil.undoubleChar(action, '$');
    // "\r\n" is accepted too. An input without a final line break keeps the ";" on its last
    // expression.
    String[] lines = action.split(";\r?\n"); //$NON-NLS-1$
  
    ArrayList<AssignmentDescription> list = new ArrayList<AssignmentDescription>(lines.length);
    
    for (String line : lines) {
      // Splits at the first '=', so "out.ok=a==b" gives path "out.ok" and expression "a==b".
      int equalsIndex = line.indexOf('=');
  
      // Lines without '=' are dropped. The assert fires only with assertions enabled.
      if (equalsIndex < 0) {
        assert false: "Illegal line format"; //$NON-NLS-1$
      }
      else {
        String path = line.substring(0, equalsIndex)
                                  .trim();
  
        String expr = line.substring(equalsIndex+1)
                                  .trim();
        
        
        list.add(new AssignmentDescription(path, expr));
      }
      
    }
    
    AssignmentDescription[] result = new AssignmentDescription[list.size()];
    list.toArray(result);
    
    return result;
  }
  /**
   * Build a mapping table string. Each line describes a mapping
   * path=expression;
   * @param actionTable
   * @return  String representation
   */
  public static String toString(AssignmentDescription[] actionTable) {
    StringBuffer sb = new StringBuffer();
    for( int i=0; i<actionTable.length; i++) {
      
      String path = actionTable[i].getPath().trim();
      
      String expression = StringUtil.doubleChar(actionTable[i].getExpression().trim(), '$');
      
      sb.append(path);
      sb.append('=');
      
      // A space goes into every ";\n" or ";\r\n" inside an expression, so parse does not split the
      // expression there.
      expression = expression.replaceAll(";(\r?\n)", "; $1"); //$NON-NLS-1$ $NON-NLS-2$      
      
      sb.append(expression);
      sb.append(";\n"); //$NON-NLS-1$
    }
    
    return sb.toString();
    
  }

}
