package org.belravia.textpad;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

/********************************************
*
* Description : drives Textpad's window and its modal dialogs
* as a user does, for the tests
*
********************************************/
final class Ui {

	/***************************************************************************
	// Wait until the event queue has run all that was posted before
	// (inside a modal dialog's loop when one is shown)
	***************************************************************************/
	static void idle() throws Exception {
		// An empty task returns once every earlier event has run; a modal dialog's loop also runs
		// it, so this returns while a dialog is showing.
		SwingUtilities.invokeAndWait( () -> {} );
	}

	/***************************************************************************
	// Click a menu item on the event thread, so that a modal dialog it
	// opens does not block the test
	***************************************************************************/
	static void click( Textpad textpad, String text ) throws Exception {
		JMenuBar menuBar = textpad.getJMenuBar();
		for ( int m = 0; m < menuBar.getMenuCount(); m++ ) {
			JMenu menu = menuBar.getMenu( m );
			for ( int i = 0; i < menu.getItemCount(); i++ ) {
				// JMenu.getItem gives null for a separator. Only the items directly in each
				// top-level menu are searched.
				if ( menu.getItem( i ) != null && text.equals( menu.getItem( i ).getText() ) ) {
					// invokeLater, since the item may open a modal dialog, which would block the
					// test until it closes.
					SwingUtilities.invokeLater( menu.getItem( i )::doClick );
					idle();
					return;
				}
			}
		}
		throw new AssertionError( "no menu item " + text );
	}

	/***************************************************************************
	// The modal dialog that is showing now
	***************************************************************************/
	static JDialog dialog() {
		// If more than one dialog is showing, the first in Window.getWindows() order is returned.
		for ( Window window : Window.getWindows() ) {
			if ( window instanceof JDialog && window.isShowing() ) {
				return (JDialog) window;
			}
		}
		throw new AssertionError( "no dialog is shown" );
	}

	/***************************************************************************
	// Press the button of the showing dialog that reads text
	***************************************************************************/
	static void press( String text ) throws Exception {
		JButton button = find( dialog(), JButton.class, b -> text.equals( b.getText() ) );
		// The dialog closes inside this task, and idle then lets the code waiting on the dialog go
		// on, up to its next dialog if it opens one.
		SwingUtilities.invokeAndWait( button::doClick );
		idle();
	}

	/***************************************************************************
	// Choose a file in the showing file chooser, or cancel it when file is null
	***************************************************************************/
	static void choose( File file ) throws Exception {
		JFileChooser chooser = find( dialog(), JFileChooser.class, c -> true );
		SwingUtilities.invokeAndWait( () -> {
			if ( file == null ) {
				chooser.cancelSelection();
			}
			else {
				// The file need not exist; approving closes the chooser as a user's choice does.
				chooser.setSelectedFile( file );
				chooser.approveSelection();
			}
		} );
		idle();
	}

	/***************************************************************************
	// The first component of a type under container that matches
	***************************************************************************/
	static <T> T find( Container container, Class<T> type, Predicate<T> matches ) {
		// Depth first, so the first match in component order wins; null when nothing matches.
		for ( Component component : container.getComponents() ) {
			if ( type.isInstance( component ) && matches.test( type.cast( component ) ) ) {
				return type.cast( component );
			}
			if ( component instanceof Container ) {
				T found = find( (Container) component, type, matches );
				if ( found != null ) {
					return found;
				}
			}
		}
		return null;
	}

	/***************************************************************************
	// The Textpad window that is showing now
	***************************************************************************/
	static Textpad shown() {
		// getFrames also lists frames that were disposed, and isShowing leaves them out.
		for ( Frame frame : Frame.getFrames() ) {
			if ( frame instanceof Textpad && frame.isShowing() ) {
				return (Textpad) frame;
			}
		}
		throw new AssertionError( "no Textpad is shown" );
	}

	/***************************************************************************
	// Dispose of every window
	***************************************************************************/
	static void closeAll() throws Exception {
		// Disposing a modal dialog that is still open also ends its loop.
		SwingUtilities.invokeAndWait( () -> {
			for ( Window window : Window.getWindows() ) {
				window.dispose();
			}
		} );
	}
}
