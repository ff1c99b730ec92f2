package com.sun.jme.toolkit.bootstrap;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class to expand (i.e. replace) occurrences of ${ } brace-enclosed
 * strings with a property from a given Properties object.
 */
public class PropertyExpansionHelper
{
  /**
   * Group 1 is the text before a '$'. Group 2 is a whole ${name} and group 3 the name, which
   * cannot contain '$' or '}'.
   */
  static final Pattern    PATTERN       = Pattern.compile("([^\\$]*)(\\$\\{([^$\\}]*)\\})?");

  /**
   * Given a String that contains the characters ${propname}, replace each
   * occurrence of ${propname} with the value of the property of that
   * <i>name</i> in the given properties. References to unknown properties
   * are kept as they are.
   *
   * @param location String that contains ${propname}'s
   * @param props    properties used to replace the "variables" in location
   * @return a String with ${propname}'s appropriately replaced
   */
  static String expandProperties(CharSequence location, Properties props)
  {
    StringBuilder result;
    Matcher       matcher;
    int           position;
    String        found;

    result    = new StringBuilder();
    matcher   = PATTERN.matcher(location);
    position = 0;

    while (matcher.find(position)) {
      result.append(matcher.group(1));
      found = matcher.group(3);
      if (found != null) {
        found = props.getProperty(found);
        // Unknown names are kept as is, so "${x}" stays "${x}".
        result.append((found != null) ? found : matcher.group(2));
      }
      if(matcher.hitEnd()) {
        // A trailing '$' or unterminated reference that the match stopped before is kept as is
        result.append(location, matcher.end(), location.length());
        break;
      }
      // An empty match means a '$' that starts no reference. With "a$b", the '$' is copied here
      // and position moves past it.
      if (matcher.end() == position) {
        // A '$' that does not start a ${...} reference is copied as it is
        result.append(location.charAt(position));
        position++;
      } else {
        position = matcher.end();
      }
    }

    return result.toString();
  }
}
