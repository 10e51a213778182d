package org.apache.logging.log4j.status;

import java.io.Closeable;

import org.apache.logging.log4j.Level;

/**
 * Used by StatusLogger to listen for StatusData elements.
 */
public interface StatusListener extends Closeable {

    /**
     * Logs the given StatusData element.
     * @param data The StatusData element to log.
     */
    void log(StatusData data);

    /**
     * The Level of status events that this listener is interested in receiving.
     * @return The level.
     */
    Level getStatusLevel();

}
