/*
 * Stand-in for the platform: a log that prints to standard error, filling "{}" placeholders in
 * order; a trailing Throwable is printed after the message.
 */
package kd.bos.logging;

public final class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message, Object... args) {
        print("INFO", message, args);
    }

    public void warn(String message, Object... args) {
        print("WARN", message, args);
    }

    public void error(String message, Object... args) {
        print("ERROR", message, args);
    }

    private void print(String level, String message, Object[] args) {
        StringBuilder text = new StringBuilder(message);
        Throwable thrown = null;
        for (Object arg : args) {
            int at = text.indexOf("{}");
            if (at >= 0) {
                text.replace(at, at + 2, String.valueOf(arg));
            } else if (arg instanceof Throwable) {
                thrown = (Throwable) arg;
            }
        }
        System.err.println(level + " " + name + " - " + text);
        if (thrown != null) {
            thrown.printStackTrace();
        }
    }
}
