package core.data.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * A day on which the devotional was read (yyyy-MM-dd), and the study tracker's sums over such days.
 */
public class ReadEntry {

    private String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /** How many of the entries fall in the month given as MM-yyyy. */
    public int countReadDays(List<ReadEntry> entries, String monthYear) {
        int count = 0;
        for (ReadEntry entry : entries) {
            String date = entry.getDate();
            // Rebuilds MM-yyyy from yyyy-MM-dd: characters 5-7 give the month and 0-4 the year. A
            // null date or one shorter than 7 characters is skipped.
            if (date != null && date.length() >= 7 && (date.substring(5, 7) + "-" + date.substring(0, 4)).equals(monthYear)) {
                count++;
            }
        }
        return count;
    }

    /** The number of days of the month given as MM-yyyy. */
    public int getDayCount(String monthYear) {
        Calendar month = Calendar.getInstance();
        try {
            month.setTime(new SimpleDateFormat("MM-yyyy").parse(monthYear));
        } catch (ParseException e) {
            // A month that does not parse gives 0 days, and getRankingText then takes the percent
            // as 0.
            return 0;
        }
        // getActualMaximum follows the calendar, so February gives 28 or 29 by year.
        return month.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** A word on how faithfully the user read: readDays of the days counted, in the same bands as the tracker's images. */
    public String getRankingText(int days, int readDays, String userName) {
        String name = userName == null ? "" : userName + ", ";
        // Integer division truncates: 9 of 30 days gives 30 percent, but 8 of 30 gives 26.
        int percent = days > 0 ? readDays * 100 / days : 0;
        // No reads at all is checked before the bands, even when days is 0.
        if (readDays == 0) {
            return name + "start reading today!";
        } else if (percent < 30) {
            return name + "you read on " + readDays + " of " + days + " days. Keep going!";
        } else if (percent < 70) {
            return name + "you read on " + readDays + " of " + days + " days. Well done!";
        }
        return name + "you read on " + readDays + " of " + days + " days. Excellent!";
    }
}
