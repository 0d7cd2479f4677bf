package com.solvaria.fsmgen;

import java.io.IOException;

/**
 * A code generator: writes the sources of the FSM in the current folder.
 */
public interface Generator
{
    /**
     * Called once by FSMGen.main; an IOException ends the run.
     */
    void generate() throws IOException;
}
