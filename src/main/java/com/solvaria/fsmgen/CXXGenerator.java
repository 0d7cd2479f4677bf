/*
 * Writes the C++ form of the state machine into four files in the working folder: a context class
 * the user fills in, and an FSM that must not be edited. generate runs generateContext before
 * generateFSM; both read the tables built by CGenerator and open each file through open, which
 * writes the common header first. The FSM class derives from the class named by the base name and
 * forwards each event to the current state object; each state is a singleton that switches the
 * FSM's state pointer.
 */
package com.solvaria.fsmgen;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * 
 * The C++ code generator: the table analysis and the header come from CGenerator
 * 
 */
public class CXXGenerator extends CGenerator {

	public CXXGenerator(String basename, String eparamType, String copy, String initState, String errorState,
			Vector smt, boolean verbose) {
		super(basename, eparamType, copy, initState, errorState, smt, verbose);
	}
	
	/**
	 * generate the source code
	 * @throws IOException
	 */
	public void generate() throws IOException {
		if ( m_verbose )
			System.out.println( ResourceBundle.getBundle("com.solvaria.fsmgen.lang.GlobalRes").getString("GEN_CXX_SRC") );
		
		generateContext();
		generateFSM();
	}
	
	/**
	 * open a generated file, announcing it when verbose
	 * @param filename the file to write
	 * @param local true for files meant to be edited, false for files that must not be edited
	 */
	private PrintWriter open( String filename, boolean local ) throws IOException {
		// FileWriter truncates an existing file, so the FSM files are rewritten on every run; only
		// the context files are guarded, by the renaming in generateContext.
		PrintWriter writer = new PrintWriter( new BufferedWriter( new FileWriter( filename )));
		if (m_verbose)
			System.out.println(ResourceBundle.getBundle("com.solvaria.fsmgen.lang.GlobalRes").getString("GENERATING")+
				" "+filename);
		
		writeHeader( writer, local );
		writer.println();
		writer.println();
		return writer;
	}
	
	/**
	 * generate the context header and source files
	 * @throws IOException
	 */
	private void generateContext() throws IOException {
		String contextName = m_basename;
		String filename = contextName+".h";
		
		// Only the .h file is checked: if Door.h exists, DoorNew.h and DoorNew.cpp are written
		// instead, and those New files are themselves overwritten on a later run.
		if ( new File(filename).exists() ) {
			System.out.print("File '"+filename+"' "+
					ResourceBundle.getBundle("com.solvaria.fsmgen.lang.GlobalRes").getString("ALREADY_EXISTS")+
					": ");
			contextName += "New";
			filename = contextName+".h";
			System.out.println(filename+" and "+contextName+".cpp");
		}
		
		PrintWriter writer = open( filename, true );
		writer.println("#ifndef "+contextName+"_H");
		writer.println("#define "+contextName+"_H");
		writer.println();
		writer.println("#include <stdexcept>");
		writer.println();
		// Every event becomes a pure virtual method, so the FSM subclass must implement each one;
		// the protected constructor lets only subclasses build the class.
		writer.println("class "+contextName+" {");
		writer.println("public:");
		writer.println("    virtual ~"+contextName+"() {}");
		writer.println();
		
		Iterator it = m_events.iterator();
		while ( it.hasNext() )
			writer.println("    virtual void "+(String)it.next()+"( "+m_eparamType+" o ) = 0;");
		
		writer.println();
		it = m_contextMethods.iterator();
		while ( it.hasNext() ) {
			String methodName = (String)it.next();
			// In the action column, "-" means no action and "!" marks an error row; neither names
			// a real method, so both are skipped here and in the .cpp stubs.
			if ( !"-".equals(methodName) && !"!".equals(methodName) )
				writer.println("    bool "+methodName+"( "+m_eparamType+" o );");
		}
		
		writer.println();
		writer.println("protected:");
		writer.println("    "+contextName+"() {}");
		writer.println("};");
		writer.println();
		writer.println("#endif");
		writer.close();
		
		writer = open( contextName+".cpp", true );
		writer.println("#include \""+contextName+".h\"");
		
		it = m_contextMethods.iterator();
		while ( it.hasNext() ) {
			String methodName = (String)it.next();
			if ( "-".equals(methodName) || "!".equals(methodName) )
				continue;
			
			writer.println();
			writer.println();
			// Each stub returns true until edited; the FSM code ignores the result, and only a
			// std::logic_error thrown from it changes the flow.
			writer.println("bool "+contextName+"::"+methodName+"( "+m_eparamType+" o ) {");
			writer.println("    // add your code hereafter...");
			writer.println("    return true;");
			writer.println("}");
		}
		writer.close();
	}
	
