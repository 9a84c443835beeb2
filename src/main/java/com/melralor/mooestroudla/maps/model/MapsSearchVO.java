package com.melralor.mooestroudla.maps.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One map of the campus: its title, the url of its image and its spots. MapsModel stores lists of
 * these in its serialized file, and the detail screen receives one in its arguments.
 */
public class MapsSearchVO implements Serializable {

    private static final long serialVersionUID = 1L;
    private String title;
    private String imageUrl;
    /**
     * Starts empty, so getMapspots returns null only after setMapspots(null).
     */
    private ArrayList<Mapspots> mapspots = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller alter this map.
     */
    public List<Mapspots> getMapspots() {
        return mapspots;
    }

    /**
     * Takes an ArrayList so the field stays a Serializable type; null is accepted as is.
     */
    public void setMapspots(ArrayList<Mapspots> mapspots) {
        this.mapspots = mapspots;
    }

    /**
     * A spot of a map: its name, the url of its image and its position as "latitude,longitude".
     */
    public static class Mapspots implements Serializable {

        private static final long serialVersionUID = 1L;
        private String name;
        private String image;
        /**
         * One string, for example "12.5,-7.25"; readers split it on the comma to get latitude 12.5
         * and longitude -7.25.
         */
        private String spotPosition;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getSpotPosition() {
            return spotPosition;
        }

        public void setSpotPosition(String spotPosition) {
            this.spotPosition = spotPosition;
        }
    }
}
