/*
 * Scrapes a movie website's list pages, search results and detail pages with jsoup and turns them
 * into Movie and MovieDetail objects. init must run first because it fills FilterUtil's keyword
 * list, which every list method and getMovieDetail consult. List pages go through parseListPage
 * and then FilterUtil.filterMovies; detail pages are rejected by keyword and text checks before
 * getDownload collects magnet links from the post body. Failures are caught: list methods then
 * return whatever was collected, and getMovieDetail returns null.
 */
package com.lorbemex.btmovieimpl;

import android.content.Context;
import android.util.Log;

import com.lorbemex.btmovieiter.Movie;
import com.lorbemex.btmovieiter.MovieDetail;
import com.lorbemex.btmovieiter.MovieDetail.MoviceDownload;
import com.lorbemex.btmovieiter.MovieInter;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * gaoqingw.com 电影源实现
 */
public class GQWImpl implements MovieInter {

    public static final String TAG = "dev-MovieImpl";
    /**
     * Used as the timeout for every jsoup fetch in this class.
     */
    private static final int TIMEOUT_MILLIS = 10000;
    private static final String regIntro = "简\\s*介";
    Pattern pattern = Pattern
            .compile(regIntro);

    private Context context;

    /**
     * Both tracker methods return empty strings here; MovieImpl supplies the tracker lists itself.
     */
    @Override
    public String trackers() {
        return "";
    }

    @Override
    public String httpTrackers() {
        return "";
    }

    @Override
    public void init(Context context) {
        int versionCode = 1;
        String versionName = "1.0";
        Log.d(TAG, "version code: " + versionCode);
        Log.d(TAG, "version name: " + versionName);
        // Performs a blocking network fetch, so init has to complete before any list or detail
        // method runs.
        FilterUtil.initShieldList();
        this.context = context;
    }

