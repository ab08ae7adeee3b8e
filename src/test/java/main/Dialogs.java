package main;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: runs an action that shows a modal message dialog through LogManager, closes that
 * dialog as a user would and returns its message.
 */
public final class Dialogs {

	public static String closeNext(Runnable action) throws Exception {
		Thread actor = new Thread(action);
		actor.start();

		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				// closed before its modal loop is entered, a dialog leaves its caller waiting for good
				if (w instanceof JDialog && w.isShowing() && inModalLoop(actor)) {
					JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
					SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
					actor.join(10000);
					return String.valueOf(pane.getMessage());
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("No dialog was shown");
	}

	private static boolean inModalLoop(Thread actor) {
		for (StackTraceElement e : actor.getStackTrace()) {
			if (e.getClassName().equals("java.awt.WaitDispatchSupport") && e.getMethodName().equals("enter")) return true;
		}
		return false;
	}
}
