package com.scanner.library.utils;

import com.google.zxing.Result;

/** What a picture's decoding found: its code, or nothing readable. */
public interface DecodeCallback {
    /**
     * Called on the thread that ran the DecodeTask.
     */
    void onDecodeFailed();

    void onDecodeSuccess(Result decodeResult);
}
