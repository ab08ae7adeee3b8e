/*
 * Wraps one static java.util.logging logger that writes to an appending file, so createLogger
 * should run before any logging and closeLogger at shutdown. The two-argument warning and error
 * methods also show a modal dialog, which blocks the caller until it is dismissed.
 */
package main;

import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JOptionPane;

public class LogManager {
    static Logger logger = Logger.getLogger("global");
    static FileHandler file;

    public static void createLogger(String fileName) {
        logger.setLevel(Level.INFO);
        SimpleFormatter formatter = new SimpleFormatter();

        try {
            // The true flag appends to an existing file, so "MowerLog" writes to MowerLog.log and
            // keeps entries across runs.
            file = new FileHandler(fileName + ".log", true);
        } catch (Exception e) {
            // On failure file stays null and no handler is added, but messages still reach the
            // logger's parent handlers.
            return; // Error
        }
        file.setFormatter(formatter);

        logger.addHandler(file);
    }

    public static void closeLogger() {
        // file is null when the log file could not be created
        if (file != null) {
            file.flush();
            file.close();
        }
    }

    public static Logger getLogger() {
        return logger;
    }

    public static void info(String message) {
        logger.log(Level.INFO, message);
    }

    public static void warning(String message) {
        logger.log(Level.WARNING, message);
    }

    public static void warning(String message, String title) {
        logger.log(Level.WARNING, title + " " + message);
        JOptionPane.showMessageDialog(null, message, title, JOptionPane.WARNING_MESSAGE);
    }

    public static void error(String message) {
        logger.log(Level.SEVERE, message);
    }

    public static void error(String message, String title) {
        // The title comes first, so error("Delay not valid!", "Error cyclic sending") logs "Error
        // cyclic sending Delay not valid!".
        logger.log(Level.SEVERE, title + " " + message);
        JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
    }

    public static void log(Level level, String message) {
        logger.log(level, message);
    }
}
