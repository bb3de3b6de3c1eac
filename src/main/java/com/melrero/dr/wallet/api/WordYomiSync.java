/*
 * Fills the Word table for category and account names that do not have an entry yet. On a
 * background task it waits briefly, gathers the distinct names, and drops those already stored. It
 * then sends the rest to the server in one getYomi request and saves each returned pair as a Word.
 * SyncManager.syncAndNotifyUser starts it after a sync, and a failed request stores nothing.
 */
package com.melrero.dr.wallet.api;

import android.os.AsyncTask;

import com.melrero.dr.wallet.api.model.Yomi;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.Word;
import com.melrero.dr.wallet.util.TaskExecutor;
import com.j256.ormlite.field.DataType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.RetrofitError;

import app.db.QueryBuilder;

public class WordYomiSync {
    public static void updateYomi() {
        TaskExecutor.executeSafely(new AsyncTask<Object, Object, Object>() {
            @Override
            public Object doInBackground(Object... params) {

                // The lowered priority and two-second wait let other post-sync work go first; an
                // interrupt only ends the wait early, and the task continues.
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // A set, so a name used by both a category and an account, or repeated, is sent
                // only once.
                Set<String> words = new HashSet<>();

                // category
                for (Object[] row : new QueryBuilder(Category.class) //
                        .addColumn("name", DataType.STRING) //
                        .queryAll("wordfilling:category")) {
                    words.add((String) row[0]);
                }

                // account
                for (Object[] row : new QueryBuilder(Account.class) //
                        .addColumn("name", DataType.STRING) //
                        .queryAll("wordfilling:account")) {
                    words.add((String) row[0]);
                }

                List<String> existingWords = new ArrayList<>();
                // exists
                for (Object[] row : new QueryBuilder(Word.class) //
                        .addColumn("word", DataType.STRING) //
                        .queryAll("wordfilling:count")) {
                    existingWords.add((String) row[0]);
                }

                List<String> wordsToYomi = new ArrayList<>();
                for (String word : words) {
                    if (!existingWords.contains(word)) {
                        wordsToYomi.add(word);
                    }
                }

                // No request is sent when every name already has a Word.
                if (wordsToYomi.size() > 0) {
                    try {
                        List<Yomi> results = DrWalletApi.getService().getYomi(new Yomi.YomiRequest(wordsToYomi)).results;
                        if (results != null) {
                            for (Yomi y : results) {
                                // Each Word is built from y.yomi and then y.string; a null results
                                // list saves nothing, and a RetrofitError is only printed.
                                Word w = new Word(y.yomi, y.string);
                                w.save();
                            }
                        }

                    } catch (RetrofitError e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        });
    }
}
