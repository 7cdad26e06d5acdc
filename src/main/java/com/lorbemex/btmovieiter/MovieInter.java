package com.lorbemex.btmovieiter;

import android.content.Context;

import java.util.List;

/**
 * 宿主加载插件时使用的电影源接口
 */
public interface MovieInter {

    /**
     * 固定的tracker列表（JSON）
     */
    String trackers();

    /**
     * 从网络获取的tracker列表
     */
    String httpTrackers();

    /**
     * 初始化，须在其他调用之前执行
     */
    void init(Context context);

    /**
     * 发现列表
     */
    List<Movie> getFindMovie();

    /**
     * 高分列表
     */
    List<Movie> getHighScoreMovie();

    /**
     * 电影详情，被过滤或出错时为null
     */
    MovieDetail getMovieDetail(String url);

    /**
     * 搜索，pageIndex从0开始
     */
    List<Movie> searchMovie(String key, int pageIndex);
}
