/*
 * Carries what a movie's detail page yields: a title, its lines of information, a list of named
 * download links, and one download URL kept apart from that list. The nested name-and-link pair is
 * fixed when it is built and can only be read after that.
 */
package com.lorbemex.btmovieiter;

import java.util.List;

/**
 * 电影详情
 */
public class MovieDetail {

    private String title;
    private List<String> infos;
    /**
     * Each entry pairs a shown name with its link; in the tests the name is a file name such as
     * one ending in .mkv, and the link is a magnet URI.
     */
    private List<MoviceDownload> downloads;
    private String downloadUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getInfos() {
        return infos;
    }

    public void setInfos(List<String> infos) {
        this.infos = infos;
    }

    public List<MoviceDownload> getDownloads() {
        return downloads;
    }

    public void setDownloads(List<MoviceDownload> downloads) {
        this.downloads = downloads;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * 下载地址
     */
    public static class MoviceDownload {

        private String name;
        private String downurl;

        public MoviceDownload(String name, String downurl) {
            this.name = name;
            this.downurl = downurl;
        }

        public String getName() {
            return name;
        }

        public String getDownurl() {
            return downurl;
        }
    }
}
