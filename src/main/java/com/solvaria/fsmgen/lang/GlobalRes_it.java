/*
 * Holds the Italian translations of the generator's messages, which ResourceBundle.getBundle picks
 * for Italian locales through the _it suffix on the base bundle's name. It has a row for every key
 * GlobalRes defines, so no lookup falls back to the English text.
 */
package com.solvaria.fsmgen.lang;

import java.util.ListResourceBundle;

public final class GlobalRes_it extends ListResourceBundle  {
  /**
   * Mirrors the English usage text line by line with the same option letters; only the
   * descriptions are translated.
   */
  private static final String m_usage = 
    "*********************************** UTILIZZO **********************************" + "\n" +
    "java -jar ExampleFSMGen.jar [opzioni] fileDiConfigurazione" + "\n" +
    "  opzioni:" + "\n" +
    "    -?              : visualizza utilizzo" + "\n" +
    "    -V              : visualizza versione" + "\n" +
    "    -i              : visualizza informazioni sul programma" + "\n" +
    "    -v              : piu' dettagli" + "\n" +
    "    -o {java|c|c++} : linguaggio generato (default: java)" + "\n" +
    "    -p              : package (default: letto dal file altrimenti 'generated')" + "\n" +
    "    -n              : basename (default: letto dal file altrimenti 'Context')" + "\n" +
    "  fileDiConfigurazione: file contente la tavola delle transizioni FSM";

  protected Object[][] getContents() {
    return contents;
  }

  /**
   * Keys come from GlobalRes's constants, so each row overrides exactly the matching entry of the
   * parent bundle.
   */
  private static final Object[][] contents = {
    { GlobalRes.IS_NOT_VALID_OPTION,   "non e' un'opzione valida" },
    { GlobalRes.IS_NOT_YET_SUPPORTED,  "non e' stato ancora implementato"  },
    { GlobalRes.IS_NOT_VALID_LANGUAGE, "non e' un linguaggio supportato" },
    { GlobalRes.GENERATING,            "generazione" },
    { GlobalRes.GEN_JAVA_SRC,          "generazione codice java!" },
    { GlobalRes.GEN_CXX_SRC,           "generazione codice C++!"  },
    { GlobalRes.GEN_C_SRC,             "generazione codice C!"    },
    { GlobalRes.ALREADY_EXISTS,        "esiste gia'.. nome alternativo per il nuovo file" },
    { GlobalRes.VERSION, "Example FSM Generator - versione" },
    { GlobalRes.USAGE, m_usage },
 };

}
