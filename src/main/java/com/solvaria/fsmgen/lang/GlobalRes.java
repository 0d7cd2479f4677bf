/*
 * Supplies the default-locale message table for the generator's console text as a
 * ListResourceBundle. The public key constants name each entry, and getContents hands the key/text
 * rows to the bundle machinery, which builds its lookup from them. Locale variants such as
 * GlobalRes_it reuse these constants as keys and fall back to this table for any key they lack.
 */
package com.solvaria.fsmgen.lang;

import java.util.ListResourceBundle;

public final class GlobalRes extends ListResourceBundle  {
  /**
   * These constants are the lookup keys; each needs a row in this table, or getString throws
   * MissingResourceException for a locale whose table lacks it too.
   */
  public static final String IS_NOT_VALID_OPTION   = "IS_NOT_VALID_OPTION";
  public static final String IS_NOT_YET_SUPPORTED  = "IS_NOT_YET_SUPPORTED";
  public static final String IS_NOT_VALID_LANGUAGE = "IS_NOT_VALID_LANGUAGE";
  public static final String GENERATING            = "GENERATING";
  public static final String GEN_JAVA_SRC          = "GEN_JAVA_SRC";
  public static final String GEN_CXX_SRC           = "GEN_CXX_SRC";
  public static final String GEN_C_SRC             = "GEN_C_SRC";
  public static final String ALREADY_EXISTS          = "ALREADY_EXISTS";
  public static final String VERSION = "VERSION";
  public static final String USAGE = "USAGE";

  /**
   * Lines are joined with "\n" and the last line has no newline of its own. Because it is built
   * only from literals, it is a compile-time constant.
   */
  private static final String m_usage = 
    "************************************ USAGE ************************************" + "\n" +
    "java -jar ExampleFSMGen.jar [options] configurationFile" + "\n" +
    "  options:" + "\n" +
    "    -?              : show usage" + "\n" +
    "    -V              : show version" + "\n" +
    "    -i              : show program info" + "\n" +
    "    -v              : verbose" + "\n" +
    "    -o {java|c|c++} : language generated (default: java)" + "\n" +
    "    -p              : package (default: read from file else 'generated')" + "\n" +
    "    -n              : basename (default: read from file else 'Context')" + "\n" +
    "  configurationFile : file containing the FSM transition table";


  /**
   * ListResourceBundle calls this to load the rows on the first lookup, turning each {key, text}
   * pair into a map entry.
   */
  protected Object[][] getContents() {
    return contents;
  }


  /**
   * Each row is {key, text}; of two rows with the same key, the later one wins.
   */
  private static final Object[][] contents = {
    { IS_NOT_VALID_OPTION,     "is not a valid option" },
    { IS_NOT_YET_SUPPORTED,    "is not yet supported"  },
    { IS_NOT_VALID_LANGUAGE,   "is not a supported language" },
    { GENERATING,              "generating" },
    { GEN_JAVA_SRC,            "generating java source!" },
    { GEN_CXX_SRC,             "generating C++ source!"  },
    { GEN_C_SRC,               "generating C source!"    },
    { ALREADY_EXISTS,          "already exists.. alternate name for new file" },
    { VERSION, "Example FSM Generator - version" },
    { USAGE, m_usage },
 };

}
