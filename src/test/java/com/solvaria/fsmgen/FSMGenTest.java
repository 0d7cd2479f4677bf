/*
 * Checks the command line end to end: FSMGen runs as a child java process in a temporary folder,
 * and its output is compiled with javac, gcc or g++ and, for Java and C, also run. run stores the
 * exit status in m_status for the next assertion; the other helpers read, compile or link files in
 * the same folder.
 */
package com.solvaria.fsmgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the program as its users do: a child java process in a fresh folder, reading examples/door.fsm.
 */
public class FSMGenTest
{
    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    /**
     * Absolute, because the child process runs in the temporary folder rather than the project
     * folder.
     */
    static final String DOOR = new File( "examples/door.fsm" ).getAbsolutePath();

    int m_status;

    String run( String language, String... args ) throws Exception
    {
        // -Duser.language picks the locale of the message bundle, so messages can be checked in
        // more than one language; target/classes must already hold the compiled program.
        List<String> command = new ArrayList<String>( Arrays.asList(
            System.getProperty( "java.home" ) + "/bin/java", "-Duser.language=" + language,
            "-cp", new File( "target/classes" ).getAbsolutePath(), "com.solvaria.fsmgen.FSMGen" ) );
        command.addAll( Arrays.asList( args ) );
        Process p = new ProcessBuilder( command ).directory( m_tmp.getRoot() ).redirectErrorStream( true ).start();
        // All output is read before waitFor, so the child can't block on a full pipe; stderr is
        // merged in, so error messages are part of the returned text.
        String out = new String( p.getInputStream().readAllBytes() );
        m_status = p.waitFor();
        return out;
    }

    String read( String name ) throws Exception
    {
        return new String( Files.readAllBytes( new File( m_tmp.getRoot(), name ).toPath() ) );
    }

    void compile( String compiler, String... files ) throws Exception
    {
        // -Werror turns any warning into a failure, and the compiler's output becomes the
        // assertion message.
        List<String> command = new ArrayList<String>( Arrays.asList( compiler, "-Wall", "-Werror", "-c" ) );
        command.addAll( Arrays.asList( files ) );
        Process p = new ProcessBuilder( command ).directory( m_tmp.getRoot() ).redirectErrorStream( true ).start();
        String out = new String( p.getInputStream().readAllBytes() );
        assertEquals( out, 0, p.waitFor() );
    }

    File javac() throws Exception
    {
        // newFolder fails if classes already exists, so javac can run only once per test.
        File classes = m_tmp.newFolder( "classes" );
        List<String> args = new ArrayList<String>( Arrays.asList( "-d", classes.getPath() ) );
        for( File f : m_tmp.getRoot().listFiles() )
            if( f.getName().endsWith( ".java" ) )
                args.add( f.getPath() );
        assertEquals( 0, ToolProvider.getSystemJavaCompiler().run( null, null, null, args.toArray( new String[0] ) ) );
        return classes;
    }

    @Test
    public void javaOutputCompilesAndBangRowThrowsIntoErrorState() throws Exception
    {
        run( "en", DOOR );
        File classes = javac();

        URLClassLoader loader = new URLClassLoader( new URL[] { classes.toURI().toURL() } );
        // Reflection is needed because these classes exist only after javac; the generated
        // constructor takes one Object.
        Object fsm = loader.loadClass( "door.DoorFSM" ).getConstructor( Object.class ).newInstance( (Object)null );
        try
        {
            fsm.getClass().getMethod( "kick", Object.class ).invoke( fsm, (Object)null );
            fail( "kick in Closed is a '!' row" );
        }
        catch( InvocationTargetException e )
        {
            assertEquals( "door.LogicError", e.getCause().getClass().getName() );
        }
        // The test expects toString to name the current state object, so this checks that the '!'
        // row left the FSM in the Broken state.
        assertTrue( fsm.toString(), fsm.toString().startsWith( "door.DoorBrokenState@" ) );
    }

    @Test
    public void cOutputCompilesWithGcc() throws Exception
    {
        run( "en", "-o", "c", DOOR );
        compile( "gcc", "Door.c", "DoorFSM.c" );
        assertTrue( new File( m_tmp.getRoot(), "DoorFSM.h" ).exists() );
    }

