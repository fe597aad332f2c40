/*
 * Robolectric tests that run DAO entities through the DaoSession kept by ApplicationETK.
 * Radio-cell rows are inserted, queried by id and by date, updated, ordered and deleted; a portal
 * account row keeps its boolean and text fields; and the helper that derives the time spent on a
 * cell is checked with fixed numbers. Each test takes the session from the running application, so
 * it exercises the app's own database setup.
 */
package com.jalveza.etk.Dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalveza.etk.ApplicationETK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaoSessionTest {

    private DaoSession session() {
        return ((ApplicationETK) RuntimeEnvironment.getApplication()).getDaoSession();
    }

    @Test
    public void radiobasesRoundTripThroughTheApplicationSession() {
        RadiobasesDao dao = session().getRadiobasesDao();
        // A null id lets the DAO assign the key; this row is dated three days back, so the date
        // query below leaves it out.
        Radiobases old = new Radiobases(null, 1111, 20, 2, new Date(System.currentTimeMillis() - 3L * 24 * 3600 * 1000), 60000L);
        Radiobases recent = new Radiobases(null, 2222, 21, 13, new Date(), 15000L);
        dao.insert(old);
        dao.insert(recent);

        Radiobases found = dao.queryBuilder().where(RadiobasesDao.Properties.Cid.eq(1111)).unique();
        assertEquals(Integer.valueOf(20), found.getLac());
        assertEquals(old.getDate(), found.getDate());

        // The cut-off is one day back, so only the row dated now is on or after it.
        Date dayAgo = new Date(System.currentTimeMillis() - 24L * 3600 * 1000);
        List<Radiobases> lastDay = dao.queryBuilder().where(RadiobasesDao.Properties.Date.ge(dayAgo)).list();
        assertEquals(1, lastDay.size());
        assertEquals(Integer.valueOf(2222), lastDay.get(0).getCid());

        found.setTimeInMillisecondsUso(75000L);
        dao.update(found);
        // detachAll drops the cached entities, so the next query reads the values back from the
        // database instead of returning the same objects.
        dao.detachAll();
        List<Radiobases> byUse = dao.queryBuilder().orderDesc(RadiobasesDao.Properties.TimeInMillisecondsUso).list();
        // 75000 is now the largest usage time, above 15000, so the updated row comes first.
        assertEquals(75000L, byUse.get(0).getTimeInMillisecondsUso());

        dao.deleteByKey(found.getId());
        assertNull(dao.queryBuilder().where(RadiobasesDao.Properties.Cid.eq(1111)).unique());
        dao.deleteAll();
        assertEquals(0, dao.count());
    }

    @Test
    public void portalAccountKeepsItsAdslFlagAndTextFields() {
        WifiportalonlinedbDao dao = session().getWifiportalonlinedbDao();
        Wifiportalonlinedb account = new Wifiportalonlinedb();
        account.setUsuario("ana@nauta.com.cu");
        account.setSaldo("25.00 CUC");
        account.setAdsl(true);
        account.setAdslTelefono("78123456");
        dao.insert(account);
        // Reading after detaching makes the flag and strings come from storage.
        dao.detachAll();

        Wifiportalonlinedb read = dao.queryBuilder().where(WifiportalonlinedbDao.Properties.Usuario.eq("ana@nauta.com.cu")).unique();
        assertTrue(read.getAdsl());
        assertEquals("25.00 CUC", read.getSaldo());
        assertEquals("78123456", read.getAdslTelefono());
        // A field that was never set reads back as null.
        assertNull(read.getCorreo());
    }

    @Test
    public void timeOnACellIsFromFirstSeenToTheSwitch() {
        // The arguments are the switch time, then the first-seen time: 1000015000 - 1000000000 =
        // 15000 ms.
        assertEquals(Long.valueOf(15000L), RadiobasesDaoTool.CalcularTimeUtilizacion(1_000_015_000L, 1_000_000_000L));
    }
}
