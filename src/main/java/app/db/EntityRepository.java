/*
 * Gives per-class access to entities through an id-keyed cache whose misses load through
 * DatabaseHelper.queryById. Repositories are themselves cached per class in repositoryCache, which
 * is registered with ClearableRegistry, so a cache touch drops every repository and forClass then
 * hands out a new one with an empty entity cache. List lookups first run a QueryBuilder that
 * selects only ids and then pass those ids to cache.getAll, so the SQL result cache holds ids
 * while entities load by id.
 */
package app.db;

import com.melrero.dr.wallet.db.model.BaseModel;
import com.melrero.dr.wallet.util.ClearableRegistry;
import com.melrero.dr.wallet.util.GuidConverter;
import com.melrero.dr.wallet.util.LazyCache;

import java.util.Date;
import java.util.List;

public class EntityRepository<T> {

    public static LazyCache<Class, EntityRepository> repositoryCache = new LazyCache<>(new LazyCache.Loader<Class, EntityRepository>() {
        @Override
        public EntityRepository get(Class key) {
            return new EntityRepository(key);
        }
    });

    static {
        ClearableRegistry.register(repositoryCache);
    }

    public EntityRepository(Class<T> cls) {
        this.entityClass = cls;
    }

    public static <T> EntityRepository<T> forClass(Class<T> cls) {
        // Looks the class up twice; a new, uncached repository is returned only when getOrLoad
        // yields null.
        return repositoryCache.getOrLoad(cls) != null ? repositoryCache.getOrLoad(cls) : new EntityRepository<>(cls);
    }


    /**
     * Entities keyed by row id; a miss loads through queryById, which yields null for a missing
     * row or a database error.
     */
    public LazyCache<Integer, T> cache = new LazyCache<>(new LazyCache.Loader<Integer, T>() {
        @Override
        public T get(Integer key) {
            return DatabaseHelper.getInstance().queryById(entityClass, key);
        }
    });

    public Class<T> entityClass;

    public static boolean isUpdatedAfter(Date date) {
        return DatabaseHelper.isUpdatedAfter(date);
    }

    public T findById(Integer id) {
        if(id == null)return null;
        return cache.getOrLoad(id);
    }

    public boolean save(BaseModel model) {
        // Timestamps the caller already set are kept and only missing ones are filled; the entity
        // is always marked unsynced.
        if(model.getUpdatedAt() == null) model.setUpdatedAt(new Date());
        if(model.getCreatedAt() == null) model.setCreatedAt(new Date());
        model.setSynced(false);
        // create clears every cache before the put below, so right after a save this repository's
        // cache holds just the new entity.
        boolean result = DatabaseHelper.getInstance().create(model);
        if (result) {
            cache.put(model.getId(), (T)model);
        }
        return result;
    }
    public boolean remove(BaseModel model) {
        boolean result = DatabaseHelper.getInstance().delete(model);
        if (result) {
            // Runs only when delete reports exactly one row removed; otherwise a cached copy
            // stays.
            cache.remove(model.getId());
        }
        return result;
    }

    /**
     * The guid passed in is mapped by GuidConverter for this class to a row id before the lookup.
     */
    public T findByGuid(Integer guid) {
        return cache.getOrLoad(GuidConverter.getInstance((Class) entityClass).toId(guid));
    }

    public List<T> findAll() {
        // BaseModel subclasses skip rows flagged is_deleted; other classes return every row. The
        // string passed to queryList only labels the timing log.
        return cache.getAll(
                (BaseModel.class.isAssignableFrom(entityClass) ? new QueryBuilder(entityClass)
                .selectInteger("id")
                .whereBoolean("is_deleted", false) : new QueryBuilder(entityClass)
                .selectInteger("id"))
                .queryList("findAll:" + entityClass));
    }

    public List<T> findAllByBoolean(String name, Boolean value) {
        return cache.getAll(new QueryBuilder(entityClass)
                .selectInteger("id")
                .whereBoolean(name, value).queryList("findAllBy:" + entityClass));
    }
    public List<T> findAllByInt(String name, Integer value) {
        return cache.getAll(new QueryBuilder(entityClass)
                .selectInteger("id")
                .whereEquals(name, value).queryList("findAllBy:" + entityClass));
    }

    public T findFirstByInt(String name, Integer value) {
        // count returns the first column of the first row, here the id of the first match, or 0
        // when nothing matches, in which case the lookup is for id 0.
        return cache.getOrLoad(new QueryBuilder(entityClass)
                .selectInteger("id")
                .whereEquals(name, value).limit(1).count("findBy:" + entityClass));
    }
    public T findFirstByString(String name, String value) {
        return cache.getOrLoad(new QueryBuilder(entityClass)
                .selectInteger("id")
                .whereStringEquals(name, value).limit(1).count("findBy:" + entityClass));
    }


    public boolean insert(BaseModel model) {
        // Unlike save, sets no timestamps, leaves the synced flag as it is, and neither touches
        // nor fills any cache.
        return DatabaseHelper.getInstance().createWithCacheTouch(model, false);
    }

    public boolean update(BaseModel model) {
        // updatedAt is always overwritten here, while save keeps one that is already set.
        model.setUpdatedAt(new Date());
        model.setSynced(false);
        boolean result = DatabaseHelper.getInstance().update(model);
        if (result) {
            cache.put(model.getId(), (T)model);
        }
        return result;
    }

    public List<T> findAllByQuery(QueryBuilder queryBuilder) {
        // The builder's first selected column must be the entity id, since each row's first value
        // becomes a cache key.
        return cache.getAll(queryBuilder.queryList("findAll:QueryBUilder"));
    }

    public void invalidate(Integer id) {
        cache.remove(id);
    }

}
