package com.solvaria.fsmgen;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

public class JavaGenerator implements Generator
{
    String m_basename = null;
    String m_copy = null;
    String m_genPack = null;
    String m_eparamType = null;
    String m_initialState = null;
    String m_errorState = null;
    Vector m_entries = null;
    Vector m_states = null;
    Vector m_events = null;
    Vector m_contextMethods = null;
    boolean m_verbose = false;

    public JavaGenerator( String basename,
                          String genPack,
                          String eparamType,
                          String copy,
                          String initialState,
                          String errorState,
                          Vector entries,
                          boolean verbose )
    {
        m_basename = basename;
        m_genPack = genPack;
        m_eparamType = eparamType;

        if( copy == null )
            m_copy = copy;
        else
            m_copy = copy.trim();

        m_initialState = initialState;
        m_errorState = errorState;
        m_verbose = verbose;

        initFromTransitions( entries );
    }

    private void initFromTransitions( Vector entries )
    {
        m_entries = entries;
        m_states = new Vector( 10, 10 );
        m_events = new Vector( 10, 10 );
        m_contextMethods = new Vector( 10, 10 );

        Iterator i = entries.iterator();

        while( i.hasNext() )
        {
            SMTEntry e = (SMTEntry)i.next();
            if( !m_states.contains( e.m_actualState ) )
                m_states.add( e.m_actualState );
            if( !"-".equals( e.m_nextState ) && !m_states.contains( e.m_nextState ) )
                m_states.add( e.m_nextState );
            if( !m_events.contains( e.m_event ) )
                m_events.add( e.m_event );

            if( !m_contextMethods.contains( e.m_action ) )
                m_contextMethods.add( e.m_action );
        }

        if( m_initialState != null && !m_states.contains( m_initialState ) )
            m_states.add( m_initialState );
        if( m_errorState != null && !m_states.contains( m_errorState ) )
            m_states.add( m_errorState );
    }

    public void generate() throws IOException
    {
        if( m_verbose == true )
        {
            ResourceBundle rc = ResourceBundle.getBundle( "com.solvaria.fsmgen.lang.GlobalRes" );
            System.out.println( rc.getString( "GEN_JAVA_SRC" ) );
        }

        generateExceptionClass();
        generateContext();
        generateFSM();
        generateState();
        generateConcreteStates();
    }

    private void generateExceptionClass() throws IOException
    {
        try
        {
            String exceptionName = "LogicError";
            String fileName = exceptionName + ".java";

            PrintWriter out = new PrintWriter( new BufferedWriter( new FileWriter( fileName ) ) );

            if( m_verbose == true )
            {
                ResourceBundle rc = ResourceBundle.getBundle( "com.solvaria.fsmgen.lang.GlobalRes" );
                System.out.println( rc.getString( "GENERATING" ) + " " + fileName );
            }

            writeHeader( out, false );
            out.println();
            out.println();
            out.println( "package " + m_genPack + ";" );
            out.println();
            out.println();
            out.println( "public class " + exceptionName + " extends Exception {" );
            out.println( "    public " + exceptionName + "() {" );
            out.println( "        super();" );
            out.println( "    }" );
            out.println();
            out.println();
            out.println( "    public " + exceptionName + "( String message ) {" );
            out.println( "        super( message );" );
            out.println( "    }" );
            out.println( "}" );

            out.close();
        }
        catch( IOException e )
        {
            e.printStackTrace();
            throw e;
        }
    }

