/*
 * Prints a message tagged with an id to standard output, followed by the stack trace if one is
 * given.
 */
package valvadex.agent;

public class Logger {
	public static void println(String id, String message, Throwable t) {
		System.out.println("[" + id + "] " + message);
		if (t != null) {
			t.printStackTrace(System.out);
		}
	}
}
