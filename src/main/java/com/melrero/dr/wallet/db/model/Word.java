/*
 * Stores a word and its yomi in the words table, indexed by yomi for lookup and unique on the word
 * itself. toString yields just the word.
 */
package com.melrero.dr.wallet.db.model;

import app.db.DatabaseHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "words")
public class Word {
    @DatabaseField(index = true)
    private String yomi;

    @DatabaseField(uniqueIndex = true)
    private String word;

    public Word() {}

    public Word(String yomi, String word) {
        this.yomi = yomi;
        this.word = word;
    }

    public String getWord() {
        return word;
    }

    public String getYomi() {
        return yomi;
    }

    public void save() {
        // Always inserts and never updates, so saving a word that is already stored fails on the
        // unique index.
        DatabaseHelper.getInstance().create(this);
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setYomi(String yomi) {
        this.yomi = yomi;
    }

    @Override
    public String toString() {
        return this.word;
    }
}
