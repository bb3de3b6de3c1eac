/*
 * Describes a geocoding search response as nested classes that Gson fills using the capitalized
 * keys named in each SerializedName. A FeatureCollection holds the list of matched Feature objects
 * and a ResultInfo with counts, status and description. Each Feature nests a FeatureProperty,
 * which holds a CountryInfo, and a Geometry. Field names in Java can change freely, but the
 * SerializedName strings must match the response keys exactly, or the fields stay unset.
 */
package com.melrero.dr.wallet.api.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class GeoResponse {
    public class FeatureCollection {
        @SerializedName("Feature") public List<Feature> features;
        @SerializedName("ResultInfo") public ResultInfo resultInfo;
    }

    public class ResultInfo {
        /**
         * These primitive fields stay at 0 when their key is absent, so a missing Count cannot be
         * told apart from a real zero.
         */
        @SerializedName("Count") public int count;
        @SerializedName("Total") public int total;
        @SerializedName("Start") public int start;
        @SerializedName("Latency") public double latency;
        @SerializedName("Status") public int status;
        @SerializedName("Description") public String description;
        @SerializedName("Copyright") public String copyright;
    }

    public class FeatureProperty {
        @SerializedName("Address") public String address;
        @SerializedName("Uid") public String uid;
        @SerializedName("CassetteId") public String cassetteId;
        @SerializedName("Tel1") public String tel1;
        /**
         * Genre and Station are untyped lists, so Gson fills them with generic maps, lists,
         * strings or numbers rather than model objects.
         */
        @SerializedName("Genre") public List<Object> genre;
        @SerializedName("Station") public List<Object> station;
        @SerializedName("Country") public CountryInfo country;
        @SerializedName("AddressMatchingLevel") public String addressMatchingLevel;
        @SerializedName("SmartPhoneCouponFlag") public String smartPhoneCouponFlag;
        @SerializedName("KeepCount") public String keepCount;
        @SerializedName("GovernmentCode") public String governmentCode;
        @SerializedName("Yomi") public String yomi;
    }

    public class CountryInfo {
        @SerializedName("Code") public String code;
        @SerializedName("Name") public String name;
    }

    public class Geometry {
        @SerializedName("Type") public String type;
        /**
         * Coordinates arrives as a single string rather than numbers, so any numeric use has to
         * parse it first.
         */
        @SerializedName("Coordinates") public String coordinates;
    }

    public class Feature {
        @SerializedName("Category") public List<String> category;
        @SerializedName("Name") public String name;
        @SerializedName("Description") public String description;
        @SerializedName("Style") public List<String> style;
        @SerializedName("Gid") public String gid;
        @SerializedName("Property") public FeatureProperty property;
        @SerializedName("Id") public String id;
        @SerializedName("Geometry") public Geometry geometry;
    }
}
