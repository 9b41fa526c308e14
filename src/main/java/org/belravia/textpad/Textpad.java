package org.belravia.textpad;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/********************************************
*
* Description : Textpad, a simple text editor
*
********************************************/
public class Textpad extends JFrame {
	public static final String APP_NAME           = "Textpad";
	public static final String APP_VERSION        = "1.0";
	public static final String PROPERTY_FILE_NAME = "PROPERTY_FILE_NAME";
	public static final String PROPERTY_FILE_MODIFIED =
		"PROPERTY_FILE_MODIFIED";

	///////
	// Member variables
	////////

	private JTextArea  jText         = new JTextArea();
	private JLabel     status        = new JLabel( APP_NAME + " " + APP_VERSION );
	private String     textToFind    = "";

	////////
	// Action Ids
	///////
	public static final int ACTION_EXIT         = 0;
	public static final int ACTION_LOAD         = 1;
	public static final int ACTION_SAVE         = 2;
	public static final int ACTION_NEW          = 3;
	public static final int ACTION_SAVE_AS      = 4;
	public static final int ACTION_ABOUT        = 5;
	public static final int ACTION_FIND         = 6;
	public static final int ACTION_FIND_NEXT    = 7;
	public static final int ACTION_SELECT_ALL   = 8;

	/***********************************************
	* Constructor
	*
	***********************************************/
	public Textpad() {
		this( null );
	}

	/***********************************************
	* Overloaded constructor
	*
	***********************************************/
	public Textpad( String filename ) {
		super( APP_NAME + " " + APP_VERSION );
		//set a menu for this application
		setJMenuBar( createMenuBar() );
		//handle closing events; the frame stays shown when the save prompt is cancelled
		setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
		addWindowListener(
			new WindowAdapter() {
				public void windowClosing( WindowEvent e ) {
					exit();
				}
			}
		);
		// Listener is attached before any text is loaded, so every insert or remove after this
		// point, including those made by loadFile and newDocument, marks the file modified; those
		// callers reset the flag afterwards.
		AbstractDocument document=new PlainDocument(); 
		document.addDocumentListener(new textpadDocumentListener()); 
		jText.setDocument( document );
		// Must run before anything calls isModified, which casts the document property and would
		// throw if the property were still unset.
		setModified( false );				
		/*if a filename is defined on start, we load it
		in the textarea*/
		if ( filename != null ) {
			loadFile( filename );						
		}		
		//show the frame
		getContentPane().setLayout( new BorderLayout() );
		getContentPane().add( createToolBar(), BorderLayout.NORTH );
		//add the textarea on the center
		getContentPane().add( new JScrollPane(jText), BorderLayout.CENTER );
		getContentPane().add( status, BorderLayout.SOUTH );
		setSize( 200, 300 );
		setVisible( true );
	}
	
	/***************************************************************************
	// Close the application asking for permision to
	//  save the current file if needed
	//
	***************************************************************************/
	final void exit() {
		// Only when the user does not cancel the save prompt; System.exit then ends the whole JVM,
		// closing every open Textpad window with it.
		if ( newDocument() ) {
			//if all is ok, we close the application
			//this could cause some problems
			//if we have more than one textpad opened
			System.exit( 0 );
		}
	}

	private PlainDocument getDocument() {
		//Return the plain Document of the textpad		
		return (PlainDocument) jText.getDocument();
	}

	/***************************************************************************
	// Load a text file in the textpad
	//
	// @return the name of the loaded file
	//
	***************************************************************************/
	private String loadFile() {
		//Load the selected file on the textpad
		if ( newDocument() ) {
			// The prompt has already been answered here, so the newDocument call inside
			// loadFile(String) finds the flag false and does not ask again.
			return loadFile( selectFile( true ) );
		}
		return null;
	}

	/***************************************************************************
	// Load a text file in the textpad
	//
	***************************************************************************/
	private String loadFile( String filename ) {
		//if no filename is given returns nulls
		if ( filename == null ) {
			return null;
		}
		try {
			//create a new document
			newDocument();
			AbstractDocument document = getDocument();
			//Open a new reader
			try ( Reader reader = new FileReader( filename ) ) {
				char buffer[] = new char[ 4096 ];
				//a int to know how much chars you have read from the text
				int read;
				//while we have been read some chars from the reader
				while( ( read = reader.read( buffer, 0, buffer.length )) != -1 ) {
					//create a new string with the res
					String s = new String( buffer, 0, read );
					//insert it on the textarea
					document.insertString( document.getLength(), s, null );
				}
			}
			setFileName( filename );
			// The inserts above fired insertUpdate and set the flag to true; this resets it so a
			// freshly loaded file counts as unmodified.
			setModified( false );
			//caret to first location of text area
			jText.setCaretPosition( 0 );
			return filename;
		}
		catch ( BadLocationException e ) {
			e.printStackTrace();
		}
		catch ( IOException e ) {
			e.printStackTrace();
		}
		// Reached on a read error; the text area may already hold part of the file, and the file
		// name is not set.
		return null;
	}

