/*
 * Holds one user's survey answers and turns them into tags. The static lists give the fixed label
 * choices for each question, and the string fields are expected to hold entries from them, while
 * married and children are booleans. The setters fill the fields one at a time. toTags reads every
 * field, so it should run only after all answers are set.
 */
package com.melrero.dr.wallet.api.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class Census implements Serializable {
    /**
     * Key of the last tag that toTags emits; its value is always the text true.
     */
    public static final String CENSUS_DONE_TAG = "census_done";
    public static final String CENSUS_TARGET_TAG = "census_target";

    public static final List<String> GENDER = Arrays.asList("男性", "女性");
    /**
     * Years from 2019 down to 1900, each ending in 年. toTags strips that suffix, so a birthYear
     * that lacks it passes through unchanged.
     */
    public static final List<String> BIRTH_YEAR = Arrays.asList(
            "2019年", "2018年", "2017年", "2016年", "2015年", "2014年", "2013年", "2012年", "2011年", "2010年",
            "2009年", "2008年", "2007年", "2006年", "2005年", "2004年", "2003年", "2002年", "2001年", "2000年",
            "1999年", "1998年", "1997年", "1996年", "1995年", "1994年", "1993年", "1992年", "1991年", "1990年",
            "1989年", "1988年", "1987年", "1986年", "1985年", "1984年", "1983年", "1982年", "1981年", "1980年",
            "1979年", "1978年", "1977年", "1976年", "1975年", "1974年", "1973年", "1972年", "1971年", "1970年",
            "1969年", "1968年", "1967年", "1966年", "1965年", "1964年", "1963年", "1962年", "1961年", "1960年",
            "1959年", "1958年", "1957年", "1956年", "1955年", "1954年", "1953年", "1952年", "1951年", "1950年",
            "1949年", "1948年", "1947年", "1946年", "1945年", "1944年", "1943年", "1942年", "1941年", "1940年",
            "1939年", "1938年", "1937年", "1936年", "1935年", "1934年", "1933年", "1932年", "1931年", "1930年",
            "1929年", "1928年", "1927年", "1926年", "1925年", "1924年", "1923年", "1922年", "1921年", "1920年",
            "1919年", "1918年", "1917年", "1916年", "1915年", "1914年", "1913年", "1912年", "1911年", "1910年",
            "1909年", "1908年", "1907年", "1906年", "1905年", "1904年", "1903年", "1902年", "1901年", "1900年");
    /**
     * Months 1 to 12 with no zero padding, each ending in 月. toTags strips the suffix and pads the
     * number to two digits.
     */
    public static final List<String> BIRTH_MONTH = Arrays.asList(
            "1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月");
    /**
     * Prefectures in a fixed order, with a final entry for living outside the country.
     */
    public static final List<String> PREFECTURE = Arrays.asList(
            "北海道", "青森県", "岩手県", "宮城県", "秋田県", "山形県", "福島県",
            "茨城県", "栃木県", "群馬県", "埼玉県", "千葉県", "東京都", "神奈川県",
            "新潟県", "富山県", "石川県", "福井県", "山梨県", "長野県", "岐阜県", "静岡県", "愛知県",
            "三重県", "滋賀県", "京都府", "大阪府", "兵庫県", "奈良県", "和歌山県",
            "鳥取県", "島根県", "岡山県", "広島県", "山口県", "徳島県", "香川県", "愛媛県", "高知県",
            "福岡県", "佐賀県", "長崎県", "熊本県", "大分県", "宮崎県", "鹿児島県", "沖縄県",
            "日本以外");
    public static final List<String> MARRIED = Arrays.asList("結婚している", "結婚していない");
    public static final List<String> CHILDREN = Arrays.asList("いる", "いない");
    public static final List<String> JOB = Arrays.asList("経営者・役員", "会社員", "公務員", "自営業・自由業", "パート・アルバイト（フリーター）",
            "学生", "専業主婦（主夫）", "その他", "働いていない");
    /**
     * Annual household income brackets from lowest to highest, followed by a don't-know choice.
     * The chosen label goes into the census_household_income tag unchanged.
     */
    public static final List<String> INCOME = Arrays.asList("200万円未満",
            "200万円以上～300万円未満", "300万円以上～400万円未満", "400万円以上～500万円未満", "500万円以上～600万円未満",
            "600万円以上～700万円未満", "700万円以上～800万円未満", "800万円以上～900万円未満", "900万円以上～1000万円未満",
            "1000万円以上～1200万円未満", "1200万円以上～1500万円未満", "1500万円以上", "わからない");

    public String gender;
    public String birthMonth;
    public String birthYear;
    public String prefecture;
    /**
     * Boxed, so an unanswered value is null. toTags calls toString on married and children, and
     * throws NullPointerException if either is still null.
     */
    public Boolean married;
    public Boolean children;
    public String job;
    public String income;

    public void setBirthMonth(String birthMonth) {
        this.birthMonth = birthMonth;
    }

    public void setBirthYear(String birthYear) {
        this.birthYear = birthYear;
    }

    public void setChildren(Boolean children) {
        this.children = children;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setMarried(Boolean married) {
        this.married = married;
    }

    public void setPrefecture(String prefecture) {
        this.prefecture = prefecture;
    }

    /**
     * Builds eight tags in a fixed order, copying the string answers as they are and rendering the
     * booleans as true or false. birthYear, birthMonth, married and children must be non-null.
     * birthMonth must be a number once 月 is removed, or Integer.valueOf throws
     * NumberFormatException.
     */
    public List<Tag> toTags() {
        // The birth month tag joins the year with a zero-padded month: 1990年 and 3月 give 1990 and
        // 3, formatted as 199003, while 12月 would give 199012.
        return Arrays.asList(
                new Tag("census_gender", this.gender),
                new Tag("census_birth_month", this.birthYear.replace("年", "") + String.format("%02d", Integer.valueOf(this.birthMonth.replace("月", "")))),
                new Tag("census_prefecture", this.prefecture),
                new Tag("census_married", this.married.toString()),
                new Tag("census_children", this.children.toString()),
                new Tag("census_job", this.job),
                new Tag("census_household_income", this.income),
                new Tag(CENSUS_DONE_TAG, Boolean.TRUE.toString())
        );
    }
}
