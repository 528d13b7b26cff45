/*
 * Writes each message as one line to standard output.
 */
package app.common;

public class Logger {
    public static void log(String txt) {
        System.out.println(txt);
    }
}
