package com.dorvivia.Cartoons.Utils;

import com.dorvivia.Cartoons.XModel;

import java.util.ArrayList;

public class Utils1 {

    /**
     * Adds a model for the link only when there is one, so a missing quality is not offered.
     */
    public static void putModel(String url, String quality, ArrayList<XModel> list) {
        if (url != null) {
            list.add(new XModel(url, quality));
        }
    }
}
