// Stand-in for jsrt's reader error (the library is not served).
package org.fredy.jsrt.api;

public class SRTReaderException extends RuntimeException {
    public SRTReaderException(String message) {
        super(message);
    }
}
