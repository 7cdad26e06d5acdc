/*
 * Checks MovieImpl under Robolectric against fixed site pages and JSON data, giving each test a
 * fresh instance on which init has already run. The tests cover the tracker JSON, the list and
 * search pages with their paging, and the keyword filters. They also check how a list item picks
 * its image and categories, and how a detail page yields info lines and magnet downloads, or null
 * when it is blocked or unreadable.
 */
package com.lorbemex.btmovieimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorbemex.btmovieiter.Movie;
import com.lorbemex.btmovieiter.MovieDetail;
import com.lorbemex.btmovieiter.MovieDetail.MoviceDownload;
import com.lorbemex.btmovieiter.MovieInter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The plug-in's jobs as the host calls them, against the stand-in in stubs/ (started by Maven).
 */
@RunWith(RobolectricTestRunner.class)
public class MovieImplTest {

    /**
     * Base address for detail URLs; an expected detail link is this base plus the post id and
     * .html.
     */
    private static final String SITE = "http://www.gaoqingw.com/";

    private MovieInter movieInter;

    @Before
    public void init() {
        // Each test builds a new instance, so nothing left over from another test's calls can
        // change its result.
        movieInter = new MovieImpl();
        movieInter.init(RuntimeEnvironment.getApplication());
    }

    private static List<String> names(List<Movie> movies) {
        List<String> names = new ArrayList<>();
        for (Movie movie : movies) {
            names.add(movie.getName());
        }
        return names;
    }

