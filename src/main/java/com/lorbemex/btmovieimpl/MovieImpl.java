/*
 * Implements MovieInter by delegating every movie list, search and detail call to a single GQWImpl
 * instance, while supplying tracker lists itself. trackers returns a fixed JSON text and
 * httpTrackers downloads one over the network, so both tracker methods work without init. init
 * must be called before the movie methods because it initializes the GQWImpl, which loads the
 * keyword blacklist those methods filter with. Each movie method returns exactly what GQWImpl
 * returns, including empty lists and null details on failure.
 */
package com.lorbemex.btmovieimpl;

import android.content.Context;
import android.util.Log;

import com.lorbemex.btmovieiter.Movie;
import com.lorbemex.btmovieiter.MovieDetail;
import com.lorbemex.btmovieiter.MovieInter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * 电影实现类
 */
public class MovieImpl implements MovieInter {

    /**
     * The one source all movie calls go to; it is created with this object, though the keyword
     * list it filters with is static in FilterUtil and so shared by every instance.
     */
    private GQWImpl source = new GQWImpl();

    @Override
    public String trackers() {
        // A fixed JSON object whose "trackers" member holds a "tracker" array of announce URLs
        // with udp, http and https schemes; callers get the same text each time and no network is
        // used.
        return "{\n" +
                "    \"trackers\":{\n" +
                "        \"tracker\":[\n" +
                "            \"udp://tracker.coppersurfer.tk:6969/announce\",\n" +
                "            \"udp://tracker.open-internet.nl:6969/announce\",\n" +
                "            \"udp://tracker.leechers-paradise.org:6969/announce\",\n" +
                "            \"udp://tracker.opentrackr.org:1337/announce\",\n" +
                "            \"udp://tracker.internetwarriors.net:1337/announce\",\n" +
                "            \"http://tracker.opentrackr.org:1337/announce\",\n" +
                "            \"http://tracker.internetwarriors.net:1337/announce\",\n" +
                "            \"udp://9.rarbg.to:2710/announce\",\n" +
                "            \"udp://9.rarbg.me:2710/announce\",\n" +
                "            \"udp://tracker.openbittorrent.com:80/announce\",\n" +
                "            \"udp://exodus.desync.com:6969/announce\",\n" +
                "            \"udp://tracker.torrent.eu.org:451/announce\",\n" +
                "            \"udp://tracker.tiny-vps.com:6969/announce\",\n" +
                "            \"udp://retracker.lanta-net.ru:2710/announce\",\n" +
                "            \"udp://tracker.cyberia.is:6969/announce\",\n" +
                "            \"udp://open.demonii.si:1337/announce\",\n" +
                "            \"udp://bt.xxx-tracker.com:2710/announce\",\n" +
                "            \"http://open.acgnxtracker.com:80/announce\",\n" +
                "            \"udp://explodie.org:6969/announce\",\n" +
                "            \"http://explodie.org:6969/announce\",\n" +
                "            \"udp://ipv4.tracker.harry.lu:80/announce\",\n" +
                "            \"http://retracker.mgts.by:80/announce\",\n" +
                "            \"udp://tracker.moeking.me:6969/announce\",\n" +
                "            \"udp://denis.stalker.upeer.me:6969/announce\",\n" +
                "            \"http://t.nyaatracker.com:80/announce\",\n" +
                "            \"udp://zephir.monocul.us:6969/announce\",\n" +
                "            \"udp://tracker.uw0.xyz:6969/announce\",\n" +
                "            \"udp://tracker.tvunderground.org.ru:3218/announce\",\n" +
                "            \"udp://tracker.trackton.ga:7070/announce\",\n" +
                "            \"udp://tracker.supertracker.net:1337/announce\",\n" +
                "            \"udp://tracker.nyaa.uk:6969/announce\",\n" +
                "            \"udp://tracker.msm8916.com:6969/announce\",\n" +
                "            \"udp://tracker.iamhansen.xyz:2000/announce\",\n" +
                "            \"udp://tracker.fixr.pro:6969/announce\",\n" +
                "            \"udp://tracker.filepit.to:6969/announce\",\n" +
                "            \"udp://tracker.filemail.com:6969/announce\",\n" +
                "            \"udp://tracker-udp.gbitt.info:80/announce\",\n" +
                "            \"udp://torrentclub.tech:6969/announce\",\n" +
                "            \"udp://retracker.netbynet.ru:2710/announce\",\n" +
                "            \"udp://retracker.maxnet.ua:80/announce\",\n" +
                "            \"udp://retracker.baikal-telecom.net:2710/announce\",\n" +
                "            \"udp://retracker.akado-ural.ru:80/announce\",\n" +
                "            \"udp://pubt.in:2710/announce\",\n" +
                "            \"udp://open.stealth.si:80/announce\",\n" +
                "            \"udp://carapax.net:6969/announce\",\n" +
                "            \"https://tracker.vectahosting.eu:2053/announce\",\n" +
                "            \"https://tracker.publictorrent.net:443/announce\",\n" +
                "            \"https://tracker.parrotsec.org:443/announce\",\n" +
                "            \"https://tracker.gbitt.info:443/announce\",\n" +
                "            \"https://tracker.fastdownload.xyz:443/announce\",\n" +
                "            \"https://t.quic.ws:443/announce\",\n" +
                "            \"http://web4.obit.ru:80/announce\",\n" +
                "            \"http://vps02.net.orel.ru:80/announce\",\n" +
                "            \"http://tracker.tvunderground.org.ru:3218/announce\",\n" +
                "            \"http://tracker.torrentyorg.pl:80/announce\",\n" +
                "            \"http://tracker.publictorrent.net:80/announce\",\n" +
                "            \"http://tracker.gbitt.info:80/announce\",\n" +
                "            \"http://tracker.bz:80/announce\",\n" +
                "            \"http://torrent.nwps.ws:80/announce\",\n" +
                "            \"http://share.camoe.cn:8080/announce\",\n" +
                "            \"http://retracker.joxnet.ru:80/announce\",\n" +
                "            \"http://open.acgtracker.com:1096/announce\",\n" +
                "            \"http://gwp2-v19.rinet.ru:80/announce\",\n" +
                "            \"http://carapax.net:6969/announce\",\n" +
                "            \"udp://home.penza.com.ru:6969/announce\",\n" +
                "            \"udp://chihaya.toss.li:9696/announce\",\n" +
                "            \"udp://bt.dy20188.com:80/announce\",\n" +
                "            \"https://t.overflow.biz:443/announce\",\n" +
                "            \"http://tracker.bt4g.com:2095/announce\",\n" +
                "            \"http://t.overflow.biz:80/announce\",\n" +
                "            \"http://t.acg.rip:6699/announce\",\n" +
                "            \"http://nibba.trade:1337/announce\",\n" +
                "            \"http://mail2.zelenaya.net:80/announce\",\n" +
                "            \"http://bt-tracker.gamexp.ru:2710/announce\",\n" +
                "            \"udp://tracker4.itzmx.com:2710/announce\",\n" +
                "            \"http://tracker4.itzmx.com:2710/announce\",\n" +
                "            \"http://tracker3.itzmx.com:6961/announce\",\n" +
                "            \"http://tracker2.itzmx.com:6961/announce\",\n" +
                "            \"http://tracker1.itzmx.com:8080/announce\",\n" +
                "            \"http://tracker01.loveapp.com:6789/announce\"\n" +
                "        ]\n" +
                "    }\n" +
                "}";
    }

