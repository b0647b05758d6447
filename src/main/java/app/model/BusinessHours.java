/*
 * Parses one comma-separated business-hours record, keeps its parts and formats them back for
 * display or storage. The constructor splits the text into a week type, colon-separated day
 * numbers, an eight-digit open-then-close time and a validity flag. toString rebuilds that same
 * form, serialize writes only days and times, and toMap collects the display forms: Chinese
 * weekday text and HH:MM times.
 */
package app.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class BusinessHours {

    private String closeTime;
    private ArrayList<String> days;
    private String openTime;
    private boolean valid;
    private String weekType;

    /**
     * Needs at least four fields and a third field of at least four characters, or indexing
     * throws. Example: "2,1:3:5,09001800,1" gives week type 2, days 1, 3 and 5, open 0900, close
     * 1800 and valid true; any flag other than 1 means false.
     */
    public BusinessHours(String teamtime) {
        String[] hours = teamtime.split(",");
        this.weekType = hours[0];
        this.days = new ArrayList(Arrays.asList(hours[1].split(":")));
        this.openTime = hours[2].substring(0, 4);
        this.closeTime = hours[2].substring(4);
        this.valid = hours[3].equals("1");
    }

    public String getCloseTime() {
        return this.closeTime;
    }

    public String getCloseTimeText() {
        // Assumes HHMM text, so 1800 becomes 18:00.
        return this.closeTime.substring(0, 2) + ":" + this.closeTime.substring(2);
    }

    public java.util.HashMap<java.lang.String, java.lang.Object> toMap() {

        HashMap<String, Object> result = new HashMap<String, Object>();

        result.put("weekType", getWeekType());
        result.put("weekly", getWeekText());
        result.put("opentime", getOpenTimeText());
        result.put("closetime", getCloseTimeText());
        result.put("valid", isValid());
        return result;
    }

    public String getOpenTime() {
        return this.openTime;
    }

    public String getOpenTimeText() {
        return this.openTime.substring(0, 2) + ":" + this.openTime.substring(2);
    }

    public String serialize() {
        String daytext = "";
        Iterator iterator = this.days.iterator();
        while (iterator.hasNext()) {
            daytext = new StringBuilder().append(daytext).append((String) iterator.next()).append(":").toString();
        }
        // Drops the trailing colon; with no days the text is empty and substring(0, -1) throws.
        daytext = daytext.substring(0, daytext.length() - 1);
        // Omits week type and validity, giving for example "1:3:5,09001800", which is not the
        // constructor's format; toString is.
        return daytext + "," + this.openTime + this.closeTime;
    }

    public String getWeekType() {
        return this.weekType;
    }

    public String getWeekText() {
        String daytext = "";
        String[] weekdays = new String[]{"一", "二", "三", "四", "五", "六", "日"};
        // Each day number 1 to 7 picks the Monday-to-Sunday character after 周, joined by 、, so
        // days 1, 3 and 7 give 周一、周三、周日; numbers outside 1 to 7 or non-numeric text throw.
        for (int i = 0; i < this.days.size(); i++) {
            daytext = new StringBuilder().append(daytext).append("周").append(weekdays[Integer.parseInt(this.days.get(i)) - 1]).append("、").toString();
        }
        return daytext.substring(0, daytext.length() - 1);
    }

    public boolean isValid() {
        return this.valid;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setWeekType(String weekType) {
        this.weekType = weekType;
    }

    public void setDays(ArrayList<String> days) {
        this.days = days;
    }

    @Override
    public String toString() {
        String daytext = "";
        Iterator iterator = this.days.iterator();
        while (iterator.hasNext()) {
            daytext = new StringBuilder().append(daytext).append((String) iterator.next()).append(":").toString();
        }
        daytext = daytext.substring(0, daytext.length() - 1);
        // Validity is written back as 1 or 0, so this output can be passed to the constructor
        // again.
        return this.weekType + "," + daytext + "," + this.openTime + this.closeTime + "," + (this.valid ? "1" : "0");
    }

}
