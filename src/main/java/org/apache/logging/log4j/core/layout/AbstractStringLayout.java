package org.apache.logging.log4j.core.layout;

import java.nio.charset.Charset;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.util.Charsets;

/**
 * Abstract base class for Layouts that result in Strings. By default, the character set is UTF-8.
 */
public abstract class AbstractStringLayout extends AbstractLayout<String> {

    private final Charset charset;

    /**
     * Builds a StringLayout using the specified Charset.
     *
     * @param charset the character set to use, if {@code null}, the default is {@link Charsets#UTF_8}.
     */
    protected AbstractStringLayout(final Charset charset) {
        // Never null after construction; null falls back to UTF-8.
        this.charset = charset == null ? Charsets.UTF_8 : charset;
    }

    /**
     * Returns the result of {@link #toSerializable(LogEvent)} encoded using {@link #getCharset()}.
     *
     * @param event the log event to serialize
     * @return byte array encoded from {@link #toSerializable(LogEvent)} using {@link #getCharset()}
     */
    @Override
    public byte[] toByteArray(final LogEvent event) {
        // Encodes with the layout's charset, not the platform default, so bytes match
        // getCharset().
        return toSerializable(event).getBytes(this.charset);
    }

    /**
     * Returns {@code "text/plain"}.
     *
     * @return {@code "text/plain"}
     */
    @Override
    public String getContentType() {
        return "text/plain";
    }

    /**
     * Returns the StringLayout's character set.
     *
     * @return the StringLayout's character set.
     */
    protected Charset getCharset() {
        return this.charset;
    }

}
