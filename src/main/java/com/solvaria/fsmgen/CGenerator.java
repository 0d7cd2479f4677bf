package com.solvaria.fsmgen;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * 
 * The C code generator
 * 
 */
public class CGenerator implements Generator {

	String m_basename   = null;
	String m_eparamType = null;
	String m_copy       = null;
	String m_initialState = null;
	String m_errorState   = null;
	
	Vector m_entries        = null;    // SMTEntry
	Vector m_states         = null;    // String
	Vector m_events         = null;    // String
	Vector m_contextMethods = null;    // String
	
	boolean m_verbose    = false;
	
	public CGenerator(String basename, String eparamType, String copy, String initState, String errorState,
			Vector smt, boolean verbose) {
		m_basename    = basename;
		m_eparamType  = eparamType;
		if ( copy == null )
			m_copy = copy;
		else
			m_copy = copy.trim();
		m_initialState = initState;
		m_errorState   = errorState;
		m_verbose      = verbose;
		
		initFromTransitions( smt );
	}
	
	private void initFromTransitions( Vector entries ) {
		m_entries = entries;
		m_states = new Vector(10, 10);
		m_events = new Vector(10, 10);
		m_contextMethods = new Vector(10,10);
		
		SMTEntry entry = null;
		Iterator it = m_entries.iterator();
		while ( it.hasNext() ) {
			entry = (SMTEntry)it.next();
			
			if ( !m_states.contains(entry.m_actualState) )
				m_states.add(entry.m_actualState);
			
			if ( !"-".equals(entry.m_nextState) && !m_states.contains(entry.m_nextState) )
				m_states.add(entry.m_nextState);
			
			if ( !m_events.contains(entry.m_event) )
				m_events.add(entry.m_event);
			
			if ( !m_contextMethods.contains(entry.m_action) )
				m_contextMethods.add(entry.m_action);
		}
		
		if ( m_initialState != null && !m_states.contains(m_initialState) )
			m_states.add(m_initialState);
		if ( m_errorState != null && !m_states.contains(m_errorState) )
			m_states.add(m_errorState);
	}
	
	/**
	 * generate the source code
	 * @throws IOException
	 */
	public void generate() throws IOException {
		if ( m_verbose )
			System.out.println( ResourceBundle.getBundle("com.solvaria.fsmgen.lang.GlobalRes").getString("GEN_C_SRC") );
		
		generateContext();
		generateFSM();
	}
	
