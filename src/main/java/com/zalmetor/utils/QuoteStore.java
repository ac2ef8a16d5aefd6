/*
 * One eagerly built instance holds four lists that the list screens and detail screens share. The
 * getters hand out the live lists rather than copies, so a change made through one holder is seen
 * by all. The detail screens find entries in the shown lists by quote id and refill the full lists
 * from their own copies.
 */
package com.zalmetor.utils;

import java.util.ArrayList;

import app.diary.model.Quote;
import app.diary.model.VideoItem;

/**
 * The lists handed between the list screens and the detail screens. The shown lists may hold
 * null ad slots; the "all" lists hold the loaded items only. Callers clear and refill them.
 */
public class QuoteStore {

    private static final QuoteStore instance = new QuoteStore();

    private final ArrayList<Quote> quotes = new ArrayList<>();
    private final ArrayList<Quote> allQuotes = new ArrayList<>();
    private final ArrayList<VideoItem> videos = new ArrayList<>();
    private final ArrayList<VideoItem> allVideos = new ArrayList<>();

    public static QuoteStore getInstance() {
        return instance;
    }

    public ArrayList<Quote> getQuotes() {
        return quotes;
    }

    public ArrayList<Quote> getAllQuotes() {
        return allQuotes;
    }

    public ArrayList<VideoItem> getVideos() {
        return videos;
    }

    public ArrayList<VideoItem> getAllVideos() {
        return allVideos;
    }
}
