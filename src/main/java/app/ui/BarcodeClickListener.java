package app.ui;

import android.content.Intent;
import android.view.View;

/**
 * Starts a barcode scanner app for the product's barcode field.
 */
final class BarcodeClickListener implements View.OnClickListener {

    private HostActivity fragment;

    BarcodeClickListener(HostActivity fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The scanner returns the code in the "SCAN_RESULT" extra; request code 3 identifies it in
        // the fragment's onActivityResult.
        Intent scanIntent = new Intent("com.google.zxing.client.android.SCAN");
        this.fragment.startActivityForResult(scanIntent, 3);
    }

}
