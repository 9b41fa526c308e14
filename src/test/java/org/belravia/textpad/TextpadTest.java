/*
 * Drives a Textpad window the way a user does, through menu clicks, dialog buttons and file
 * choosers from Ui, then checks the text area, the status label and files in a per-test temporary
 * directory. Each test builds its window with the constructor or with main, acts on the event
 * thread, and leaves every window to the cleanup after it. The Exit test runs this class's main in
 * a child JVM, so that ending the program does not end the test run.
 */
package org.belravia.textpad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/********************************************
*
* Description : one test for each job of Textpad, run on a display
*
********************************************/
class TextpadTest {

	/**
	 * JUnit gives each test a new empty directory, so file names such as a.txt can repeat across
	 * tests.
	 */
	@TempDir
	Path dir;

	@AfterEach
	void closeWindows() throws Exception {
		// Without this, a leftover window or dialog from one test could be the one that Ui.shown
		// or Ui.dialog returns in the next test.
		Ui.closeAll();
	}

	private Path file( String name, String text ) throws IOException {
		// Creates or overwrites the file and returns its path.
		return Files.writeString( dir.resolve( name ), text );
	}

	private static JTextArea area( Textpad textpad ) {
		// Takes the first JTextArea found in a depth-first walk of the content pane.
		return Ui.find( textpad.getContentPane(), JTextArea.class, a -> true );
	}

	private static String status( Textpad textpad ) {
		// The first JLabel in the same walk is read as the status line.
		return Ui.find( textpad.getContentPane(), JLabel.class, l -> true ).getText();
	}

	private static void type( Textpad textpad, String text ) throws Exception {
		// invokeAndWait returns only after the append has run, so whatever Textpad does on an edit
		// has happened before the next step.
		SwingUtilities.invokeAndWait( () -> area( textpad ).append( text ) );
	}

	@Test
	void startLoadsTheFileArgumentAndOpensEmptyWithoutOne() throws Exception {
		Path file = file( "a.txt", "hello" );
		Textpad.main( new String[] { file.toString() } );
		assertEquals( "hello", area( Ui.shown() ).getText() );
		assertEquals( file.toString(), status( Ui.shown() ) );
		Ui.closeAll();
		// An empty argument is expected to open an empty text, as a path that does not exist does
		// below.
		Textpad.main( new String[] { "" } );
		assertEquals( "", area( Ui.shown() ).getText() );
		Ui.closeAll();
		Textpad.main( new String[] { dir.resolve( "missing.txt" ).toString() } );
		assertEquals( "", area( Ui.shown() ).getText() );
	}

	@Test
	void newOnAModifiedTextAsksThenKeepsSavesOrDiscards() throws Exception {
		Path file = file( "a.txt", "hello" );
		Textpad textpad = new Textpad( file.toString() );
		type( textpad, " world" );
		Ui.click( textpad, "New" );
		Ui.press( "Cancel" );
		assertEquals( "hello world", area( textpad ).getText() );
		Ui.click( textpad, "New" );
		// Closing the question window is expected to act like Cancel; idle waits until that close
		// has been handled.
		SwingUtilities.invokeAndWait( () -> Ui.dialog().dispatchEvent( new WindowEvent( Ui.dialog(), WindowEvent.WINDOW_CLOSING ) ) );
		Ui.idle();
		assertEquals( "hello world", area( textpad ).getText() );
		Ui.click( textpad, "New" );
		Ui.press( "Yes" );
		assertEquals( "hello world", Files.readString( file ) );
		assertEquals( "", area( textpad ).getText() );
		type( textpad, "draft" );
		Ui.click( textpad, "New" );
		Ui.press( "Yes" );
		// A file in a directory that does not exist cannot be written, and the draft is expected
		// to stay.
		Ui.choose( dir.resolve( "missing" ).resolve( "b.txt" ).toFile() );
		assertEquals( "draft", area( textpad ).getText() );
		Ui.click( textpad, "New" );
		Ui.press( "No" );
		assertEquals( "", area( textpad ).getText() );
	}

	@Test
	void loadAsksThenShowsTheChosenFileUnmodifiedWithTheCaretAtZero() throws Exception {
		Path file = file( "a.txt", "hello" );
		Textpad textpad = new Textpad();
		type( textpad, "draft" );
		Ui.click( textpad, "Load..." );
		// After answering No, cancelling the chooser still leaves the text empty.
		Ui.press( "No" );
		Ui.choose( null );
		assertEquals( "", area( textpad ).getText() );
		Ui.click( textpad, "Load..." );
		// No question is asked here because the text is unchanged, so the showing dialog is the
		// chooser itself.
		Ui.choose( file.toFile() );
		assertEquals( "hello", area( textpad ).getText() );
		assertEquals( file.toString(), status( textpad ) );
		assertEquals( 0, area( textpad ).getCaretPosition() );
	}

