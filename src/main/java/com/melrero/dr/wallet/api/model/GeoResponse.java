package com.melrero.dr.wallet.api.model;

import i5.c_2;
import java.util.List;

/**
 * Reply from a geocoding or place search. The annotations map capitalised JSON keys onto these
 * fields.
 */
public class GeoResponse {
    /**
     * Inner classes are not static, so each one holds a reference to an enclosing GeoResponse.
     */
    public class FeatureCollection {
        @c_2("Feature") public List<Feature> features;
        @c_2("ResultInfo") public ResultInfo resultInfo;
    }

    /**
     * Paging and status details. Count is the number of features returned, and Start is the offset
     * of the first one within Total.
     */
    public class ResultInfo {
        @c_2("Count") public int count;
        @c_2("Total") public int total;
        @c_2("Start") public int start;
        @c_2("Latency") public double latency;
        @c_2("Status") public int status;
        @c_2("Description") public String description;
        @c_2("Copyright") public String copyright;
    }

    public class FeatureProperty {
        @c_2("Address") public String address;
        @c_2("Uid") public String uid;
        @c_2("CassetteId") public String cassetteId;
        @c_2("Tel1") public String tel1;
        /**
         * Genre and Station are left as raw objects because no fixed structure is mapped for them.
         */
        @c_2("Genre") public List<Object> genre;
        @c_2("Station") public List<Object> station;
        @c_2("Country") public CountryInfo country;
        @c_2("AddressMatchingLevel") public String addressMatchingLevel;
        @c_2("SmartPhoneCouponFlag") public String smartPhoneCouponFlag;
        @c_2("KeepCount") public String keepCount;
        @c_2("GovernmentCode") public String governmentCode;
        @c_2("Yomi") public String yomi;
    }

    public class CountryInfo {
        @c_2("Code") public String code;
        @c_2("Name") public String name;
    }

    public class Geometry {
        @c_2("Type") public String type;
        /**
         * Coordinates stay as one unparsed string.
         */
        @c_2("Coordinates") public String coordinates;
    }

    public class Feature {
        @c_2("Category") public List<String> category;
        @c_2("Name") public String name;
        @c_2("Description") public String description;
        @c_2("Style") public List<String> style;
        @c_2("Gid") public String gid;
        @c_2("Property") public FeatureProperty property;
        @c_2("Id") public String id;
        @c_2("Geometry") public Geometry geometry;
    }
}