    @Override
    public String httpTrackers() {
        // Reads the whole response body and returns it as text, or an empty string when the URL is
        // malformed or the connection or read fails.
        try {
            URL url = new URL("http://plugin.xl7.xunlei.com/7.9/normal/trackers.json");
            URLConnection urlConnection = url.openConnection();
            urlConnection.connect();
            // Bytes are decoded with the platform default charset, since none is given.
            InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
            StringBuilder builder = new StringBuilder();
            // try-with-resources closes the reader, and with it the underlying stream, even if a
            // read fails.
            try (BufferedReader bufferedReader = new BufferedReader(in)) {
                String str;
                while ((str = bufferedReader.readLine()) != null) {
                    // readLine drops line terminators, so lines are joined with nothing between
                    // them; a multi-line JSON body still parses the same, since its line breaks
                    // are only whitespace.
                    builder.append(str);
                }
            }
            // The text is returned unparsed; an empty body also gives an empty string, so callers
            // cannot tell it apart from a failed fetch.
            return builder.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void init(Context context) {
        // These locals are only logged; GQWImpl.init then logs its own values under the same tag.
        int versionCode = 15;
        String versionName = "15";
        Log.d("dev-MovieImpl", "version code: " + versionCode);
        Log.d("dev-MovieImpl", "version name: " + versionName);
        // Must run before the movie methods, as it loads the keyword list that nameValid and
        // filterMovies read.
        source.init(context);
    }

    /**
     * Movies from the source's first two list pages, after keyword filtering.
     */
    @Override
    public List<Movie> getFindMovie() {
        return source.getFindMovie();
    }

    /**
     * The filtered first list page of the source.
     */
    @Override
    public List<Movie> getHighScoreMovie() {
        return source.getHighScoreMovie();
    }

    /**
     * Null when the page fails to load or parse, or when the title or text is rejected by the
     * filters.
     */
    @Override
    public MovieDetail getMovieDetail(String url) {
        return source.getMovieDetail(url);
    }

    /**
     * pageIndex is zero-based and passed through unchanged; the source adds one when building the
     * page URL.
     */
    @Override
    public List<Movie> searchMovie(String key, int pageIndex) {
        return source.searchMovie(key, pageIndex);
    }

}
