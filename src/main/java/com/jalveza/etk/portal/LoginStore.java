/*
 * Writes through DAOs passed in by the caller and keeps one row per user in each table: logins are
 * upserted by reusing the stored id, and destinations are inserted only when absent.
 */
package com.jalveza.etk.portal;

import com.jalveza.etk.Dao.Loginuser;
import com.jalveza.etk.Dao.LoginuserDao;
import com.jalveza.etk.Dao.Usersendauto;
import com.jalveza.etk.Dao.UsersendautoDao;

/** Saved portal logins and remembered transfer destinations. */
public class LoginStore {

    /** Saves the login, replacing the one already saved for the same user. */
    public static void saveLoginUser(LoginuserDao dao, Loginuser loginuser) {
        // If this user is already stored, its id is copied onto the given object so that
        // insertOrReplace overwrites that row instead of adding a second one; the caller's object
        // is changed.
        Loginuser saved = dao.queryBuilder().where(LoginuserDao.Properties.User.eq(loginuser.getUser())).unique();
        if (saved != null) {
            loginuser.setId(saved.getId());
        }
        dao.insertOrReplace(loginuser);
    }

    /** Remembers a transfer destination once. */
    public static void saveAutoSendUser(UsersendautoDao dao, String user) {
        // Inserts only when no row has this user, so repeated calls leave a single entry.
        if (dao.queryBuilder().where(UsersendautoDao.Properties.User.eq(user)).count() == 0) {
            Usersendauto usersendauto = new Usersendauto();
            usersendauto.setUser(user);
            dao.insert(usersendauto);
        }
    }
}
