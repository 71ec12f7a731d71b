package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the PDF viewer library, whose renderer (pdfium's native code) can't run here: it
 * opens the file and shows which of its pages were asked for, out of how many it holds, instead
 * of drawing them.
 */
public class PDFView extends TextView {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private int[] pages = new int[0];

        Configurator(File file) {
            this.file = file;
        }

        public Configurator pages(int... pages) {
            this.pages = pages;
            return this;
        }

        /**
         * These do nothing in this stub, unlike the library, which applies swipe, the scroll
         * handle and page spacing.
         */
        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        /** Opens the file and counts its pages; the pages asked for are counted from 0. */
        public void load() {
            try {
                Matcher page = PAGE.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
                int count = 0;
                while (page.find()) {
                    count++;
                }
                StringBuilder shown = new StringBuilder();
                for (int index : pages) {
                    shown.append(shown.length() > 0 ? ", " : "").append(index < count ? String.valueOf(index + 1) : "(" + (index + 1) + " missing)");
                }
                setText(file.getName() + ": pages " + shown + " of " + count);
            } catch (IOException e) {
                setText("Cannot open " + file.getName());
            }
        }
    }
}