    @Override
    public List<Movie> getFindMovie() {
        String pageUrl = "http://www.gaoqingw.com/page/%d";
        List<Movie> movieList = new ArrayList<>();
        // Fetches pages 1 and 2 (i is zero-based, the URL one-based); a page that fails to load is
        // skipped and the other page's movies are still returned.
        for (int i = 0; i < 2; i++) {
            String curUrl = String.format(pageUrl, i + 1);
            try {
                Document document = Jsoup.parse(new URL(curUrl), TIMEOUT_MILLIS);
                List<Movie> curList = parseListPage(document);
                FilterUtil.filterMovies(curList);
                movieList.addAll(curList);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return movieList;
    }

    @Override
    public List<Movie> getHighScoreMovie() {
        // Only the first list page, the same page getFindMovie loads first.
        String pageUrl = "http://www.gaoqingw.com/page/1";
        List<Movie> movieList = new ArrayList<>();
        try {
            Document document = Jsoup.parse(new URL(pageUrl), TIMEOUT_MILLIS);
            List<Movie> curList = parseListPage(document);
            FilterUtil.filterMovies(curList);
            movieList.addAll(curList);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return movieList;
    }

    @Override
    public MovieDetail getMovieDetail(String url) {
        try {
            Document document = Jsoup.parse(new URL(url), TIMEOUT_MILLIS);
            // selectFirst returns null when nothing matches, so a page without these elements ends
            // in a NullPointerException caught below and a null result.
            Element contentDiv = document.selectFirst("#content>.article_container");
            //title
            Element h1 = contentDiv.selectFirst("h1");
            String title = h1.text();

            Element post_content = contentDiv.selectFirst(".context>#post_content");
            String text = post_content.text();

            //先过滤关键字
            if (!FilterUtil.nameValid(title)) {
                return null;
            }

            //先过滤色情关键字
            if (!FilterUtil.contentValid(text)) {
                return null;
            }

            List<String> infos = new ArrayList<>();
            //下载地址
            List<MoviceDownload> moviceDownloadList = getDownload(contentDiv);

            Elements pList = post_content.select("p");
            for (int i = 0, count = pList.size(); i < count; i++) {
                Element pElement = pList.get(i);
                // wholeText keeps the paragraph's own whitespace, which is trimmed only once the
                // paragraph passes.
                String wholeText = pElement.wholeText();
                //有效性校验
                if (FilterUtil.contentTextValid(wholeText)) {
                    wholeText = wholeText.trim();
                    infos.add(wholeText);
                } else {
                    //含有"美国"字样
                    return null;
                }
            }
            MovieDetail movieDetail = new MovieDetail();
            movieDetail.setTitle(title);
            movieDetail.setInfos(infos);
            movieDetail.setDownloads(moviceDownloadList);
            // The first magnet link found becomes the primary download URL; with none, downloadUrl
            // is left unset.
            if(moviceDownloadList.size()!=0){
                movieDetail.setDownloadUrl(moviceDownloadList.get(0).getDownurl());
            }
            return movieDetail;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getMovieDetail error", e);
        }
        return null;
    }

    @Override
    public List<Movie> searchMovie(String key, int pageIndex) {
        String pageUrl = "http://www.gaoqingw.com/page/%d?s=%s";
        List<Movie> movieList = new ArrayList<>();
        try {
            // pageIndex is zero-based: pageIndex 0 and key "ab" request page 1 with s=ab; the key
            // is URL-encoded as UTF-8 so spaces and non-ASCII characters survive.
            String curUrl = String.format(pageUrl, pageIndex + 1, URLEncoder.encode(key, "utf-8"));
            Document document = Jsoup.parse(new URL(curUrl), TIMEOUT_MILLIS);
            List<Movie> curList = parseListPage(document);
            FilterUtil.filterMovies(curList);
            movieList.addAll(curList);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "searchMovie error", e);
        }
        return movieList;
    }

    //解析磁力下载地址
    private List<MoviceDownload> getDownload(Element contentDivElement) {
        // Three passes, each run only while nothing has been found: paragraphs of the post body,
        // the post body itself, then divs inside it. In each candidate element only the first a
        // tag among all descendants is looked at; it counts only if its href starts with
        // "magnet:?", and its text becomes the download name.
        List<MoviceDownload> downloadList = new ArrayList<>();
        Element post_content = contentDivElement.selectFirst(".context>#post_content");
        Elements pList = post_content.select("p");
        for (int i = 0; i < pList.size(); i++) {
            Element pElement = pList.get(i);
            Elements elementsByTag = pElement.getElementsByTag("a");
            // A paragraph whose first link is not a magnet link contributes nothing, even if a
            // later link in it is one.
            if (elementsByTag == null || elementsByTag.size() <= 0) {
                continue;
            }
            Element element = elementsByTag.get(0);
            String durl = element.attr("href");
            if (durl == null || !durl.startsWith("magnet:?")) {
                continue;
            }
            String name = element.wholeText();
            MoviceDownload bean = new MoviceDownload(name, durl);
            downloadList.add(bean);
        }
        if (downloadList.size() == 0) {
            //段落中未找到时从正文查找
            String selector = ".context>#post_content";
            // This selector normally matches only the post body, so the pass adds at most the
            // first link of the whole body.
            Elements postContentList = contentDivElement.select(selector);
            for (int i = 0; i < postContentList.size(); i++) {
                Element element = postContentList.get(i);
                Elements elementsByTag = element.getElementsByTag("a");
                if (elementsByTag == null || elementsByTag.size() <= 0) {
                    continue;
                }
                Element linkElement = elementsByTag.get(0);
                String durl = linkElement.attr("href");
                if (durl == null || !durl.startsWith("magnet:?")) {
                    continue;
                }
                String name = linkElement.wholeText();
                MoviceDownload bean = new MoviceDownload(name, durl);
                downloadList.add(bean);
            }
        }

        if (downloadList.size() == 0) {
            //仍未找到时从正文的div中查找
            Elements divList = post_content.select("div");
            for (int i = 0; i < divList.size(); i++) {
                Element element = divList.get(i);
                Elements elementsByTag = element.getElementsByTag("a");
                if (elementsByTag == null || elementsByTag.size() <= 0) {
                    continue;
                }
                Element linkElement = elementsByTag.get(0);
                String durl = linkElement.attr("href");
                if (durl == null || !durl.startsWith("magnet:?")) {
                    continue;
                }
                String name = linkElement.wholeText();
                MoviceDownload bean = new MoviceDownload(name, durl);
                downloadList.add(bean);
            }
        }
        return downloadList;
    }

    //解析电影列表
    private List<Movie> parseListPage(Document document) {
        List<Movie> movieList = new ArrayList<>();
        // Every direct child of ul#post_container is treated as one list item.
        Element postListElement = document.selectFirst("ul#post_container");
        if (document == null || postListElement == null) {
            return movieList;
        }
        Elements postListChildren = postListElement.children();
        for (Element element : postListChildren) {
            if (element == null) {
                continue;
            }
            String imgUrl = "";
            Elements thumbnailDiv = element.getElementsByClass("thumbnail");
            if (thumbnailDiv != null && thumbnailDiv.size() > 0) {
                Element divElement = thumbnailDiv.get(0);
                Elements aElement = divElement.getElementsByTag("a");
                if (aElement != null && aElement.size() > 0) {
                    Elements imgElements = aElement.get(0).getElementsByTag("img");
                    if (imgElements != null && imgElements.size() > 0) {
                        Element imgElement;
                        // When the link holds exactly two images the second is used; with one,
                        // three or more the first is used.
                        if (imgElements.size() == 2) {
                            imgElement = imgElements.get(1);
                        } else {
                            imgElement = imgElements.get(0);
                        }
                        String src = imgElement.attr("src");
                        if (src != null) {
                            int index = src.indexOf("//");
                            if (index == -1) {
                                imgUrl = "";
                            } else {
                                imgUrl = src.substring(src.indexOf("//"));
                            }
                        }
                    }
                }
            }
            // An item without an ".article a" link, such as an ad, is no movie and is skipped.
            Element detailElement = element.selectFirst(".article a");
            if (detailElement == null) {
                continue;
            }
            // The href is stored as is; getMovieDetail later passes it to new URL, which needs it
            // to be absolute.
            String detailUrl = detailElement.attr("href");
            String title = detailElement.text();

            List<String> categories = new ArrayList<>();
            // Category link texts under .info_category; one fixed category name is left out, and
            // an item with no links gets an empty list.
            Elements categoriesElements = element.select(".info>.info_category a");
            for (Element categoryElement : categoriesElements) {
                String category = categoryElement.text();
                if (!"电影天堂".equals(category)) {
                    categories.add(category);
                }
            }


            Movie movie = new Movie();
            movie.setName(title);
            movie.setDetailUrl(detailUrl);
            movie.setImageUrl(imgUrl);
            movie.setCategories(categories);

            movieList.add(movie);
        }
        return movieList;
    }

}
