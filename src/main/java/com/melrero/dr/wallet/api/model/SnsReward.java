package com.melrero.dr.wallet.api.model;

/**
 * Request naming a social network and a reward type, using the string constants defined here.
 * SnsRewardIncrease reads back the resulting increase.
 */
public class SnsReward {
    public static final String FACEBOOK = "facebook";
    public static final String TWITTER = "twitter";

    public static final String POINT = "point";
    public static final String POINT_30 = "point_30";
    public String sns_type;
    public String reward_type;

    public SnsReward(String type, String rewardType) {
        sns_type = type;
        reward_type = rewardType;
    }

    public static class SnsRewardIncrease {
        public Integer increase;
    }
}
