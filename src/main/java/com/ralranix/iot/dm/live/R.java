package com.ralranix.iot.dm.live;

public final class R {
    private R() {
        // This class is not publicly instantiable.
    }
}
