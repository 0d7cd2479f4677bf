/*
 * Holds one transition row: in the current state, the event runs the action, then moves to the
 * next state.
 */
package com.solvaria.fsmgen;

public class SMTEntry
{
    String m_actualState = null;
    String m_event = null;
    String m_nextState = null;
    String m_action = null;

    SMTEntry( String actualState, String event, String nextState, String action )
    {
        m_actualState = actualState;
        m_event = event;
        m_nextState = nextState;
        m_action = action;
    }
}
