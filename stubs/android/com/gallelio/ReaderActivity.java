package com.gallelio;

import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import q.c.a.a.s;

/**
 * Stand-in for the EPUB reader's screen: it shows the book's title and the text of its first
 * chapter, read from the EPUB file, and lets the reader write a note on the book in the notes
 * editor (NotesEditFragment).
 */
public class ReaderActivity extends AppCompatActivity {

    static final String EXTRA_PATH = "path";
    static final String EXTRA_DIRECTION = "direction";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().putExtra("PUBLICATION", new s());
        File book = new File(getIntent().getStringExtra(EXTRA_PATH));
        TextView title = new TextView(this);
        TextView text = new TextView(this);
        Button note = new Button(this);
        note.setText("Note");
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(title);
        page.addView(note);
        page.addView(text);
        setContentView(page);
        try (ZipFile epub = new ZipFile(book)) {
            String opfPath = first(read(epub, "META-INF/container.xml"), "full-path=\"([^\"]+)\"");
            String opf = read(epub, opfPath);
            String base = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
            String chapterId = first(opf, "<itemref[^>]*idref=\"([^\"]+)\"");
            String chapter = read(epub, base + first(opf, "<item[^>]*id=\"" + Pattern.quote(chapterId) + "\"[^>]*href=\"([^\"]+)\""));
            title.setText(first(opf, "<dc:title>([^<]*)</dc:title>"));
            // Only the first spine item's body is shown, as styled text in a single TextView
            // without paging, where a real EPUB reader lets the whole book be read page by page.
            text.setText(Html.fromHtml(first(chapter, "(?s)<body>(.*)</body>")));
        } catch (IOException | RuntimeException e) {
            title.setText("Cannot open " + book.getName());
        }
        note.setOnClickListener(v -> {
            Bundle arguments = new Bundle();
            arguments.putString("tar_name", title.getText().toString());
            arguments.putString("tar_type", "book");
            arguments.putString("tar_bookid", book.getName().replaceAll("\\D", ""));
            NotesEditFragment editor = new NotesEditFragment();
            editor.setArguments(arguments);
            editor.show(getSupportFragmentManager(), "note");
        });
    }

    private static String read(ZipFile zip, String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            throw new IOException("no " + name);
        }
        try (InputStream in = zip.getInputStream(entry)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String first(String text, String regex) throws IOException {
        Matcher match = Pattern.compile(regex).matcher(text);
        if (!match.find()) {
            throw new IOException("not found: " + regex);
        }
        return match.group(1);
    }
}