    private void generateContext() throws IOException
    {
        try
        {
            String className = m_basename;
            String fileName = className + ".java";

            File f = new File( fileName );

            if( f.exists() )
            {
                ResourceBundle rc = ResourceBundle.getBundle( "com.solvaria.fsmgen.lang.GlobalRes" );
                System.out.print( "File '" + fileName + "' " + rc.getString( "ALREADY_EXISTS" ) + ": " );

                className = className + "New";
                fileName = className + ".java";

                System.out.println( fileName );
            }

            PrintWriter out = new PrintWriter( new BufferedWriter( new FileWriter( fileName ) ) );

            if( m_verbose == true )
            {
                ResourceBundle rc = ResourceBundle.getBundle( "com.solvaria.fsmgen.lang.GlobalRes" );
                System.out.println( rc.getString( "GENERATING" ) + " " + fileName );
            }

            writeHeader( out, true );
            out.println();
            out.println();
            out.println( "package " + m_genPack + ";" );
            out.println();
            out.println();
            out.println( "abstract class " + className );
            out.println( "{" );

            Iterator i = m_events.iterator();

            while( i.hasNext() )
            {
                String event = (String)i.next();
                out.println( "    public abstract void " + event + "( " + m_eparamType + " o ) throws LogicError;" );
            }

            out.println();
            out.println();
            out.println( "    protected " + className + "() {}" );
            out.println();
            out.println();
            out.println( "    protected " + className + "( Object o ) {}" );

            i = m_contextMethods.iterator();

            while( i.hasNext() )
            {
                String action = (String)i.next();

                if( "-".equals( action ) )
                    continue;

                if( "!".equals( action ) )
                    continue;

                out.println();
                out.println();
                out.println( "    boolean " + action + "( " + m_eparamType + " o ) throws LogicError {" );
                out.println( "        // add your code hereafter..." );
                out.println( "        return true;" );
                out.println( "    }" );
            }

            out.println( "}" );

            out.close();
        }
        catch( IOException e )
        {
            e.printStackTrace();
            throw e;
        }
    }

    private void generateFSM() throws IOException
    {
        try
        {
            String className = m_basename + "FSM";
            String stateClass =  m_basename + "State";
            String fileName = className + ".java";

            PrintWriter out = new PrintWriter( new BufferedWriter( new FileWriter( fileName ) ) );

            if( m_verbose == true )
            {
                ResourceBundle rc = ResourceBundle.getBundle( "com.solvaria.fsmgen.lang.GlobalRes" );
                System.out.println( rc.getString( "GENERATING" ) + " " + fileName );
            }

            writeHeader( out, false );
            out.println();
            out.println();
            out.println( "package " + m_genPack + ";" );
            out.println();
            out.println();
            out.println( "public class " + className + " extends " + m_basename );
            out.println( "{" );
            out.println( "    private " + stateClass + " m_state = null;" );
            out.println();
            out.println();
            out.println( "    private " + className + "() {}" );
            out.println();
            out.println();
            out.println( "    public " + className + "( Object o ) {" );
            out.println( "        super( o );" );
            out.println( "        m_state = " + m_basename + m_initialState + "State.instance();" );
            out.println( "    }" );
            out.println();
            out.println();
            out.println( "    public String toString() {" );
            out.println( "        return m_state.toString();" );
            out.println( "    }" );

            Iterator i = m_events.iterator();

            while( i.hasNext() )
            {
                String event = (String)i.next();

                out.println();
                out.println();
                out.println( "    public void " + event + "( " + m_eparamType + " o ) throws LogicError {" );
                out.println( "        m_state." + event + "( this, o );" );
                out.println( "    }" );
            }

            out.println();
            out.println();
            out.println( "    void changeState( " + stateClass +" newState ) {" );
            out.println( "        m_state = newState;" );
            out.println( "    }" );

            out.println( "}" );

            out.close();
        }
        catch( IOException e )
        {
            e.printStackTrace();
            throw e;
        }
    }

    private void generateState() throws IOException
    {
        try
        {
            String className = m_basename + "State";
            String fsmClass  = m_basename + "FSM";
            String fileName = className + ".java";

            PrintWriter out = new PrintWriter( new BufferedWriter( new FileWriter( fileName ) ) );

            if( m_verbose == true )
            {
                ResourceBundle rc = ResourceBundle.getBundle( "com.solvaria.fsmgen.lang.GlobalRes" );
                System.out.println( rc.getString( "GENERATING" ) + " " + fileName );
            }

            writeHeader( out, false );
            out.println();
            out.println();
            out.println( "package " + m_genPack + ";" );
            out.println();
            out.println();
            out.println( "class " + className );
            out.println( "{" );
            out.println( "    " + className + "() {}" );
            out.println();
            out.println();

            Iterator i = m_events.iterator();

            while( i.hasNext() )
            {
                String event = (String)i.next();

                out.println( "    void " + event + "( " + fsmClass + " ctx, " + m_eparamType + " o ) throws LogicError {}" );
            }

            out.println( "}" );

            out.close();
        }
        catch( IOException e )
        {
            e.printStackTrace();
            throw e;
        }
    }

