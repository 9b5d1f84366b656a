/*
 * Exercises CollectionDao, whose favourites are kept per user id read from the ACache entry.
 * signIn caches a user and opens the DAO. The tests switch users by calling it again. insert
 * returns 1 when a row is stored, 0 for an identical favourite and 2 once the user already has 20
 * rows. Each test calls open() again after every insert or delete before its next DAO call.
 */
package com.elsatro.service.infra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elsatro.service.bean.CollectionBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.db.CollectionDao;
import com.elsatro.service.utils.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local favourites kept per signed-in user in SQLite. */
@RunWith(RobolectricTestRunner.class)
public class LocalFavouritesTest {

    private CollectionDao signIn(String id) {
        Context context = RuntimeEnvironment.getApplication();
        UserBean user = new UserBean();
        user.id = id;
        // The tests switch users by overwriting this entry; the DAO's queries then see only that
        // user's rows.
        ACache.get(context).put(UserBean.KEY, user);
        CollectionDao dao = CollectionDao.getInstance(context);
        dao.open();
        return dao;
    }

    private static CollectionBean favourite(int type, String id, String title) {
        CollectionBean bean = new CollectionBean();
        bean.type = type;
        bean.collectionId = id;
        bean.title = title;
        return bean;
    }

    @Test
    public void collectListAndDeletePerUser() {
        CollectionDao dao = signIn("u1");
        assertEquals(1, dao.insert(favourite(2, "s1", "保洁")));
        dao.open();
        // Same type, collectionId and title as the row just stored, so it is refused with 0.
        assertEquals("a duplicate is refused", 0, dao.insert(favourite(2, "s1", "保洁")));
        dao.open();
        assertEquals(1, dao.insert(favourite(1, "k", "搬家")));
        dao.open();
        assertEquals(2, dao.getAllCollectionInfo().size());
        assertTrue(dao.isCollectionById(favourite(2, "s1", "保洁")));

        CollectionDao other = signIn("u2");
        // u2 has no favourites yet, so the list is filtered by the cached user's id.
        assertEquals("another user sees none of them", 0, other.getAllCollectionInfo().size());

        // Switching back to u1 brings its two rows into view again.
        dao = signIn("u1");
        assertTrue(dao.delete(favourite(2, "s1", "保洁")));
        dao.open();
        assertFalse(dao.isCollectionById(favourite(2, "s1", "保洁")));
        assertEquals(1, dao.getAllCollectionInfo().size());
        dao.close();
    }

    @Test
    public void twentyRowsAtMost() {
        CollectionDao dao = signIn("limit");
        for (int i = 0; i < 20; i++) {
            dao.open();
            assertEquals(1, dao.insert(favourite(2, "id" + i, "服务" + i)));
        }
        dao.open();
        // After 20 successful inserts for this user, the 21st returns 2 instead of 1.
        assertEquals(2, dao.insert(favourite(2, "id20", "服务20")));
        dao.close();
    }

    @Test
    public void aKeywordIsToldApartFromAServiceOfTheSameTitle() {
        CollectionDao dao = signIn("u3");
        assertEquals(1, dao.insert(favourite(2, "s9", "维修")));
        dao.open();
        // A type-1 keyword with the same title as the type-2 service is not taken as a duplicate.
        // Deleting it leaves the service in place.
        assertEquals("collecting the keyword is not refused", 1, dao.insert(favourite(1, "", "维修")));
        dao.open();
        assertTrue(dao.delete(favourite(1, "", "维修")));
        dao.open();
        assertTrue("removing the keyword keeps the service", dao.isCollectionById(favourite(2, "s9", "维修")));
        dao.close();
    }
}