    @Test
    public void cxxOutputCompilesWithGxx() throws Exception
    {
        run( "en", "-o", "c++", DOOR );
        compile( "g++", "Door.cpp", "DoorFSM.cpp" );
        assertTrue( new File( m_tmp.getRoot(), "DoorFSM.h" ).exists() );
    }

    @Test
    public void finalStateAndEventsWithoutARow() throws Exception
    {
        // Done appears only as a next state and has no rows, and Idle has no finish row, so those
        // events must be ignored.
        Files.write( new File( m_tmp.getRoot(), "job.fsm" ).toPath(), ( "basename Job\ninitial Idle\nerror Failed\n"
            + "Idle start Running -\nRunning finish Done -\nRunning fail - !\n" ).getBytes() );
        run( "en", "job.fsm" );
        javac();

        run( "en", "-o", "c", "job.fsm" );
        // The program exits 0 only if every call returns 0; whichever order the first two calls
        // run in, fail comes after finish has moved the machine to Done, so the '!' row is never
        // reached.
        Files.write( new File( m_tmp.getRoot(), "main.c" ).toPath(), ( "#include \"JobFSM.h\"\nint main() {\n"
            + "  struct JobFSM *f = JobFSMCreate();\n  int ret = JobFSMfinish( f, 0 ) + JobFSMstart( f, 0 );\n"
            + "  return ret + JobFSMfinish( f, 0 ) + JobFSMfail( f, 0 );\n}\n" ).getBytes() );
        compile( "gcc", "main.c", "Job.c", "JobFSM.c" );
        Process p = new ProcessBuilder( "gcc", "-o", "job", "main.o", "Job.o", "JobFSM.o" ).directory( m_tmp.getRoot() ).start();
        assertEquals( 0, p.waitFor() );
        assertEquals( 0, new ProcessBuilder( "./job" ).directory( m_tmp.getRoot() ).start().waitFor() );
    }

    @Test
    public void optionsWinOverTheFileValues() throws Exception
    {
        // Gate.java is expected and Door.java is not, so -n replaces the base name and -p replaces
        // the package from the file.
        run( "en", "-p", "gates", "-n", "Gate", DOOR );
        assertTrue( read( "Gate.java" ).contains( "package gates;" ) );
        assertFalse( new File( m_tmp.getRoot(), "Door.java" ).exists() );
    }

    @Test
    public void secondRunKeepsTheContextFile() throws Exception
    {
        run( "en", DOOR );
        // The context file is edited between runs; the second run must leave it alone and mention
        // the DoorNew.java it wrote instead.
        Files.write( new File( m_tmp.getRoot(), "Door.java" ).toPath(), "// edited".getBytes() );
        String out = run( "en", DOOR );
        assertTrue( out, out.contains( "DoorNew.java" ) );
        assertEquals( "// edited", read( "Door.java" ) );
        assertTrue( read( "DoorNew.java" ).contains( "abstract class DoorNew" ) );
    }

    @Test
    public void messagesAndExitStatus() throws Exception
    {
        assertEquals( "1.1\n", run( "en", "-V" ) );
        assertEquals( 0, m_status );
        assertEquals( "Example FSM Generator - version 1.1\n", run( "en", "-i" ) );
        assertTrue( run( "en", "-?" ).contains( "-o {java|c|c++}" ) );
        assertEquals( 0, m_status );

        // An invalid option prints its message and the usage text, then exits 1; with the it
        // locale the same message comes in Italian.
        String out = run( "en", "-x", DOOR );
        assertTrue( out, out.startsWith( "-x is not a valid option\n" ) && out.contains( "USAGE" ) );
        assertEquals( 1, m_status );
        assertTrue( run( "en", "-o", "pascal", DOOR ).startsWith( "pascal is not a supported language" ) );
        assertEquals( 1, m_status );
        assertTrue( run( "it", "-x", DOOR ).startsWith( "-x non e' un'opzione valida" ) );
        assertEquals( 1, m_status );
        // Without a file argument, usage is printed and the exit status is 1.
        assertTrue( run( "en" ).contains( "USAGE" ) );
        assertEquals( 1, m_status );
    }
}