	/**
	 * generate the FSM header and source files
	 * @throws IOException
	 */
	private void generateFSM() throws IOException {
		String fsmName = m_basename+"FSM";
		String stateBaseName = m_basename+"State";
		String errorState = m_basename+m_errorState+"State";
		
		PrintWriter writer = open( fsmName+".h", false );
		writer.println("#ifndef "+fsmName+"_H");
		writer.println("#define "+fsmName+"_H");
		writer.println();
		// The FSM always includes and derives from the base name's header, not a ...New copy, so
		// an edited context class stays the base.
		writer.println("#include \""+m_basename+".h\"");
		writer.println();
		writer.println("class "+stateBaseName+";");
		writer.println();
		writer.println("class "+fsmName+" : public "+m_basename+" {");
		writer.println("public:");
		writer.println("    "+fsmName+"();");
		
		Iterator it = m_events.iterator();
		while ( it.hasNext() )
			writer.println("    void "+(String)it.next()+"( "+m_eparamType+" o );");
		
		writer.println("    void changeState( "+stateBaseName+" *newState );");
		writer.println();
		writer.println("private:");
		writer.println("    "+stateBaseName+" *m_state;");
		writer.println("};");
		writer.println();
		writer.println("#endif");
		writer.close();
		
		writer = open( fsmName+".cpp", false );
		writer.println("#include \""+fsmName+".h\"");
		writer.println();
		writer.println();
		writer.println("class "+stateBaseName+" {");
		writer.println("public:");
		writer.println("    virtual ~"+stateBaseName+"() {}");
		
		it = m_events.iterator();
		while ( it.hasNext() )
			writer.println("    virtual void "+(String)it.next()+"( "+fsmName+" &ctx, "+m_eparamType+" o ) {}");
		writer.println("};");
		
		Iterator itStates = m_states.iterator();
		while ( itStates.hasNext() ) {
			String actualState = (String)itStates.next();
			String stateName = m_basename+actualState+"State";
			
			writer.println();
			writer.println();
			writer.println("class "+stateName+" : public "+stateBaseName+" {");
			writer.println("public:");
			// instance returns a function-local static, so each state exists once and is shared by
			// all FSM objects.
			writer.println("    static "+stateName+" *instance();");
			
			Iterator itEntries = m_entries.iterator();
			while ( itEntries.hasNext() ) {
				SMTEntry entry = (SMTEntry)itEntries.next();
				// Only events that have a row for this state get an override; with base name Job,
				// a row for finish in state Running and eparam unset, this prints void finish(
				// JobFSM &ctx, void * o );
				if ( actualState.equals(entry.m_actualState) )
					writer.println("    void "+entry.m_event+"( "+fsmName+" &ctx, "+m_eparamType+" o );");
			}
			writer.println("};");
		}
		
		itStates = m_states.iterator();
		while ( itStates.hasNext() ) {
			String actualState = (String)itStates.next();
			String stateName = m_basename+actualState+"State";
			
			writer.println();
			writer.println();
			writer.println(stateName+" *"+stateName+"::instance() {");
			writer.println("    static "+stateName+" s_instance;");
			writer.println("    return &s_instance;");
			writer.println("}");
			
			Iterator itEntries = m_entries.iterator();
			while ( itEntries.hasNext() ) {
				SMTEntry entry = (SMTEntry)itEntries.next();
				if ( !actualState.equals(entry.m_actualState) )
					continue;
				
				String nextState = m_basename+entry.m_nextState+"State";
				
				writer.println();
				writer.println();
				writer.println("void "+stateName+"::"+entry.m_event+"( "+fsmName+" &ctx, "+m_eparamType+" o ) {");
				
				// A '!' row switches to the error state before throwing, because the throw leaves
				// the method; the next-state column is not used.
				if ( "!".equals(entry.m_action) ) {
					writer.println("    ctx.changeState( "+errorState+"::instance() );");
					writer.println("    throw std::logic_error( \""+entry.m_event+"\" );");
					writer.println("}");
					continue;
				}
				
				if ( !"-".equals(entry.m_action) ) {
					// Only a std::logic_error from the action moves the FSM to the error state,
					// and it is rethrown, so the changeState below is skipped; other exceptions
					// pass through with the state unchanged.
					writer.println("    try {");
					writer.println("        ctx."+entry.m_action+"( o );");
					writer.println("    }");
					writer.println("    catch( std::logic_error & ) {");
					writer.println("        ctx.changeState( "+errorState+"::instance() );");
					writer.println("        throw;");
					writer.println("    }");
				}
				
				// A next state of "-" keeps the current state.
				if ( !"-".equals(entry.m_nextState) )
					writer.println("    ctx.changeState( "+nextState+"::instance() );");
				writer.println("}");
			}
		}
		
		writer.println();
		writer.println();
		// The initial state is set at construction, so m_state is never null when an event method
		// runs.
		writer.println(fsmName+"::"+fsmName+"() : m_state( "+m_basename+m_initialState+"State::instance() ) {}");
		
		it = m_events.iterator();
		while ( it.hasNext() ) {
			String event = (String)it.next();
			
			writer.println();
			writer.println();
			writer.println("void "+fsmName+"::"+event+"( "+m_eparamType+" o ) {");
			// Passing *this lets the state call both the inherited context actions and
			// changeState.
			writer.println("    m_state->"+event+"( *this, o );");
			writer.println("}");
		}
		
		writer.println();
		writer.println();
		writer.println("void "+fsmName+"::changeState( "+stateBaseName+" *newState ) {");
		writer.println("    m_state = newState;");
		writer.println("}");
		writer.close();
	}
}
