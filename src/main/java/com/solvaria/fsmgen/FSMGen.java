/*
 * Turns a plain-text table of transitions into source code: main reads the options, an FSMGen
 * instance reads the file through read, and the chosen Generator writes the files. Values from the
 * file fill the fields below, command-line options override them, and fixed defaults cover
 * whatever is still missing.
 */
package com.solvaria.fsmgen;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * The command line: reads the options and the configuration file, then runs the generator.
 */
public class FSMGen
{
    /**
     * Each field stays null when the file lacks its keyword, and main treats null as unset.
     */
    String m_genPack = null;
    String m_basename = null;
    String m_eparamType = null;
    String m_copy = null;
    String m_initialState = null;
    String m_errorState = null;
    /**
     * Rows in file order, handed unchanged to the generator.
     */
    Vector m_entries = new Vector( 10, 10 );

    public static void main( String[] args ) throws IOException
    {
        ResourceBundle rc = ResourceBundle.getBundle( "com.solvaria.fsmgen.lang.GlobalRes" );
        boolean verbose = false;
        String language = "java";
        String genPack = null;
        String basename = null;
        String fileName = null;

        // Options are handled in order, so -?, -V or -i end the run with status 0 without looking
        // at later arguments, and a bad option stops the run through usage. The last plain
        // argument is taken as the file to read.
        for( int i = 0; i < args.length; i++ )
        {
            String arg = args[i];

            if( "-?".equals( arg ) )
            {
                System.out.println( rc.getString( "USAGE" ) );
                return;
            }
            else if( "-V".equals( arg ) )
            {
                System.out.println( Version.getVersion() );
                return;
            }
            else if( "-i".equals( arg ) )
            {
                System.out.println( rc.getString( "VERSION" ) + " " + Version.getVersion() );
                return;
            }
            else if( "-v".equals( arg ) )
                verbose = true;
            else if( "-o".equals( arg ) && i + 1 < args.length )
                language = args[++i];
            else if( "-p".equals( arg ) && i + 1 < args.length )
                genPack = args[++i];
            else if( "-n".equals( arg ) && i + 1 < args.length )
                basename = args[++i];
            else if( arg.startsWith( "-" ) )
            {
                System.out.println( arg + " " + rc.getString( "IS_NOT_VALID_OPTION" ) );
                usage( rc );
            }
            else
                fileName = arg;
        }

        // The language is checked only after all arguments are read, against exact lower-case
        // names.
        if( !"java".equals( language ) && !"c".equals( language ) && !"c++".equals( language ) )
        {
            System.out.println( language + " " + rc.getString( "IS_NOT_VALID_LANGUAGE" ) );
            System.exit( 1 );
        }

        if( fileName == null )
            usage( rc );

        FSMGen config = new FSMGen();
        config.read( fileName );

        if( genPack == null )
            genPack = config.m_genPack == null ? "generated" : config.m_genPack;
        if( basename == null )
            basename = config.m_basename == null ? "Context" : config.m_basename;

        String eparamType = config.m_eparamType;
        if( eparamType == null )
            eparamType = "java".equals( language ) ? "Object" : "void *";

        Generator generator;
        if( "java".equals( language ) )
            generator = new JavaGenerator( basename, genPack, eparamType, config.m_copy,
                                           config.m_initialState, config.m_errorState, config.m_entries, verbose );
        else if( "c++".equals( language ) )
            generator = new CXXGenerator( basename, eparamType, config.m_copy,
                                          config.m_initialState, config.m_errorState, config.m_entries, verbose );
        else
            generator = new CGenerator( basename, eparamType, config.m_copy,
                                        config.m_initialState, config.m_errorState, config.m_entries, verbose );

        generator.generate();
    }

    private static void usage( ResourceBundle rc )
    {
        System.out.println( rc.getString( "USAGE" ) );
        System.exit( 1 );
    }

    /**
     * Reads the settings and the transition rows; blank lines and lines starting with '#' are skipped.
     */
    void read( String fileName ) throws IOException
    {
        BufferedReader in = new BufferedReader( new FileReader( fileName ) );
        String line;

        while( ( line = in.readLine() ) != null )
        {
            line = line.trim();
            if( line.length() == 0 || line.startsWith( "#" ) )
                continue;

            // The limit of 2 keeps spaces inside a value: eparam const char * gives the value
            // const char *.
            String[] words = line.split( "\\s+", 2 );
            String rest = words.length > 1 ? words[1].trim() : "";

            if( "package".equals( words[0] ) )
                m_genPack = rest;
            else if( "basename".equals( words[0] ) )
                m_basename = rest;
            else if( "eparam".equals( words[0] ) )
                m_eparamType = rest;
            else if( "initial".equals( words[0] ) )
                m_initialState = rest;
            else if( "error".equals( words[0] ) )
                m_errorState = rest;
            else if( "copy".equals( words[0] ) )
                m_copy = m_copy == null ? rest : m_copy + "\n" + rest;
            else
            {
                // Any other line is a row of whitespace-separated words; the first four are used
                // and extra words are ignored, while a line with fewer than four words throws
                // ArrayIndexOutOfBoundsException.
                String[] row = line.split( "\\s+" );
                m_entries.add( new SMTEntry( row[0], row[1], row[2], row[3] ) );
            }
        }

        in.close();
    }
}
