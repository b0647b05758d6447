/*
 * Unit checks on model classes under Robolectric: the CountdownTimer singleton's ticks on the main
 * looper, BusinessHours parsing and output, OrderInfo's AI status, and Gson reading a nested
 * search result. The timer test shares the singleton with any other user of it, so it removes its
 * observer in finally whatever the assertions do.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Test
    public void ticksRemainingTimeUntilReset() {
        // getInstance hands back a shared timer, so the observer added below must be removed again
        // to keep later tests from receiving its ticks.
        CountdownTimer timer = CountdownTimer.getInstance();
        List<Object> ticks = new ArrayList<>();
        Observer observer = (o, text) -> ticks.add(text);
        timer.addObserver(observer);
        try {
            timer.setState((short) 1);
            // 125000 ms is 2 min 5 s. After the looper idles, the first text reads 2分5秒 or 2分4秒,
            // depending on whether a second was already counted off.
            timer.start(125000);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ticks.get(0).toString().matches("2分[45]秒"));
            assertTrue(timer.isActive());
            // Leaving state 1/2 stops the ticks: one last notice with the last text, then none.
            timer.reset();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // If the timer were still running, idling three seconds would add about three ticks.
            // Two ticks is the first one plus the one closing notice from reset, which repeats the
            // last text.
            assertEquals(2, ticks.size());
            assertEquals(ticks.get(0), ticks.get(1));
            assertFalse(timer.isActive());
        } finally {
            timer.deleteObserver(observer);
        }
    }

    @Test
    public void businessHoursParseAndSerialize() {
        // The comma-separated fields hold weekdays "1:3:5" (shown as 周一、周三、周五) and "09001800"
        // (opening at 09:00). serialize keeps only these two middle fields, while toString returns
        // the full input.
        BusinessHours hours = new BusinessHours("1,1:3:5,09001800,1");
        assertEquals("周一、周三、周五", hours.getWeekText());
        assertEquals("09:00", hours.getOpenTimeText());
        assertEquals("1:3:5,09001800", hours.serialize());
        assertEquals("1,1:3:5,09001800,1", hours.toString());
    }

    @Test
    public void aiStatusFollowsStatusAndType() {
        OrderInfo order = new OrderInfo("1", "13000000000", "0");
        order.setType((short) 3);
        // With type 3 and the default status, the answer turns on the flag alone. After status 2
        // the order counts as having AI even with the flag false.
        assertEquals("NO_ORDER_AI", order.getAiStatus(true));
        assertEquals("NO_SUPPORT_AI", order.getAiStatus(false));
        order.setStatus((short) 2);
        assertEquals("HAS_ORDER_AI", order.getAiStatus(false));
    }

    @Test
    public void searchResultListReadsFromJson() {
        // Gson maps the nesting item → list → objects with name and description onto ItemHolder's
        // getters.
        ItemHolder holder = new com.google.gson.Gson().fromJson(
                "{\"item\":{\"list\":[{\"name\":\"营业厅\",\"description\":\"路1号\"}]}}", ItemHolder.class);
        assertEquals("路1号", holder.getItem().getList().get(0).getDescription());
    }
}