	/***************************************************************************
	// Save the actual content of the text area
	// on the file selected
	***************************************************************************/
	private String saveFile() {
		return saveFile( getFileName() );
	}

	/***************************************************************************
	// Save the content of the text area of the textpad
	//
	// @param filename the file where to save this the content of the textpad
	// @return the name of the file
	//
	***************************************************************************/
	private String saveFile( String filename ) {
		//Save the actual content of the text area on the selected file
		if ( filename != null ) {
			try {
				AbstractDocument document = getDocument();
				try ( Writer writer = new FileWriter( filename ) ) {
					String textToSave = document.getText( 0, document.getLength() );
					writer.write( textToSave, 0, textToSave.length() );
				}
				setModified( false );
				return filename;
			}
			catch ( BadLocationException e ) {
				e.printStackTrace();
			}
			catch ( IOException e ) {
				e.printStackTrace();
			}
			return null;
		}
		// With no current file name, Save behaves like Save as and asks for a target.
		return saveFileAs();
	}

	/***************************************************************************
	// Save actual document on a new file
	//
	// @return the name of the file saved, null if none was selected or saved
	//
	***************************************************************************/
	private String saveFileAs() {
		String filename = selectFile( false );
		if ( filename != null ) {
			setFileName( filename );
			filename = saveFile( filename );
		}	
		return filename;
	}

	/***************************************************************************
	// Set all text and property to default
	// If actual document is modified before
	// asking for permision to save it on a new file
	//
	// @return true if all goes fine
	//
	***************************************************************************/
	private boolean newDocument() {		
		// Only No discards the changes; closing the dialog counts as Cancel.
		if ( isModified() ) {
			int rValue = JOptionPane.showConfirmDialog( this, "Do you want to save the last changes?", "New", JOptionPane.YES_NO_CANCEL_OPTION );
			if ( rValue == JOptionPane.YES_OPTION ) {
				//saving actual document first
				if ( saveFile() == null ) {
					return false;
				}
			}
			else if ( rValue == JOptionPane.CANCEL_OPTION || rValue == JOptionPane.CLOSED_OPTION ) {
				return false;
			}
		}
		// Clearing fires removeUpdate and sets the flag true, so the reset below must come after
		// this line.
		jText.setText( "" );
		setFileName( null );
		setModified( false );
		return true;
	}

	/***************************************************************************
	// Dialog to select a file to open
	//
	//@param open true if we want to open in this file
	//@return the filename to open
	//
	***************************************************************************/
	private String selectFile( boolean open ) {
		// Holds the dialog result; only APPROVE_OPTION yields a path, every other result gives
		// null.
		int rValue;
		//create a new JFileChooser dialog
		JFileChooser fc = new JFileChooser();
		if ( open ) {
			//Show the opendialog to open a file
			rValue = fc.showOpenDialog( this );
		}
		else {
			//Show the savedialog to save a file
			rValue = fc.showSaveDialog( this );
		}
		//if an file has been selected
		if ( rValue == JFileChooser.APPROVE_OPTION ) {
			//get the name of the file and return it
			return fc.getSelectedFile().getPath();
		}
		//If the user cancel the dialog return null
		return null;
	}

	/***************************************************************************
	// Show a dialog to find what the user want
	//
	***************************************************************************/
	private void find() {
		String search = JOptionPane.showInputDialog( this, "Find what:" );
		if ( search != null ) {
			find( search );
		}
		else {
			//if cancel destroy the dialog and focus on the text panel
			jText.requestFocus();
		}
	}

	/***************************************************************************
	// Find the text that was selected
	//
	// @param search string to find
	//
	***************************************************************************/
	private void find( String search ) {
		//Set as new text to find the search value
		textToFind = search;
		//search the first occurrence of this string
		int index = jText.getText().indexOf( textToFind, jText.getCaretPosition() + 1 );
		// When nothing is found the caret stays where it was, with no message shown.
		if ( index > -1 ) {
			//if a value are found, the caret go there
			jText.setCaretPosition( index );
		}
		jText.requestFocus();
	}

