package com.dorvivia.Cartoons;

/**
 * One episode row: the episode name, shown in the list and posted when the row is tapped.
 */
public class oggyModel {

    private String episode;

    public oggyModel(String episode) {
        this.episode = episode;
    }

    public String getEpisode() {
        return episode;
    }
}
