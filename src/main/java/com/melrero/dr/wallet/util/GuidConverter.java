/*
 * Converts between a model's local id and its GUID, one converter per model class. Both directions
 * share two in-memory maps that are filled from models, from explicit pairs or from database
 * lookups on a cache miss. A lookup that finds no row returns null and caches nothing.
 */
package com.melrero.dr.wallet.util;

import com.melrero.dr.wallet.db.model.BaseModel;

import java.util.HashMap;
import java.util.WeakHashMap;

import app.db.QueryBuilder;

/**
 * モデルのGUIDとIDの相互変換を行うクラスです。
 *
 * DBへの問い合わせを減らすため、WeakHashMapでキャッシュします。
 */
public class GuidConverter {
    /**
     * Registry used by getInstance, keyed by model class.
     */
    public static final HashMap<Class, GuidConverter> instances = new HashMap<>();
    public final WeakHashMap<Integer, Integer> guidToId = new WeakHashMap<>();
    public final WeakHashMap<Integer, Integer> idToGuid = new WeakHashMap<>();
    public final Class modelClass;

    public GuidConverter(Class<? extends BaseModel> modelClass) {
        this.modelClass = modelClass;
    }

    /**
     * Creates the converter on first request and returns that same object afterwards.
     */
    public static GuidConverter getInstance(Class<? extends BaseModel> modelClass) {
        GuidConverter obj = instances.get(modelClass);
        if (null == obj) {
            obj = new GuidConverter(modelClass);
            instances.put(modelClass, obj);
        }
        return obj;
    }

    public void cacheModel(BaseModel model) {
        cacheIds(model.getId(), model.getGuId());
    }

    /**
     * Stores the pair in both maps so that either direction hits the cache. A pair with a null in
     * it is ignored.
     */
    public void cacheIds(Integer id, Integer guid) {
        if (null == id || null == guid) return;
        guidToId.put(guid, id);
        idToGuid.put(id, guid);
    }

    /**
     * On a cache miss, it reads the guid for this id from the model's table. IFNULL maps a null
     * column to -1.
     */
    public Integer toGuid(Integer id) {
        if (null == id) return null;

        Integer guid = idToGuid.get(id);
        if (null == guid) {
            guid = new QueryBuilder(modelClass).select("IFNULL(guid,-1)").whereEquals("id", id).limit(1).scalarInteger("guidconverter:toId");
            // Both an absent row (null) and a null guid (-1) give null, and neither result is
            // cached.
            if (null == guid || guid == -1) return null;
            cacheIds(id, guid);
        }
        return guid;
    }

    /**
     * GUIDからIDへの変換
     *
     * @param guid 変換するGUID。nullの場合はnullを返します。
     */
    public Integer toId(Integer guid) {
        if (null == guid) return null;

        Integer id = guidToId.get(guid);
        if (null == id) {
            // Same pattern as toGuid in reverse: the guid is matched against the table and a null
            // id or a missing row gives null.
            id = new QueryBuilder(modelClass).select("IFNULL(id,-1)").whereEquals("guid", guid).limit(1).scalarInteger("guidconverter:toId");
            if (null == id || id == -1) return null;
            cacheIds(id, guid);
        }

        return id;
    }

    /**
     * IDを解決します。
     *
     * もしVIDだけのデータがあった場合には、IDに変換します。
     */
    public Integer resolveId(Integer id, Integer vid) {
        // すでにIDが解決されている場合
        if (null != id) return id;

        // With no id, the vid is treated as a GUID and resolved through toId, so a null vid also
        // gives null.
        return this.toId(vid);
    }

    // 指定したGUIDがDBに存在すればそのGUIDを返します。
    public Integer findGuid(Integer guid) {
        // Always queries the database and neither reads nor fills the cache. It returns the guid
        // itself when a row has it, and null otherwise.
        Integer dbGuid = new QueryBuilder(modelClass).select("IFNULL(guid,-1)").whereEquals("guid", guid).limit(1).scalarIntegerRaw("guidconverter:toId", false);
        if (null == dbGuid || dbGuid == -1) return null;
        return dbGuid;
    }
}
