/*
 * Displays two pages of a PDF kept in the app's private files directory, with the pages chosen by
 * today's day of the month. onCreate reads the toolbar title and book name from the launching
 * Intent, builds the file path and calls loadPdf, which sets the page range and loads through the
 * PDFView configurator. The activity implements the PDFView listener interfaces, and both
 * loadComplete and onPageError dismiss the progress dialog created in onCreate. A permission
 * result with code 42042 opens a system picker for PDF files.
 */
package com.calleto.Activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.calleto.R;
import com.calleto.Util.BookHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PDFReadActivity extends AppCompatActivity implements
        OnPageChangeListener,
        OnLoadCompleteListener,
        OnPageErrorListener {
    public Toolbar toolbar;
    private PDFView pdfView;
    private ProgressDialog progressDialog;
    /**
     * File name under AndroidEBook in the app's files directory, taken from the bookname extra.
     */
    private String bookName;


    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    @Override
    public void loadComplete(int pageCount) {
        // Dismisses the dialog once the document reports its page count.
        progressDialog.dismiss();
    }

    /**
     * Page indices passed to the configurator; loadPdf sets both on every call.
     */
    int pageFrom, pageTo;
    SimpleDateFormat dayFormat;


    /**
     * Picks the day's two pages, then configures swipe, a scroll handle and spacing before loading
     * the file.
     */
    public void loadPdf(File file) {

        dayFormat = new SimpleDateFormat("d");
        // Pattern d gives the day without padding, 1 to 31, so every value has a case below.
        int dayOfMonth = Integer.parseInt(dayFormat.format(new Date()));

        // Days step by two pages, with a gap of four after days 7, 14, 21 and 28: day 1 gives
        // pages 5 and 6, day 7 gives 17 and 18, day 8 gives 21 and 22, and day 29 gives 69 and 70.
        switch (dayOfMonth) {
            case 1:
                pageFrom = 5;
                pageTo = pageFrom + 1;
                break;
            case 2:
                pageFrom = 7;
                pageTo = pageFrom + 1;
                break;
            case 3:
                pageFrom = 9;
                pageTo = pageFrom + 1;
                break;
            case 4:
                pageFrom = 11;
                pageTo = pageFrom + 1;
                break;
            case 5:
                pageFrom = 13;
                pageTo = pageFrom + 1;
                break;
            case 6:
                pageFrom = 15;
                pageTo = pageFrom + 1;
                break;
            case 7:
                pageFrom = 17;
                pageTo = pageFrom + 1;
                break;
            case 8:
                pageFrom = 21;
                pageTo = pageFrom + 1;
                break;
            case 9:
                pageFrom = 23;
                pageTo = pageFrom + 1;
                break;
            case 10:
                pageFrom = 25;
                pageTo = pageFrom + 1;
                break;
            case 11:
                pageFrom = 27;
                pageTo = pageFrom + 1;
                break;
            case 12:
                pageFrom = 29;
                pageTo = pageFrom + 1;
                break;
            case 13:
                pageFrom = 31;
                pageTo = pageFrom + 1;
                break;
            case 14:
                pageFrom = 33;
                pageTo = pageFrom + 1;
                break;
            case 15:
                pageFrom = 37;
                pageTo = pageFrom + 1;
                break;
            case 16:
                pageFrom = 39;
                pageTo = pageFrom + 1;
                break;
            case 17:
                pageFrom = 41;
                pageTo = pageFrom + 1;
                break;
            case 18:
                pageFrom = 43;
                pageTo = pageFrom + 1;
                break;
            case 19:
                pageFrom = 45;
                pageTo = pageFrom + 1;
                break;
            case 20:
                pageFrom = 47;
                pageTo = pageFrom + 1;
                break;
            case 21:
                pageFrom = 49;
                pageTo = pageFrom + 1;
                break;
            case 22:
                pageFrom = 53;
                pageTo = pageFrom + 1;
                break;
            case 23:
                pageFrom = 55;
                pageTo = pageFrom + 1;
                break;
            case 24:
                pageFrom = 57;
                pageTo = pageFrom + 1;
                break;
            case 25:
                pageFrom = 59;
                pageTo = pageFrom + 1;
                break;
            case 26:
                pageFrom = 61;
                pageTo = pageFrom + 1;
                break;
            case 27:
                pageFrom = 63;
                pageTo = pageFrom + 1;
                break;
            case 28:
                pageFrom = 65;
                pageTo = pageFrom + 1;
                break;
            case 29:
                pageFrom = 69;
                pageTo = pageFrom + 1;
                break;
            case 30:
                pageFrom = 71;
                pageTo = pageFrom + 1;
                break;
            case 31:
                pageFrom = 73;
                pageTo = pageFrom + 1;
                break;

        }


        PDFView.Configurator configurator = this.pdfView.fromFile(file);
        // pages limits the view to the listed page indices, so only these two are shown.
        configurator.pages(pageFrom, pageTo);


        configurator.enableSwipe(true);
        configurator.scrollHandle(new DefaultScrollHandle(this));
        // Gap between the displayed pages.
        final int sizePx = 10;
        configurator.spacing(sizePx);
        // Nothing is rendered until load is called, so every option must be set before this line.
        configurator.load();


    }

    @Override
    public void onPageError(int page, Throwable error) {
        // A page that fails to render ends the wait and shows a short toast.
        this.progressDialog.dismiss();
        Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks the system for an app that returns application/pdf content, with the result returned
     * under request code 42; if no such app exists, a toast is shown instead.
     */
    void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        try {
            startActivityForResult(intent, 42);
        } catch (ActivityNotFoundException unused) {
            Toast.makeText(this, "error_launchPicker", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_pdfview);
        BookHelper.applyRtlLayout(getWindow(), this);


        Intent intent = getIntent();
        intent.getStringExtra("link");
        // Title text for the toolbar, taken from the toolbarTitle extra.
        String stringExtra = intent.getStringExtra("toolbarTitle");
        intent.getStringExtra("type");
        bookName = intent.getStringExtra("bookname");
        // Created here so that loadComplete and onPageError have a dialog to dismiss.
        progressDialog = new ProgressDialog(this);
        toolbar = findViewById(R.id.toolbar_pdfView);
        toolbar.setTitle(stringExtra);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        pdfView = findViewById(R.id.pdfView_activity);
        pdfView.setBackgroundColor(Color.LTGRAY);
        LinearLayout linearLayout = findViewById(R.id.linearLayout_main);
        // Path is the files directory, then AndroidEBook, then the book name; loadPdf opens it
        // directly, with no existence check here.
        String path = getFilesDir().getAbsolutePath() + "/AndroidEBook/" + bookName;
        loadPdf(new File(path));

    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        // Only request code 42042 opens the picker, and only when the first permission was granted
        // (0 is PackageManager.PERMISSION_GRANTED); a denial or an empty result does nothing.
        if (i == 42042 && iArr.length > 0 && iArr[0] == 0) {
            openFilePicker();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's Up arrow behaves the same as Back.
        onBackPressed();
        return true;
    }
}
