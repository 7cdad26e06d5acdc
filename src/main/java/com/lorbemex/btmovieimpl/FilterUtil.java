/*
 * Decides which movie names and page texts are kept, using a keyword list fetched once over the
 * network plus a few fixed words. initShieldList fills the shared static list, and nameValid and
 * filterMovies read it, so initShieldList has to run before either; until then the list is null.
 * contentValid and contentTextValid check fixed words only and do not depend on that list.
 */
package com.lorbemex.btmovieimpl;

import com.lorbemex.btmovieiter.Movie;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 过滤util
 */
public class FilterUtil {

    static String TAG = "FilterUtil";

    //过滤关键字
    private static List<String> shieldList;

    //匹配"类型：剧情"
    static Pattern pattern = Pattern
            .compile("类型\\s*[:：]\\s*剧情\\s*[^\\s/]");

    /**
     * Each call replaces the list with a new empty one, so keywords from an earlier call are
     * dropped before the fetch starts.
     */
    public static void initShieldList() {
        shieldList = new ArrayList<>();
        try {
            URL url = new URL("https://api.blacklist-service.example/webplatform/api/btsearch/keyword_blacklist");
            URLConnection urlConnection = url.openConnection();
            urlConnection.connect();
            InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
            StringBuilder builder = new StringBuilder();
            try (BufferedReader bufferedReader = new BufferedReader(in)) {
                String str;
                while ((str = bufferedReader.readLine()) != null) {
                    builder.append(str);
                }
            }
            // The response body is parsed as a JSON array and every element is added in its string
            // form, e.g. ["a","b"] gives the keywords a and b.
            JSONArray jsonArray = new JSONArray(builder.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                shieldList.add(jsonArray.get(i).toString());
            }

            // This fixed keyword is added only after a successful fetch and parse; when either
            // fails the exception is printed and the list stays empty, which makes nameValid
            // accept every name.
            shieldList.add("季节与季节之间");

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 过滤色情
     * @param content
     * @return true 有效，false无效
     */
    public static boolean contentValid(String content) {
        // Plain substring checks: content containing any one of the three fixed words is invalid;
        // isJuqing returns false, so it never changes the result.
        if (content.contains("色情")
                || content.contains("情色")
                || content.contains("情涩")
                || isJuqing(content)
                ) {
            return false;
        }
        return true;
    }

    /**
     * 过滤含有"美国"字样的文本
     *
     * @param content
     * @return true 有效，false无效
     */
    public static boolean contentTextValid(final String content) {
        if (content.contains("美国")) {
            return false;
        }
        return true;
    }

    /**
     * 过滤电影列表，主要是过滤关键字
     *
     * @param movieList
     */
    public static void filterMovies(final List<Movie> movieList) {
        // Matches are gathered first and removed afterwards because removing from movieList inside
        // the for-each loop would throw ConcurrentModificationException.
        List<Movie> deleteList = new ArrayList<>();
        for (Movie movie : movieList) {
            if (!nameValid(movie.getName())) {
                deleteList.add(movie);
            }
        }
        movieList.removeAll(deleteList);
    }

    /**
     * 根据关键字过滤
     * @param name
     * @return
     */
    public static boolean nameValid(String name) {
        // Substring match against each keyword, stopping at the first hit: the name "ab" is
        // rejected by the keyword "b". With an empty list every name is valid.
        for (String keyword : shieldList) {
            if (name.contains(keyword)) {
                return false;
            }
        }
        return true;
    }

    //暂不按剧情类型过滤
    private static boolean isJuqing(String content) {
        return false;
    }
}
