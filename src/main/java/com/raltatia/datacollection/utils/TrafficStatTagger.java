package com.raltatia.datacollection.utils;

/**
 * One shared tagger that the sending code checks for before and after each request.
 */
public class TrafficStatTagger {

    public static class SingletonHolder {
        public static final TrafficStatTagger instance = new TrafficStatTagger();
    }
}
