/*
 * Shows a month calendar that marks each day the user recorded reading, and summarizes how many
 * days were read in the shown month. onCreate loads stored read dates from the database helper and
 * wraps each one in a ReadEntry. toDates and markDates turn those entries into green calendar
 * events. Scrolling to another month stores it in selectedMonth and then changes the month label,
 * and a text watcher on that label recounts the days and refreshes the count, summary, ranking and
 * performance image. Back and the toolbar up arrow close the navigation drawer before leaving the
 * screen.
 */
package com.calleto.Activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.google.android.material.navigation.NavigationView;
import com.calleto.R;
import com.calleto.Util.BookHelper;

import core.data.db.EncryptionHelper;
import core.data.model.ReadEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CarlendarActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{
    public Toolbar toolbar;
    TextView summaryText;
    String readSummary;
    ImageView performanceImage;
    int progressPercent;
    private static SharedPreferences loginPrefs;
    EncryptionHelper dbHelper;
    /**
     * Month key in "MM-yyyy" form, the same pattern onMonthScroll writes, so countReadDays always
     * receives one format; it starts as the current month when the activity is constructed.
     */
    SimpleDateFormat monthFormat = new SimpleDateFormat("MM-yyyy");
    Date today = new Date();
    String selectedMonth = ""+monthFormat.format(today);

    int readDays = 0;
    int dayOfMonth;
    /**
     * Parses each entry's "yyyy-MM-dd" string into a Date in the default time zone; Locale.US
     * keeps digit parsing independent of the device locale.
     */
    public List<Date> toDates(List<ReadEntry> dateList){
        //empty array to hold the date objects
        List<Date> dates = new ArrayList<Date>();
        //change the date format to match the format of our date object array
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        //loop through the dateList from the calling method and convert to the date object form and then store in the dates array
        for(ReadEntry date:dateList){
            try
            {
               // A string that fails to parse is logged and skipped, so the returned list can be
               // shorter than dateList.
               dates.add( format.parse(date.getDate()));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dates;
    }

    public void markDates(List<Date> dates, CompactCalendarView compactCalendar){
        for(int i = 0; i < dates.size();i++){
                String date ="Date: "+dates.get(i);
                // Adds one green event per date at that date's millisecond time; green is the
                // colour the summary text tells the user means a day was read.
                compactCalendar.addEvent(new Event(Color.rgb(0, 169, 143), dates.get(i).getTime(), "Some extra data that I want to store."));
                compactCalendar.invalidate();
                Log.d("Final Mobile Ui Date:", date);

        }

    }
    public String getSelectedMonth(){
        Log.d("Getting day ...", selectedMonth);
        return this.selectedMonth;
    }
    public boolean setSelectedMonth(String month){
        this.selectedMonth = month;
        return true;
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carlendar_main);
        final CompactCalendarView compactCalendarView = findViewById(R.id.compactcalendar_view);
        final TextView totalReadText = findViewById(R.id.totalReadTextView);
        final TextView topMonthText = findViewById(R.id.topMonthTextView);
        final TextView rankingText = findViewById(R.id.rankingTextView);
        final ReadEntry entryHelper = new ReadEntry();

        performanceImage = findViewById(R.id.img_performance);
        summaryText = findViewById(R.id.textView5);
        setSelectedMonth(selectedMonth);

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        SimpleDateFormat sdf2 = new SimpleDateFormat("MMMM-yyyy");
        String firstDay = sdf2.format(new Date());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        // userName may be null when the "login" preferences hold no such key; it is passed as-is
        // to getRankingText.
        loginPrefs = getSharedPreferences("login", this.MODE_PRIVATE);
        final String userName = loginPrefs.getString("userName", null);
        topMonthText.setText(firstDay);

        BookHelper.applyRtlLayout(getWindow(), this);
        toolbar = findViewById(R.id.toolbar_scd);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Rhapsody Study Tracker");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        dbHelper = new EncryptionHelper(this);
        List<String> savedDates  = dbHelper.getReadDates();
        final List<ReadEntry> entries = new ArrayList<>();
        ReadEntry entry;

        // Wrapping each stored string in a ReadEntry gives toDates and countReadDays one shared
        // list, and keeping it final lets the listeners below capture it.
        for(String date : savedDates){
            entry = new ReadEntry();
            entry.setDate(date);
            entries.add(entry);
        }

        readDays = entries.size();
        markDates(toDates(entries), compactCalendarView);

        // Zero is a fully transparent colour, so today gets no highlight and the green events are
        // the only marks.
        compactCalendarView.setCurrentDayBackgroundColor(0);
        compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {

            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                // Runs when the user swipes to another month; firstDayOfNewMonth drives both the
                // label text and the month key.
                SimpleDateFormat sdf2 = new SimpleDateFormat("MMMM-yyyy");
                // The date is formatted in the default time zone.
                String firstDay = sdf2.format(firstDayOfNewMonth);
                SimpleDateFormat sdf3 = new SimpleDateFormat("MM-yyyy");
                String monthYear = ""+sdf3.format(firstDayOfNewMonth);
                // This must come before setText below, because changing the label fires the text
                // watcher, which reads selectedMonth; in the other order it would count the
                // previous month.
                setSelectedMonth(monthYear);
                topMonthText.setText(firstDay);

            }
        });

        // The watcher is added only later, so the first setText did not trigger it and the current
        // month's figures are computed here directly; this value replaces the total count set at
        // 141.
        readDays = entryHelper.countReadDays(entries, getSelectedMonth());
        totalReadText.setText("The number of days Read is\t\t"+readDays);

        readSummary = "Green shows days read. You have read Rhapsody for <font color=#be0027><b>"+readDays+"</b></font> days";
        // fromHtml renders the font and bold tags, so the count appears bold and coloured inside
        // the sentence.
        summaryText.setText(Html.fromHtml(readSummary));
        SimpleDateFormat sdf4 = new SimpleDateFormat("dd");
        String dayOfMonth2 = sdf4.format(new Date());

        // Parsing "dd" gives 1 to 31, so the division below never divides by zero.
        dayOfMonth = Integer.parseInt(dayOfMonth2);
        rankingText.setText(entryHelper.getRankingText(dayOfMonth, readDays, userName));
        // Integer division truncates: 6 read days on the 15th gives 600/15 = 40, the average
        // image, while 4 read days gives 400/15 = 26, the bad image.
        progressPercent = (readDays*100)/dayOfMonth;
        if(readDays == 0){
            performanceImage.setImageResource(R.drawable.calendar_zero);
        }else {
            if (progressPercent < 30) {
                performanceImage.setImageResource(R.drawable.calendar_bad);
            } else if (progressPercent >= 30 && progressPercent < 70) {
                performanceImage.setImageResource(R.drawable.calendar_avg);
            } else if (progressPercent >= 70) {
                performanceImage.setImageResource(R.drawable.calendar_excellent);
            }
        }

        // readDays is cleared once the image is chosen; afterTextChanged computes it afresh for
        // each month it shows.
        readDays = 0;


        topMonthText.addTextChangedListener(new TextWatcher()  {
            // Each label change recounts read days for the stored month key and redraws every
            // figure that depends on it.
            public void afterTextChanged(Editable s)  {
                setSelectedMonth(selectedMonth);

                readDays = entryHelper.countReadDays(entries, getSelectedMonth());
                totalReadText.setText("The number of days Read is\t\t"+readDays);

                readSummary = "Green shows days read. You have read Rhapsody for <font color=#be0027><b>"+readDays+"</b></font> days";
                summaryText.setText(Html.fromHtml(readSummary));
                // For a scrolled month, the ranking measures against that month's day count rather
                // than today's day of month.
                String ranking = entryHelper.getRankingText(entryHelper.getDayCount(getSelectedMonth()), readDays, userName);
                rankingText.setText(ranking);

                // Like the ranking, the image follows the shown month's read days over its day count.
                progressPercent = (readDays*100)/entryHelper.getDayCount(getSelectedMonth());
                if(readDays == 0){
                    performanceImage.setImageResource(R.drawable.calendar_zero);
                }else {
                    if (progressPercent < 30) {
                        performanceImage.setImageResource(R.drawable.calendar_bad);
                    } else if (progressPercent >= 30 && progressPercent < 70) {
                        performanceImage.setImageResource(R.drawable.calendar_avg);
                    } else if (progressPercent >= 70) {
                        performanceImage.setImageResource(R.drawable.calendar_excellent);
                    }
                }

            }

            public void 	beforeTextChanged(CharSequence s, int start, int count, int after)  {

            }

            public void 	onTextChanged(CharSequence s, int start, int before, int count)  {

            }
        });


    }
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Every item, whatever its id, just closes the drawer, and returning true marks the
        // selection as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Sends the toolbar up arrow through onBackPressed, so an open drawer closes first and
        // only a second press leaves the screen.
        onBackPressed();
        return true;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated.
        return true;
    }




}
