/*
 * Shows a camera barcode view that decodes one code and returns its text to the caller.
 * decodeSingle registers this activity as the callback, and barcodeResult sets RESULT_OK and
 * finishes. The camera is started in onResume and stopped in onPause, following the activity's
 * visibility.
 */
package id.lanmevel.booking;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * Reads one barcode with the camera and returns its text as "result" (IdentSearchFragment,
 * request code 2).
 */
public class ScanActivity extends AppCompatActivity implements BarcodeCallback {
    DecoratedBarcodeView barcodeView;

    @Override
    public void barcodeResult(BarcodeResult result) {
        // This is the only place a result is set; leaving by Up finishes with none, so the caller
        // gets RESULT_CANCELED.
        setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Scan Nomor Uji");

        barcodeView = findViewById(R.id.barcode_scanner);
        barcodeView.setStatusText("Arahkan kamera ke barcode nomor uji");
        // A single decode: after the first code, this callback gets no more results.
        barcodeView.decodeSingle(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the camera preview and decoding while the screen is in front.
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera while another screen is on top.
        barcodeView.pause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
