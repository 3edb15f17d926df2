/*
 * Robolectric test of ChannelLoader against a server that the StubBackend.Server rule runs around
 * each test. Each load clears heard, calls ChannelLoader.getInstance().load with a recording
 * callback, waits for an answer and expects exactly one. The first forced load must store the
 * three channels in ChannelRepository in order, build the stream URL on the running server, and
 * publish the same list through ChannelDataObservable. A second forced load reports unchanged, and
 * an unforced load right after reports skipped. noting is public and static so other tests can
 * reuse the recording callback.
 */
package com.pelsarix.archive.manager;

import static org.junit.Assert.assertEquals;

import com.pelsarix.archive.StubBackend;
import com.pelsarix.archive.data.ChannelRepository;
import com.pelsarix.archive.observable.ChannelDataObservable;
import com.pelsarix.archive.retrofit.response.restful.bean.ChannelBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The channel list from the stand-in, kept by the repository, and what later loads report. */
@RunWith(RobolectricTestRunner.class)
public class ChannelLoaderTest {
    private final List<String> heard = new ArrayList<>();
    /**
     * The rule starts and stops the server around each test, and get gives its base URL for the
     * expected stream address.
     */
    @Rule
    public final StubBackend.Server server = new StubBackend.Server();

    @Test
    public void theListIsStoredAndPublishedThenFoundUnchangedAndAnUnforcedLoadSoonAfterIsSkipped() throws Exception {
        load(true, "loaded 3");
        List<ChannelBean> stored = new ChannelRepository(RuntimeEnvironment.getApplication()).getChannels();
        List<String> keys = new ArrayList<>();
        stored.forEach(channel -> keys.add(channel.getChannelKey()));
        assertEquals(Arrays.asList("881", "903", "am864"), keys);
        // The stream server is stored as an absolute URL on the running server, not as a relative
        // path.
        assertEquals(server.get().getUrl() + "/mobile/archive/android/media/live.wav", stored.get(0).getChannelStreamServer());
        // The published list must equal the stored one.
        assertEquals(stored, ChannelDataObservable.getInstance().getChannels());

        load(true, "unchanged");
        // Not forced and soon after the last load, so the loader answers skipped.
        load(false, "skipped");
    }

    private void load(boolean force, String expected) throws InterruptedException {
        heard.clear();
        ChannelLoader.getInstance().load(force, noting(heard));
        // Waits for the first answer, then the singleton-list check fails if a different or second
        // answer was heard.
        StubBackend.waitFor(() -> !heard.isEmpty());
        assertEquals(Collections.singletonList(expected), heard);
    }

    /** A callback that notes each answer of the loader in heard: "loaded <count>", "unchanged", "skipped" or "error". */
    public static ChannelLoader.LoadCallback noting(List<String> heard) {
        return new ChannelLoader.LoadCallback() {
            @Override
            public void onLoaded(List<ChannelBean> channels) {
                heard.add("loaded " + channels.size());
            }

            @Override
            public void onUnchanged() {
                heard.add("unchanged");
            }

            @Override
            public void onSkipped() {
                heard.add("skipped");
            }

            @Override
            public void onError() {
                heard.add("error");
            }
        };
    }
}
