/* Stand-in for the Kingdee Cosmic platform (kd.bos): a logger. */
package kd.bos.logging;

public interface Log {

    boolean isInfoEnabled();

    void info(String message);

    void info(String message, Throwable t);

    void info(String format, Object... args);

    void warn(String message);

    void error(String message);

    void error(String message, Throwable t);
}