	/**
	 * generate the context header and source files
	 * @throws IOException
	 */
	private void generateContext() throws IOException {
		PrintWriter writer = null;
		
		String methodName   = null;
		
		try {
			String contextName = m_basename;
			
			String filename = contextName+".h";
			
			File file = new File(filename);
			if ( file.exists() ) {
				System.out.print("File '"+filename+"' "+
						ResourceBundle.getBundle("com.solvaria.fsmgen.lang.GlobalRes").getString("ALREADY_EXISTS")+
						": ");
				contextName += "New";
				filename = contextName+".h";
				System.out.println(filename+" and "+contextName+".c");
			}
			
			writer = new PrintWriter( new BufferedWriter( new FileWriter( filename )));
			if (m_verbose)
				System.out.println(ResourceBundle.getBundle("com.solvaria.fsmgen.lang.GlobalRes").getString("GENERATING")+
					" "+filename);
			
			writeHeader( writer, true );
			
			writer.println();
			writer.println();
			
			writer.println("#ifndef "+contextName+"_H");
			writer.println("#define "+contextName+"_H");
			
			writer.println();
			writer.println();
			
			writer.println("#ifdef __cplusplus");
			writer.println("extern \"C\"");
			writer.println("{");
			writer.println("#endif\t\t/* __cplusplus */");
			
			writer.println();
			writer.println();
			
			Iterator it = m_contextMethods.iterator();
			while ( it.hasNext() ) {
				methodName = (String)it.next();
				if ( "-".equals(methodName) || "!".equals(methodName) )
					continue;
				
				writer.println("int "+methodName+"( "+m_eparamType+" o );");
			}
			
			writer.println();
			writer.println();
			
			writer.println("#ifdef __cplusplus");
			writer.println("}");
			writer.println("#endif\t\t/* __cplusplus */");
			
			writer.println();
			writer.println();
			
			writer.println("#endif");
			
			writer.close();
			
			writer = new PrintWriter( new BufferedWriter( new FileWriter( contextName+".c" )));
			if (m_verbose)
				System.out.println(ResourceBundle.getBundle("com.solvaria.fsmgen.lang.GlobalRes").getString("GENERATING")+
					" "+contextName+".c");
			
			writeHeader( writer, true );
			
			writer.println();
			writer.println();
			
			writer.println("#include \""+contextName+".h\"");
			
			it = m_contextMethods.iterator();
			while ( it.hasNext() ) {
				methodName = (String)it.next();
				if ( "-".equals(methodName) || "!".equals(methodName) )
					continue;
				
				writer.println();
				writer.println();
				writer.println("int "+methodName+"( "+m_eparamType+" o ) {");
				writer.println("    /* add your code hereafter... */");
				writer.println("    return 0;");
				writer.println("}");
			}
			
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * generate the FSM header and source files
	 * @throws IOException
	 */
	private void generateFSM() throws IOException {
		PrintWriter writer = null;
		String      fsmName = null;
		String      stateBaseName = null;
		String stateName    = null;
		String actualState  = null;
		String nextState    = null;
		
		String errorState = null;
		
		try {
			fsmName = m_basename+"FSM";
			stateBaseName = m_basename+"State";
			
			writer = new PrintWriter( new BufferedWriter( new FileWriter( fsmName+".h" )));
			if (m_verbose)
				System.out.println(ResourceBundle.getBundle("com.solvaria.fsmgen.lang.GlobalRes").getString("GENERATING")+
					" "+fsmName+".h");
			
			writeHeader( writer, false );
			
			writer.println();
			writer.println();
			
			writer.println("#ifndef "+fsmName+"_H");
			writer.println("#define "+fsmName+"_H");
			
			writer.println();
			writer.println();
			
			writer.println("#ifdef __cplusplus");
			writer.println("extern \"C\"");
			writer.println("{");
			writer.println("#endif\t\t/* __cplusplus */");
			
			writer.println();
			writer.println();
			
			writer.println("struct "+fsmName+";");
			
			writer.println();
			writer.println();
			
			writer.println("struct "+fsmName+" * "+fsmName+"Create();");
			
			writer.println();
			writer.println();
			
			writer.println("void "+fsmName+"Delete( struct "+fsmName+" *fsm );");
			
			writer.println();
			
			writer.println("/* events */");
			Iterator it = m_events.iterator();
			String event = null;
			while ( it.hasNext() ) {
				event = (String)it.next();
				writer.println("int "+fsmName+event+"( struct "+fsmName+" *fsm, "+m_eparamType+" o );");
			}
			
			writer.println();
			writer.println();
			
			writer.println("#ifdef __cplusplus");
			writer.println("}");
			writer.println("#endif\t\t/* __cplusplus */");
			
			writer.println();
			writer.println();
			
			writer.println("#endif");
			
			writer.close();
			
			writer = new PrintWriter( new BufferedWriter( new FileWriter( fsmName+".c" )));
			if (m_verbose)
				System.out.println(ResourceBundle.getBundle("com.solvaria.fsmgen.lang.GlobalRes").getString("GENERATING")+
					" "+fsmName+".c");
			
			writeHeader( writer, false );
			
			writer.println();
			writer.println();
			
			writer.println("#include \""+fsmName+".h\"");
			writer.println("#include \""+m_basename+".h\"");
			
			writer.println();
			writer.println("#include <stdlib.h>");
			
			writer.println();
			writer.println();
			
			writer.println("#define m_maxFSMs 5");
			
			writer.println();
			writer.println();
			
			writer.println("struct "+stateBaseName+" {");
			it = m_events.iterator();
			while ( it.hasNext() ) {
				event = (String)it.next();
				writer.println("  int (*"+event+")( struct "+fsmName+" *fsm, "+m_eparamType+" o );");
			}
			writer.println("};");
			
			writer.println();
			writer.println();
			
			writer.println("struct "+fsmName+" {");
			
			it = m_events.iterator();
			while ( it.hasNext() ) {
				event = (String)it.next();
				writer.println("  int (*"+event+")( struct "+fsmName+" *fsm, "+m_eparamType+" o );");
			}
			
			writer.println();
			writer.println("  void (*changeState)( struct "+fsmName+" *fsm, struct "+stateBaseName+" *nextState );");
			writer.println("  struct "+stateBaseName+" *m_state;");
			writer.println("};");
			
			writer.println();
			writer.println();
			writer.println("static int m_initialized = 0;");
			
			it = m_states.iterator();
			while ( it.hasNext() )
				writer.println("static struct "+stateBaseName+" m_"+m_basename+it.next()+"State;");
			
			writer.println();
			writer.println();
			writer.println("static struct "+fsmName+"  * m_FSM[m_maxFSMs];");
			writer.println("static int m_FSMSize = 0;");
			
			errorState = m_basename+m_errorState+"State";
			
			writer.println();
			writer.println();
			writer.println("static int error( struct "+fsmName+" *fsm,  "+m_eparamType+" o ) {");
			
			writer.println("  fsm->changeState( fsm, &m_"+errorState+" );");
			
			writer.println("  return -1;");
			writer.println("}");
			
			writer.println();
			writer.println();
			writer.println("static int ignore( struct "+fsmName+" *fsm,  "+m_eparamType+" o ) {");
			writer.println("  return 0;");
			writer.println("}");
			
			Vector errorProceed = new Vector();
			Vector ignoreProceed = new Vector();
			Hashtable contextProceed = new Hashtable();
			
			String key = null;
			
			SMTEntry entry = null;
			Iterator itEntries = null;
			Iterator itStates = m_states.iterator();
			while ( itStates.hasNext() ) {
				actualState = (String)itStates.next();
				stateName = m_basename+actualState+"State";
				
				entry = null;
				itEntries = m_entries.iterator();
				while ( itEntries.hasNext() ) {
					entry = (SMTEntry)itEntries.next();

					if ( !actualState.equals(entry.m_actualState) )
						continue;

					nextState = m_basename+entry.m_nextState+"State";
					
					if ( "!".equals(entry.m_action) ) {
						errorProceed.add(stateName+entry.m_event);
						continue;
					} 
					else if ( "-".equals(entry.m_action) && "-".equals(entry.m_nextState) ) {
						ignoreProceed.add(stateName+entry.m_event);
						continue;
					}
					
					key = (String)contextProceed.get(entry.m_action+entry.m_nextState);
					
					if ( key != null ) {
						// this entry is equivalent to a preceding one...
						// hence, use it
						writer.println();
						writer.println();
						
						writer.println("#define "+stateName+entry.m_event+" "+key);
						
						continue;
					}
					
					writer.println();
					writer.println();
					writer.println("static int "+stateName+entry.m_event+"( struct "+fsmName+" *fsm,  "+m_eparamType+" o ) {");

					writer.println("  int ret = 0;");
					
					if ( !"-".equals(entry.m_action) ) {
						// there is an action !    

						writer.println("  ret = "+entry.m_action+"( o );");

						// test if failed event ?
						writer.println("  if ( ret < 0 )");
						writer.println("    fsm->changeState( fsm, &m_"+errorState+" );");

						// here::proceed nextState
						if ( !"-".equals(entry.m_nextState) ) {
							writer.println("  else");
							writer.println("    fsm->changeState( fsm, &m_"+nextState+" );");
						}
					}
					// there is a nextState but no action !
					else if ( !"-".equals(entry.m_nextState) ) {
						writer.println("  fsm->changeState( fsm, &m_"+nextState+" );");
					}

					writer.println("  return ret;");
					writer.println("}");
					
					contextProceed.put(entry.m_action+entry.m_nextState, stateName+entry.m_event);
				}
			}
			
			it = m_events.iterator();
			while ( it.hasNext() ) {
				event = (String)it.next();
				
				writer.println();
				writer.println();
				
				writer.println("int "+fsmName+event+"( struct "+fsmName+" *fsm, "+m_eparamType+" o ) {");
				
				// here::forward to the state
				writer.println("  return fsm->m_state->"+event+"( fsm, o );");
				
				writer.println("}");
			}
			
			writer.println();
			writer.println();

			writer.println("void "+fsmName+"ChangeState( struct "+fsmName+" *fsm, "+
					"struct "+stateBaseName+" *newState ) {");
			writer.println("    fsm->m_state = newState;");
			writer.println("}");
			
			writer.println();
			writer.println();
			writer.println("struct "+fsmName+" * "+fsmName+"Create() {");
			
			writer.println("  if ( m_FSMSize >= m_maxFSMs )");
			writer.println("    return 0;");
			writer.println("  if ( !m_initialized ) {");
			writer.println("    m_initialized = 1;");
			
			itStates = m_states.iterator();
			while ( itStates.hasNext() ) {
				actualState = (String)itStates.next();
				
				// bind the right things, ignoring the events that the state has no row for...
				stateName = m_basename+actualState+"State";
				it = m_events.iterator();
				while ( it.hasNext() )
					writer.println("    m_"+stateName+"."+it.next()+" = ignore;");
				entry = null;
				itEntries = m_entries.iterator();
				while ( itEntries.hasNext() ) {
					entry = (SMTEntry)itEntries.next();

					if ( !actualState.equals(entry.m_actualState) )
						continue;

					key = stateName+entry.m_event;

					if ( errorProceed.contains(key) )
						writer.println("    m_"+stateName+"."+entry.m_event+" = error;");
					else if ( ignoreProceed.contains(key) )
						writer.println("    m_"+stateName+"."+entry.m_event+" = ignore;");
					else
						writer.println("    m_"+stateName+"."+entry.m_event+" = "+key+";");
				}
			}
			
			writer.println("  }");
			
			writer.println("  m_FSM[m_FSMSize] = malloc( sizeof(struct "+fsmName+") );");
			
			it = m_events.iterator();
			while ( it.hasNext() ) {
				event = (String)it.next();
				
				itEntries = m_entries.iterator();
				while ( itEntries.hasNext() ) {
					entry = (SMTEntry)itEntries.next();

					if ( !event.equals(entry.m_event) )
						continue;
					
					writer.println("  m_FSM[m_FSMSize]->"+event+" = "+fsmName+event+";");
					break;
				}
			}
		
			// here::define the default initialState
			writer.println("  m_FSM[m_FSMSize]->changeState = "+fsmName+"ChangeState;");
			writer.println("  m_FSM[m_FSMSize]->m_state = &m_"+m_basename+m_initialState+"State;");

			writer.println("  return (m_FSM[m_FSMSize++]);");
			writer.println("}");

			writer.println();
			writer.println();
			writer.println("void "+fsmName+"Delete( struct "+fsmName+" *fsm ) {");
			writer.println("  int i;");
			writer.println("  int index = -1;");
			writer.println();
			writer.println("  if ( m_FSMSize == 0 || fsm == NULL )");
			writer.println("    return;");
			writer.println();
			writer.println("  for ( i = 0; i < m_FSMSize; ++i ) {");
			writer.println("    if ( m_FSM[i] == fsm ) {");
			writer.println("      index = i;");
			writer.println("      break;");
			writer.println("    }");
			writer.println("  }");
			writer.println();
			writer.println("  if ( index == -1 )");
			writer.println("    return;");
			writer.println();
			writer.println("  --m_FSMSize;");
			writer.println();
			writer.println("  for ( i = index ; i < m_FSMSize; ++i ) {");
			writer.println("    m_FSM[i] = m_FSM[i+1];");
			writer.println("  }");
			writer.println();
			writer.println("  if ( m_FSMSize == index )");
			writer.println("    m_FSM[m_FSMSize] = NULL;");
			writer.println();
			writer.println("  free( fsm );");
			writer.println("}");
			
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * write header in files
	 * @param writer the writer targeting the file
	 * @param local true for files meant to be edited, false for files that must not be edited
	 */
	void writeHeader( PrintWriter writer, boolean local ) {
		if ( m_copy != null )
			writer.println(m_copy);
		writer.println("/*");
		if ( !local )
			writer.println(" * this file was generated by NunniFSMGen - do not edit!");
		else
			writer.println(" * this file was generated by NunniFSMGen");
		writer.println(" */");
	}
}