    private void generateConcreteStates() throws IOException
    {
        String stateClassDef = m_basename + "State";
        String fsmClassDef = m_basename + "FSM";

        try
        {
            Object actualState = null;
            String concreteStateClass = null;
            String fileName = null;

            Iterator i = m_states.iterator();

            while( i.hasNext() )
            {
                actualState = i.next();
                concreteStateClass = m_basename + actualState + "State";
                fileName = concreteStateClass + ".java";

                PrintWriter out = new PrintWriter( new BufferedWriter( new FileWriter( fileName ) ) );

                if( m_verbose == true )
                {
                    ResourceBundle rc = ResourceBundle.getBundle( "com.solvaria.fsmgen.lang.GlobalRes" );
                    System.out.println( rc.getString( "GENERATING" ) + " " + fileName );
                }

                writeHeader( out, false );
                out.println();
                out.println();
                out.println( "package " + m_genPack + ";" );
                out.println();
                out.println();
                out.println( "class " + concreteStateClass + " extends " + stateClassDef );
                out.println( "{" );
                out.println( "    private static " + concreteStateClass + " m_instance = null;" );
                out.println();
                out.println();
                out.println( "    private " + concreteStateClass + "() {}" );
                out.println();
                out.println();
                out.println( "    static " + concreteStateClass + " instance() {" );
                out.println( "        if ( m_instance == null )" );
                out.println( "            m_instance = new " + concreteStateClass + "();" );
                out.println( "        return m_instance;" );
                out.println( "    }" );

                Iterator j = m_entries.iterator();
                SMTEntry entry;

                while( j.hasNext() )
                {
                    entry = (SMTEntry)j.next();

                    if( actualState.equals( entry.m_actualState ) == false )
                        continue;

                    String nextState = m_basename + entry.m_nextState + "State";
                    String errorState = m_basename + m_errorState + "State";

                    out.println();
                    out.println();
                    out.println( "    void " + entry.m_event + "( " + fsmClassDef + " ctx,  " + m_eparamType + " o ) throws LogicError {" );

                    if( "-".equals(entry.m_action) )
                    {
                        if( "-".equals( entry.m_nextState ) == false )
                        {
                            out.println( "        ctx.changeState( " + nextState + ".instance() );" );
                        }
                        out.println( "    }" );
                        continue;
                    }

                    if( "!".equals(entry.m_action) )
                    {
                        out.println( "        ctx.changeState( " + errorState + ".instance() );" );
                        out.println( "        throw new LogicError();" );
                        out.println( "    }" );
                        continue;
                    }

                    out.println( "        try {" );
                    out.println( "            ctx." + entry.m_action + "( o );" );
                    out.println( "        }" );
                    out.println( "        catch( LogicError e ) {" );
                    out.println( "            ctx.changeState( " + errorState + ".instance() );" );
                    out.println( "            throw e;" );
                    out.println( "        }" );
                    if( "-".equals( entry.m_nextState ) == false )
                    {
                        out.println( "        ctx.changeState( " + nextState + ".instance() );" );
                    }
                    out.println( "    }" );
                }

                out.println( "}" );

                out.close();
            }
        }
        catch( IOException e )
        {
            e.printStackTrace();
            throw e;
        }
    }

    private void writeHeader( PrintWriter out, boolean local )
    {
        if( m_copy != null )
            out.println( m_copy );

        out.println( "/*" );
        if( local == false )
            out.println( " * this file was generated by NunniFSMGen - do not edit!" );
        else
            out.println( " * this file was generated by NunniFSMGen" );
        out.println( " */" );
    }

}
