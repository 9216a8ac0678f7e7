/*
 * Receives a scan's outcome: a decoded ZXing result with extras, or an exception.
 */
package com.dordator.android.happystudy.activitys.qrcode;

import android.os.Bundle;

import com.google.zxing.Result;

public interface ScanListener {
    void scanResult(Result rawResult, Bundle bundle);

    void scanError(Exception e);
}
