/*
 * Reports the fixed version string of this generator.
 */
package com.solvaria.fsmgen;

public final class Version
{
    private static final String m_version = "1.1";

    public static String getVersion()
    {
        return m_version;
    }
}
