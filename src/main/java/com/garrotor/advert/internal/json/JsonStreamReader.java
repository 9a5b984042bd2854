/*
 * Wraps android.util.JsonReader so callers step through JSON one token at a time. Each method
 * forwards to the wrapped reader and keeps its ordering rules and exceptions. peek reports the
 * next token as an int instead of the enum.
 */
package com.garrotor.advert.internal.json;

import android.util.JsonReader;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

/** Streaming JSON reader over android.util.JsonReader; peek() gives the JsonToken ordinal (8 = NULL). */
public class JsonStreamReader implements Closeable {
    private final JsonReader reader;

    public JsonStreamReader(Reader in) {
        reader = new JsonReader(in);
    }

    public void beginObject() throws IOException { reader.beginObject(); }
    public void endObject() throws IOException { reader.endObject(); }
    public void beginArray() throws IOException { reader.beginArray(); }
    public void endArray() throws IOException { reader.endArray(); }
    public boolean hasNext() throws IOException { return reader.hasNext(); }
    public String nextName() throws IOException { return reader.nextName(); }
    public String nextString() throws IOException { return reader.nextString(); }
    public int nextInt() throws IOException { return reader.nextInt(); }
    public double nextDouble() throws IOException { return reader.nextDouble(); }
    public void skipValue() throws IOException { reader.skipValue(); }
    /**
     * The ordinal follows JsonToken's declaration order, from BEGIN_ARRAY at 0 up to END_DOCUMENT
     * at 9, so callers compare against these numbers.
     */
    public int peek() throws IOException { return reader.peek().ordinal(); }

    @Override
    public void close() throws IOException {
        // Closing the JsonReader also closes the Reader passed to the constructor.
        reader.close();
    }
}