    @Test
    public void trackersIsJsonOfAnnounceUrls() throws Exception {
        // Expects trackers() to return an object whose trackers object holds a tracker array of
        // strings; getJSONObject and getJSONArray throw JSONException if either key is absent,
        // which fails the test.
        JSONArray tracker = new JSONObject(movieInter.trackers()).getJSONObject("trackers").getJSONArray("tracker");
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < tracker.length(); i++) {
            urls.add(tracker.getString(i));
            // Every entry must end in /announce; the checks below only require these three URLs to
            // be present, not any list size or order.
            assertTrue(urls.get(i).endsWith("/announce"));
        }
        assertTrue(urls.contains("udp://tracker.opentrackr.org:1337/announce"));
        assertTrue(urls.contains("http://tracker.opentrackr.org:1337/announce"));
        assertTrue(urls.contains("https://t.quic.ws:443/announce"));
    }

    @Test
    public void httpTrackersGivesTheFetchedListWithoutLineBreaks() throws Exception {
        // The lines are joined with no separator, so the expected text is the file with its line
        // breaks removed; Path.of is resolved against the working directory, which must be the
        // project root.
        String expected = String.join("", Files.readAllLines(Path.of("stubs/trackers.json")));
        String fetched = movieInter.httpTrackers();
        assertEquals(expected, fetched);
        // Parsing checks that the text without line breaks is still a valid JSON object; the
        // constructor throws otherwise.
        new JSONObject(fetched);
    }

    @Test
    public void findMovieReadsPagesOneAndTwo() {
        // page 2 opens with an ad, an item with no article link, which is skipped
        assertEquals(Arrays.asList("流浪地球", "地球最后的夜晚", "地球上的星星", "夜色"),
                names(movieInter.getFindMovie()));
    }

    @Test
    public void highScoreMovieReadsPageOne() {
        List<Movie> movies = movieInter.getHighScoreMovie();
        assertEquals(Arrays.asList("流浪地球", "地球最后的夜晚"), names(movies));
        // The detail link is absolute: the site address, then the id, then .html.
        assertEquals(SITE + "101.html", movies.get(0).getDetailUrl());
    }

    @Test
    public void searchMovieTakesAZeroBasedPageIndex() {
        assertEquals(Arrays.asList("流浪地球", "地球最后的夜晚"), names(movieInter.searchMovie("地球", 0)));
        assertEquals(Arrays.asList("地球上的星星"), names(movieInter.searchMovie("地球", 1)));
    }

    @Test
    public void searchThatMatchesNothingIsEmpty() {
        assertTrue(movieInter.searchMovie("不存在的片名", 0).isEmpty());
    }

    @Test
    public void blacklistFromInitAndTheFixedKeywordDropNames() {
        // both titles are on the site: one holds a keyword from the fetched list, one the fixed keyword
        assertTrue(movieInter.searchMovie("抢先版", 0).isEmpty());
        assertTrue(movieInter.searchMovie("季节", 0).isEmpty());
        // A search whose match is not filtered still returns it, so the empty results above come
        // from the filters and not from the search itself.
        assertEquals(Arrays.asList("流浪地球"), names(movieInter.searchMovie("流浪地球", 0)));
    }

    @Test
    public void listItemTakesTheImageAfterTheSchemeAndDropsOneCategory() {
        List<Movie> movies = movieInter.getFindMovie();
        // one image: from its "//" on
        assertEquals("//img.standin.example/101.jpg", movies.get(0).getImageUrl());
        assertEquals(Arrays.asList("科幻"), movies.get(0).getCategories());
        // two images: the second
        assertEquals("//img.standin.example/103.jpg", movies.get(1).getImageUrl());
        assertEquals(Arrays.asList("剧情", "爱情"), movies.get(1).getCategories());
        // no "//" in the src: no image
        assertEquals("", movies.get(2).getImageUrl());
    }

    @Test
    public void movieDetailReadsTitleParagraphsAndMagnets() {
        MovieDetail detail = movieInter.getMovieDetail(SITE + "101.html");
        assertEquals("流浪地球", detail.getTitle());
        // Infos keeps each paragraph's text in order, including the text of any link, so the two
        // file names appear both here and in the downloads.
        assertEquals(Arrays.asList("◎导演　郭帆", "◎主演　吴京 / 屈楚萧", "【下载地址】流浪地球.1080p.mkv",
                "流浪地球.720p.mkv"), detail.getInfos());
        List<MoviceDownload> downloads = detail.getDownloads();
        assertEquals(2, downloads.size());
        assertEquals("流浪地球.1080p.mkv", downloads.get(0).getName());
        assertEquals("magnet:?xt=urn:btih:1011101110111011101110111011101110111011", downloads.get(1).getDownurl());
        // The separate download URL equals the first magnet link's address.
        assertEquals(downloads.get(0).getDownurl(), detail.getDownloadUrl());
    }

    @Test
    public void movieDetailIsNullWhenBlockedOrUnreadable() {
        assertNull("blacklisted title", movieInter.getMovieDetail(SITE + "102.html"));
        assertNull("paragraph with 美国", movieInter.getMovieDetail(SITE + "104.html"));
        assertNull("body with 色情", movieInter.getMovieDetail(SITE + "105.html"));
        assertNull("no article on the page", movieInter.getMovieDetail(SITE + "page/1"));
        assertNull("not found", movieInter.getMovieDetail(SITE + "999.html"));
    }

    @Test
    public void magnetLinksFallBackToTheBodyThenItsDivs() {
        // no link in a paragraph: the body's first link
        MovieDetail bare = movieInter.getMovieDetail(SITE + "107.html");
        assertEquals("magnet:?xt=urn:btih:1070707070707070707070707070707070707070", bare.getDownloadUrl());
        // the body's first link is no magnet: the div's
        MovieDetail inDiv = movieInter.getMovieDetail(SITE + "106.html");
        // Only the div's magnet counts, so the body's first link, which is not a magnet, is not
        // listed as a download.
        assertEquals(1, inDiv.getDownloads().size());
        assertEquals("沙丘.2160p.mkv", inDiv.getDownloads().get(0).getName());
        assertEquals("magnet:?xt=urn:btih:1060606060606060606060606060606060606060", inDiv.getDownloadUrl());
        // no magnet at all: no downloads and no download URL
        MovieDetail none = movieInter.getMovieDetail(SITE + "108.html");
        assertTrue(none.getDownloads().isEmpty());
        // With no magnet at all, the list is empty rather than null, while the download URL is
        // null.
        assertNull(none.getDownloadUrl());
    }
}