	@Test
	void saveWritesTheCurrentFileOrAsksForOneWithoutAName() throws Exception {
		Path file = file( "a.txt", "hello" );
		Textpad textpad = new Textpad( file.toString() );
		type( textpad, " world" );
		Ui.click( textpad, "Save" );
		assertEquals( "hello world", Files.readString( file ) );
		assertEquals( file.toString(), status( textpad ) );
		Ui.closeAll();
		Path chosen = dir.resolve( "b.txt" );
		textpad = new Textpad();
		type( textpad, "new" );
		// A text with no file name opens a chooser instead of writing.
		Ui.click( textpad, "Save" );
		Ui.choose( chosen.toFile() );
		assertEquals( "new", Files.readString( chosen ) );
	}

	@Test
	void saveAsWritesTheChosenFileAndMakesItCurrent() throws Exception {
		Path file = file( "a.txt", "hello" );
		Path chosen = dir.resolve( "b.txt" );
		Textpad textpad = new Textpad( file.toString() );
		Ui.click( textpad, "Save as..." );
		Ui.choose( null );
		assertFalse( Files.exists( chosen ) );
		Ui.click( textpad, "Save as..." );
		Ui.choose( chosen.toFile() );
		assertEquals( "hello", Files.readString( chosen ) );
		assertEquals( chosen.toString(), status( textpad ) );
	}

	@Test
	void closingAModifiedTextAndCancellingKeepsTheWindowAndTheText() throws Exception {
		Textpad textpad = new Textpad();
		type( textpad, "draft" );
		// invokeLater, not invokeAndWait, because the close handler opens a modal dialog that
		// would block this thread; idle returns once the dialog's event loop runs.
		SwingUtilities.invokeLater( () -> textpad.dispatchEvent( new WindowEvent( textpad, WindowEvent.WINDOW_CLOSING ) ) );
		Ui.idle();
		Ui.press( "Cancel" );
		assertTrue( textpad.isShowing() );
		assertEquals( "draft", area( textpad ).getText() );
	}

	@Test
	void exitEndsTheProgramWithCodeZero() throws Exception {
		// The child uses this JVM's java binary and class path and runs TextpadTest.main; its
		// error output goes to the test output.
		Process child = new ProcessBuilder( Path.of( System.getProperty( "java.home" ), "bin", "java" ).toString(),
			"-cp", System.getProperty( "java.class.path" ), TextpadTest.class.getName() )
			.redirectError( ProcessBuilder.Redirect.INHERIT ).start();
		assertEquals( 0, child.waitFor() );
	}

	/***********************************************
	* The Exit test's child program: starts Textpad and clicks
	* File > Exit; it ends with 1 when Exit did not end it
	***********************************************/
	public static void main( String args[] ) throws Exception {
		Textpad.main( new String[ 0 ] );
		Ui.click( Ui.shown(), "Exit" );
		System.exit( 1 );
	}

	@Test
	void findMovesTheCaretToTheNextMatchAndFindNextRepeatsIt() throws Exception {
		Textpad textpad = new Textpad();
		type( textpad, "xyz abc xyz abc" );
		// append leaves the caret at the end of the text, so it is moved to 0 to search from the
		// start.
		SwingUtilities.invokeAndWait( () -> area( textpad ).setCaretPosition( 0 ) );
		Ui.click( textpad, "Find..." );
		SwingUtilities.invokeAndWait( () -> Ui.find( Ui.dialog(), JTextField.class, f -> true ).setText( "abc" ) );
		Ui.press( "OK" );
		// In "xyz abc xyz abc", abc starts at offsets 4 and 12, and the caret is expected at the
		// start of each match.
		assertEquals( 4, area( textpad ).getCaretPosition() );
		Ui.click( textpad, "Find Next" );
		assertEquals( 12, area( textpad ).getCaretPosition() );
		Ui.click( textpad, "Find..." );
		Ui.press( "Cancel" );
		assertEquals( 12, area( textpad ).getCaretPosition() );
	}

	@Test
	void selectAllSelectsTheWholeText() throws Exception {
		Textpad textpad = new Textpad();
		type( textpad, "hello" );
		SwingUtilities.invokeAndWait( () -> area( textpad ).setCaretPosition( 0 ) );
		Ui.click( textpad, "Select all" );
		assertEquals( "hello", area( textpad ).getSelectedText() );
	}

	@Test
	void aboutShowsTheNameAndVersion() throws Exception {
		Textpad textpad = new Textpad();
		type( textpad, "hello" );
		Ui.click( textpad, "About Textpad..." );
		// String.valueOf accepts whatever object the option pane holds as its message.
		assertTrue( String.valueOf( Ui.find( Ui.dialog(), JOptionPane.class, p -> true ).getMessage() ).contains( "Textpad 1.0" ) );
		Ui.press( "OK" );
		assertEquals( "hello", area( textpad ).getText() );
	}

	@Test
	void anEditMarksTheTextModified() throws Exception {
		Path file = file( "a.txt", "hello" );
		Textpad textpad = new Textpad( file.toString() );
		type( textpad, "!" );
		// An edit adds " Modified" after the path in the status line.
		assertEquals( file + " Modified", status( textpad ) );
	}
}
