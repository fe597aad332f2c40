/*
 * Checks and stores trusted networks through the DAO the caller passes in. A network counts as the
 * same only when both SSID and MAC match, and saving checks first so no pair is stored twice.
 */
package com.jalveza.etk.wifi.region;

import com.jalveza.etk.Dao.Apsecures;
import com.jalveza.etk.Dao.ApsecuresDao;

/** The trusted Wi-Fi networks, each known by its SSID and access point MAC. */
public class ApsecuresRepository {

    public static boolean hasApsecures(ApsecuresDao dao, Apsecures apsecures) {
        // Both conditions must hold: the same SSID with another MAC is a different network.
        return dao.queryBuilder()
                .where(ApsecuresDao.Properties.Ssid.eq(apsecures.getSsid()), ApsecuresDao.Properties.Mac.eq(apsecures.getMac()))
                .count() > 0;
    }

    /** Stores the network once: a network already trusted is not added again. */
    public static void saveApsecures(ApsecuresDao dao, Apsecures apsecures) {
        if (!hasApsecures(dao, apsecures)) {
            dao.insert(apsecures);
        }
    }
}
