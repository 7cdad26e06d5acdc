/*
 * Drives a MovieInter implementation the way a host app would, under Robolectric, and prints each
 * result to standard output. It calls init with the Robolectric application first, then both
 * tracker methods, both list methods and a search built from system properties. It then fetches
 * and prints the detail page named by the detail property or by the first search hit; if that
 * gives null, it prints null and stops.
 */
package com.lorbemex.btmovieimpl;

import com.lorbemex.btmovieiter.Movie;
import com.lorbemex.btmovieiter.MovieDetail;
import com.lorbemex.btmovieiter.MovieDetail.MoviceDownload;
import com.lorbemex.btmovieiter.MovieInter;

import java.util.List;
import java.util.Objects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the host app's part, which is not here, under Robolectric, and prints what the
 * plug-in gives. Its name keeps it out of the test run; start it with
 * mvn -B -q test -Dtest=HostExample -Dkey=KEY -Dpage=0 [-Ddetail=URL]
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() {
        // requireNonNull stops the run at once with that message when -Dkey is missing; page
        // defaults to 0, and a value that is not a number throws NumberFormatException.
        String key = Objects.requireNonNull(System.getProperty("key"), "give -Dkey=KEY");
        int page = Integer.parseInt(System.getProperty("page", "0"));

        MovieInter movieInter = new MovieImpl();
        // init comes before every other call, as the interface requires.
        movieInter.init(RuntimeEnvironment.getApplication());
        System.out.println("trackers(): " + movieInter.trackers());
        System.out.println("httpTrackers(): " + movieInter.httpTrackers());
        print("getFindMovie()", movieInter.getFindMovie());
        print("getHighScoreMovie()", movieInter.getHighScoreMovie());
        List<Movie> found = movieInter.searchMovie(key, page);
        print("searchMovie(" + key + ", " + page + ")", found);

        // The detail property takes precedence over the first hit; if neither exists, url stays
        // null and the run ends after the search.
        String url = System.getProperty("detail", found.isEmpty() ? null : found.get(0).getDetailUrl());
        if (url == null) {
            return;
        }
        MovieDetail detail = movieInter.getMovieDetail(url);
        System.out.println("getMovieDetail(" + url + "):");
        if (detail == null) {
            System.out.println("  null");
            return;
        }
        System.out.println("  title: " + detail.getTitle());
        for (String info : detail.getInfos()) {
            System.out.println("  info: " + info);
        }
        for (MoviceDownload download : detail.getDownloads()) {
            System.out.println("  download: " + download.getName() + " " + download.getDownurl());
        }
        System.out.println("  downloadUrl: " + detail.getDownloadUrl());
    }

    private static void print(String call, List<Movie> movies) {
        System.out.println(call + ": " + movies.size() + " movies");
        for (Movie movie : movies) {
            System.out.println("  " + movie.getName() + " | " + movie.getDetailUrl() + " | " + movie.getImageUrl()
                    + " | " + movie.getCategories());
        }
    }
}
