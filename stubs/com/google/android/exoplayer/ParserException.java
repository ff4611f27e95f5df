// Stand-in for the ExoPlayer v1 (r1.5.x) ParserException: the IOException a manifest parser throws on bad input.
package com.google.android.exoplayer;

import java.io.IOException;

public class ParserException extends IOException {

    public ParserException(String message) {
        super(message);
    }

    public ParserException(Throwable cause) {
        super(cause);
    }
}
