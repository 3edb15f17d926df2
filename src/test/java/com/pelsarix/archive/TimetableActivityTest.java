/*
 * Checks the timetable screen opened from MainActivity's menu against timetable.json, which is
 * read straight from the shipped data. The test waits for the pager to settle, compares the shown
 * rows and the on-air highlight with the file, and then switches the day and channel tabs.
 * schedule builds the expected rows from the JSON. rows reads the shown rows and checks each
 * programme's date. list and titleColor reach into a pager page's RecyclerView.
 */
package com.pelsarix.archive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.pelsarix.archive.adapter.TimetablePagerAdapter;
import com.pelsarix.archive.retrofit.response.restful.bean.TimetableBean;
import com.pelsarix.archive.util.DateFormatter;
import com.pelsarix.archive.util.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import server.ArchiveServer;

/** The timetable screen on the weekly schedule the stand-in server serves. */
@RunWith(RobolectricTestRunner.class)
public class TimetableActivityTest {
    private ArchiveServer server;

    @Before
    public void setUp() {
        server = StubBackend.start(StubBackend.DATA);
        StubBackend.playbackService();
    }

    @After
    public void tearDown() {
        StubBackend.stop(server);
    }

    @Test
    public void aChannelsDayListsItsProgrammesWithTheCurrentOneMarkedAndSwitchesDayAndChannel() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(4); // Timetable
        // clickMenuItem only records the start request, so the activity is built here from the
        // captured intent.
        Intent opened = shadowOf(main).getNextStartedActivity();
        TimetableActivity activity = Robolectric.buildActivity(TimetableActivity.class, opened).setup().get();
        TabLayout channels = activity.findViewById(R.id.tl_timetableCategoryChannel);
        TabLayout days = activity.findViewById(R.id.tl_timetableChannel);
        ViewPager pager = activity.findViewById(R.id.vp_timetable);
        // the fragment loads 0.5 s after it opens and again when the update arrives: wait until
        // the pages have stayed the same for a while
        PagerAdapter[] pages = {null};
        // One-element arrays let the lambda update state, because a lambda can only capture
        // effectively final locals.
        int[] polls = {0};
        StubBackend.waitFor(() -> {
            // The counter grows while the adapter is non-null and is the same object as at the
            // last poll; any change or a null adapter resets it to 0. With waitFor polling every
            // 50 ms, 15 stable polls take about 0.75 s, which is longer than the 0.5 s load delay.
            polls[0] = pager.getAdapter() != null && pager.getAdapter() == pages[0] ? polls[0] + 1 : 0;
            pages[0] = pager.getAdapter();
            return polls[0] >= 15;
        });
        // The pager must hold seven pages; tab 0 must read today and tab 1 tomorrow.
        assertEquals(7, pager.getAdapter().getCount());

        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("Hongkong"));
        String today = DateUtil.getFormat("yyyy-MM-dd").format(day.getTime());
        String weekday = DateUtil.getFormat("EEE").format(day.getTime());
        // day is moved forward here and reused for tomorrow's weekday below, so it must not be
        // reset in between.
        day.add(Calendar.DATE, 1);
        String tomorrow = DateUtil.getFormat("yyyy-MM-dd").format(day.getTime());
        assertEquals(DateFormatter.formatDate(today), days.getTabAt(0).getText().toString());
        assertEquals(DateFormatter.formatDate(tomorrow), days.getTabAt(1).getText().toString());

        // today on channel 1: its weekday's programmes, and the one on air now in white
        RecyclerView list = list(pager, 0);
        assertEquals(schedule(1, weekday), rows(list, today));
        // Time is in seconds for the comparison with the schedule timestamps below: a programme is
        // on air when start <= now < end.
        long now = System.currentTimeMillis() / 1000;
        int white = ContextCompat.getColor(activity, R.color.colorWhite);
        List<TimetableBean> programmes = ((BaseQuickAdapter<TimetableBean, ?>) list.getAdapter()).getData();
        // The test waits for a white row instead of assuming the highlight is applied while rows
        // are bound. If no programme of the day is on air at this moment, waitFor fails.
        StubBackend.waitFor(() -> {
            for (int i = 0; i < programmes.size(); i++) {
                if (titleColor(list, i) == white) return true;
            }
            return false;
        });
        // Each row must be white exactly when it is on air, so a wrongly highlighted row fails as
        // well as a missing highlight.
        for (int i = 0; i < programmes.size(); i++) {
            TimetableBean programme = programmes.get(i);
            boolean onAir = programme.getScheduleStartTs() <= now && now < programme.getScheduleEndTs();
            assertEquals(programme.getProgramName(), onAir, titleColor(list, i) == white);
        }

        days.getTabAt(1).select();
        StubBackend.idle();
        assertEquals(1, pager.getCurrentItem());
        // day now holds tomorrow, so this is tomorrow's weekday on channel 1.
        assertEquals(schedule(1, DateUtil.getFormat("EEE").format(day.getTime())), rows(list(pager, 1), tomorrow));

        channels.getTabAt(2).select(); // Talk, channel 4
        // The old list reference belongs to the previous channel's page, so the wait ends only
        // when page 0 shows a different RecyclerView that has rows.
        StubBackend.waitFor(() -> list(pager, 0) != list && list(pager, 0).getAdapter().getItemCount() > 0);
        // Switching channel must return the pager to today's page.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(schedule(4, weekday), rows(list(pager, 0), today));
    }

    /** "start - end name" of the programmes timetable.json gives the channel on a weekday ("Mon"). */
    private static List<String> schedule(int channelId, String weekday) throws Exception {
        String json = new String(Files.readAllBytes(new File(StubBackend.DATA, "timetable.json").toPath()), StandardCharsets.UTF_8);
        List<String> rows = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("schedule")) {
            JsonObject block = e.getAsJsonObject();
            // A block counts if its channel_id matches and its days array holds the upper-cased
            // weekday. Programmes of every matching block are appended in file order.
            if (block.get("channel_id").getAsInt() == channelId
                    && block.getAsJsonArray("days").contains(new JsonPrimitive(weekday.toUpperCase(Locale.ENGLISH)))) {
                for (JsonElement p : block.getAsJsonArray("programs")) {
                    JsonObject programme = p.getAsJsonObject();
                    rows.add(programme.get("start").getAsString() + " - " + programme.get("end").getAsString()
                            + " " + programme.get("program_name").getAsString());
                }
            }
        }
        return rows;
    }

    /** The shown rows as "time title", each checked to be of the date. */
    private static List<String> rows(RecyclerView list, String date) {
        List<String> rows = new ArrayList<>();
        List<TimetableBean> programmes = ((BaseQuickAdapter<TimetableBean, ?>) list.getAdapter()).getData();
        for (int i = 0; i < programmes.size(); i++) {
            // A list showing another day's data fails here even if the titles match.
            assertEquals(date, programmes.get(i).getScheduleDate());
            // findViewHolderForAdapterPosition returns null for a row that is not laid out, so
            // every programme must have a bound row.
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            rows.add(((TextView) row.itemView.findViewById(R.id.timetable_item_time)).getText() + " "
                    + ((TextView) row.itemView.findViewById(R.id.timetable_item_title)).getText());
        }
        return rows;
    }

    private static int titleColor(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return ((TextView) row.itemView.findViewById(R.id.timetable_item_title)).getCurrentTextColor();
    }

    private static RecyclerView list(ViewPager pager, int page) {
        // The page's fragment is taken from the adapter's getItem, and its list is looked up by id
        // in that fragment's view.
        return ((TimetablePagerAdapter) pager.getAdapter()).getItem(page).getView()
                .findViewById(R.id.rv_fragment_timetable_channel_list);
    }
}
