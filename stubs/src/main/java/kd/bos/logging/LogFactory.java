/* Stand-in for the Kingdee Cosmic platform (kd.bos): loggers on java.util.logging; "{}" marks take the arguments. */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

    static {
        if (System.getProperty("java.util.logging.SimpleFormatter.format") == null) {
            System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s %3$s: %5$s%6$s%n");
        }
    }

    public static Log getLog(Class<?> clazz) {
        Logger logger = Logger.getLogger(clazz.getName());
        return new Log() {
            @Override
            public boolean isInfoEnabled() {
                return logger.isLoggable(Level.INFO);
            }

            @Override
            public void info(String message) {
                logger.info(message);
            }

            @Override
            public void info(String message, Throwable t) {
                logger.log(Level.INFO, message, t);
            }

            @Override
            public void info(String format, Object... args) {
                StringBuilder sb = new StringBuilder();
                int from = 0;
                for (Object arg : args) {
                    int at = format.indexOf("{}", from);
                    if (at < 0) {
                        break;
                    }
                    sb.append(format, from, at).append(arg);
                    from = at + 2;
                }
                logger.info(sb.append(format.substring(from)).toString());
            }

            @Override
            public void warn(String message) {
                logger.warning(message);
            }

            @Override
            public void error(String message) {
                logger.severe(message);
            }

            @Override
            public void error(String message, Throwable t) {
                logger.log(Level.SEVERE, message, t);
            }
        };
    }
}