	/***************************************************************************
	// Mark all the text on the textpad as selected
	//
	***************************************************************************/
	private void selectAll() {
		jText.setSelectionStart( 0 );
		jText.setSelectionEnd( jText.getText().length() );
	}

	/***************************************************************************
	// A dialog about box
	//
	***************************************************************************/
	private void seeAboutDialog() {
		JOptionPane.showMessageDialog( this, APP_NAME + " " + APP_VERSION, "About", JOptionPane.INFORMATION_MESSAGE );
	}

	/***************************************************************************
	// setFileName
	//
	// @param filename set this value to the property PROPERTY_FILE_NAME
	//
	***************************************************************************/
	private void setFileName( String filename ) {
		// The name is stored on the document rather than in a field, so it is tied to whichever
		// document jText currently holds.
		getDocument().putProperty( PROPERTY_FILE_NAME, filename );
	}

	/***************************************************************************
	// getFileName
	//
	// @return the property PROPERTY_FILE_NAME
	//
	***************************************************************************/
	private String getFileName() {
		return (String) getDocument().getProperty( PROPERTY_FILE_NAME );
	}

	/***************************************************************************
	// setModified
	//
	***************************************************************************/
	private void setModified( boolean modified ) {
		getDocument().putProperty( PROPERTY_FILE_MODIFIED, new Boolean( modified ) );
		if ( modified ) {
			// With no file name yet the status reads "null Modified", as the null name is
			// concatenated as text.
			status.setText( getFileName() + " Modified" );
		}
		else {
			status.setText( getFileName() );
		}
	}

	/***************************************************************************
	// isModified
	//
	// @return the state of the property PROPERTY_FILE_MODIFIED
	//
	***************************************************************************/
	private boolean isModified() {
		// Relies on setModified having run at least once for the current document; an unset
		// property makes this throw.
		return ((Boolean) getDocument().getProperty( PROPERTY_FILE_MODIFIED )).booleanValue();
	}

	/***************************************************************************
	// Create the menu
	//
	// @return the JMenuBar
	//
	***************************************************************************/
	private JMenuBar createMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		JMenu menu = new JMenu( "File" );
		menuBar.add( menu );
		// Items are taken by ACTION_* index, so the order of the actions array must match those
		// constants.
		menu.add( actions[ ACTION_NEW ] );
		menu.add( actions[ ACTION_LOAD ] );
		menu.add( actions[ ACTION_SAVE ] );
		menu.add( actions[ ACTION_SAVE_AS ] );
		menu.addSeparator();
		menu.add( actions[ ACTION_EXIT ] );
		menu = new JMenu( "Edit" );
		menuBar.add( menu );
		menu.add( actions[ ACTION_FIND ] );
		menu.add( actions[ ACTION_FIND_NEXT ] );
		menu.addSeparator();
		menu.add( actions[ ACTION_SELECT_ALL ] );
		menu = new JMenu( "Help" );
		menuBar.add( menu );
		menu.add( actions[ ACTION_ABOUT ] );
		return menuBar;
	}

	/***************************************************************************
	// Create a ToolBar for the application
	//
	// @return a JToolBar the with the actions of the application
	//
	***************************************************************************/
	private JToolBar createToolBar() {
		JToolBar jToolBar = new JToolBar();
		jToolBar.add( actions[ ACTION_NEW ] );
		jToolBar.add( actions[ ACTION_LOAD ] );
		jToolBar.add( actions[ ACTION_SAVE ] );
		jToolBar.addSeparator();
		jToolBar.add( actions[ ACTION_FIND ] );
		return jToolBar;
	}

	/// A buffer of actions that we use in all places,
	private Action actions[] = {
		new ExitAction( this ),
		new LoadAction( this ),
		new SaveAction( this ),
		new NewAction( this ),
		new SaveAsAction( this ),
		new AboutAction( this ),
		new FindAction( this ),
		new FindNextAction( this ),
		new SelectAllAction( this )
	};

	///////////////////////////////
	// Actions
	//////////////////////////////
	static class ExitAction extends AbstractAction {
		private final Textpad textpad;
		public ExitAction( Textpad textpad ) {
			this.textpad = textpad;
			this.putValue( Action.NAME, "Exit" );			
			// A missing image gives a null icon, so the action shows its name only.
			this.putValue( Action.SMALL_ICON, textpad.getImageIcon( "images/tb_exit.gif" ) );
		}

		public void actionPerformed( ActionEvent e ) {
			textpad.exit();
		}
	}

	static class LoadAction extends AbstractAction {
		private final Textpad textpad;
		public LoadAction( Textpad textpad ) {
			this.textpad = textpad;
			this.putValue( Action.NAME, "Load..." );
			this.putValue( Action.SMALL_ICON, textpad.getImageIcon( "images/tb_open.gif" ) );
		}

		public void actionPerformed( ActionEvent e ) {
			textpad.loadFile();
		}
	}

	static class SaveAction extends AbstractAction {
		private final Textpad textpad;
		public SaveAction( Textpad textpad ) {
			this.textpad = textpad;
			this.putValue( Action.NAME, "Save" );
			this.putValue( Action.SMALL_ICON, textpad.getImageIcon( "images/tb_save.gif" ) );
		}

		public void actionPerformed( ActionEvent e ) {
			textpad.saveFile();
		}
	}

	static class NewAction extends AbstractAction {
		private final Textpad textpad;
		public NewAction( Textpad textpad ) {
			this.textpad = textpad;
			this.putValue( Action.NAME, "New" );
			this.putValue( Action.SMALL_ICON, textpad.getImageIcon( "images/tb_new.gif" ) );
		}

		public void actionPerformed( ActionEvent e ) {
			textpad.newDocument();
		}
	}

	static class SaveAsAction extends AbstractAction {
		private final Textpad textpad;
		public SaveAsAction( Textpad textpad ) {
			this.textpad = textpad;
			this.putValue( Action.NAME, "Save as..." );
			this.putValue( Action.SMALL_ICON, textpad.getImageIcon( "images/tb_save.gif" ) );
		}

		public void actionPerformed( ActionEvent e ) {
			textpad.saveFileAs();
		}
	}

	static class AboutAction extends AbstractAction {
		private final Textpad textpad;
		public AboutAction( Textpad textpad ) {
			this.textpad = textpad;
			this.putValue( Action.NAME, "About Textpad..." );
			this.putValue( Action.SMALL_ICON, textpad.getImageIcon( "images/tb_about.gif" ) );
		}

		public void actionPerformed( ActionEvent e ) {
			textpad.seeAboutDialog();
		}
	}

	static class FindAction extends AbstractAction {
		private final Textpad textpad;
		public FindAction( Textpad textpad ) {
			this.textpad = textpad;
			this.putValue( Action.NAME, "Find..." );
			this.putValue( Action.SMALL_ICON, textpad.getImageIcon( "images/tb_search.gif" ) );
		}

		public void actionPerformed( ActionEvent e ) {
			textpad.find();
		}
	}

	static class FindNextAction extends AbstractAction {
		private final Textpad textpad;
		public FindNextAction( Textpad textpad ) {
			this.textpad = textpad;
			this.putValue( Action.NAME, "Find Next" );
		}

		public void actionPerformed( ActionEvent e ) {
			// Repeats the last text given to Find; before any search it is the empty string.
			textpad.find( textpad.textToFind );
		}
	}

	static class SelectAllAction extends AbstractAction {
		private final Textpad textpad;
		public SelectAllAction( Textpad textpad ) {
			this.textpad = textpad;
			this.putValue( Action.NAME, "Select all" );
		}

		public void actionPerformed( ActionEvent e ) {
			textpad.selectAll();
		}
	}

	private ImageIcon getImageIcon( String path ) {
		// The path is resolved relative to this class's package on the classpath; null means the
		// resource is absent.
		URL u = getClass().getResource( path );
		if ( u != null ) {
			return new ImageIcon( u );
		}
		else {
			return null;
		}
	}

	/******************************************
	// Inner classes
	//
	//******************************************/
	class textpadDocumentListener implements DocumentListener{ 
		public void insertUpdate(DocumentEvent e) {
			//Set that this file has been modified
			setModified( true ); 
		}

		public void removeUpdate(DocumentEvent e) {
			setModified( true );
		}

		/**
		 * Plain documents carry no attributes, so only insert and remove count as edits.
		 */
		public void changedUpdate(DocumentEvent e) {}

    }

	/***********************************************
	* Main method for application
	*
	***********************************************/
	public static void main( String args[] ) {
		if ( args.length > 0 ) {
			// An empty first argument is treated the same as no argument: an empty editor opens.
			if ( args[ 0 ].length() == 0 ) {
				new Textpad();
			}
			else {
				new Textpad( args[ 0 ] );
			}
		}
		else {
			// Create the textpad app.
			new Textpad();
		}
	}
}
