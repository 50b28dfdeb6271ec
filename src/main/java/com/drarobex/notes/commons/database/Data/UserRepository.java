/*
 * Manages stored users through an ORMLite DAO keyed by the user's String id. Callers can insert,
 * update, look up, bulk upsert and delete users, and change just the profile picture columns.
 * Lookups return null or skip entries when an id is null, empty or absent. updateUserObject
 * converts a UserObject into a User before writing. Most failures are logged and turned into 0,
 * null, false or an empty list.
 */
package com.drarobex.notes.commons.database.Data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.database.user.UserObject;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserRepository {
    private Dao<User, String> userDao;
    private DatabaseHelper databaseHelper;
    private DatabaseManager databaseManager = new DatabaseManager();

    public UserRepository(Context context) {
        databaseHelper = databaseManager.getHelper(context);

        try {
            userDao = databaseHelper.getUserDao();
        } catch (SQLException e) {
            // If getUserDao throws, userDao stays null and the error is only logged.
            UoloLogger.logException("UserRepository", "SQLException", e);
        }
    }

    /**
     * Delegates to DatabaseManager without clearing the user table first.
     */
    public void clearDatabase() {
        databaseManager.clearDatabase();
    }

    public int insertUser(User user) {
        int result = 0;

        try {
            UoloLogger.info("UserRepository", "create new entry");

            result = userDao.create(user);
        } catch (SQLException e) {
            UoloLogger.logException("UserRepository", "SQLException", e);
        }

        return result;
    }

    /**
     * synchronized only serialises calls to updateUser on the same repository instance; other
     * methods and other instances take no lock.
     */
    synchronized public int updateUser(User user) {
        int result = 0;

        try {
            UoloLogger.info("UserRepository", "subsch " + user.subscribedChannels);
            UoloLogger.info("UserRepository", "update user: " + user.username + " " + user.mobile1);
            result = userDao.update(user);
        } catch (SQLException e) {
            UoloLogger.logException("UserRepository", "SQLException", e);
        }

        return result;
    }

    /**
     * A null or empty id returns null before any query runs.
     */
    public User getUserById(String id) {
        // incoming null check
        if(id == null || id.isEmpty()) {
            return null;
        }

        User user = null;

        try {
            user = userDao.queryForId(id);
        } catch (SQLException | IllegalStateException e) {
            UoloLogger.logException("UserRepository", "SQLException", e);
        } catch (Exception e) {
            // move along
        }

        return user;
    }

    public int updateUserObject(UserObject userObject) {
        int result = 0;

        try {
            // toUser is called once for the log line and again for the update.
            UoloLogger.info("UserRepository", userObject.toUser().subscribedChannels);
            result = userDao.update(userObject.toUser());
        } catch (SQLException e) {
            UoloLogger.logException("UserRepository", "SQLException", e);
        }

        return result;
    }

    /**
     * Requires a non-empty id and a non-empty local path, and returns 0 otherwise. Both picture
     * columns are written together, so the URL is set to whatever the user object holds.
     */
    public int updateProfilePic(User user) {
        if (user.id == null || user.id.isEmpty()) return 0;
        if (user.profile_pic_local_path == null || user.profile_pic_local_path.isEmpty()) return 0;
        UpdateBuilder<User,String> ub = userDao.updateBuilder();
        try {
            ub.where().eq("id", user.id);
            ub.updateColumnValue("profile_pic_local_path", user.profile_pic_local_path);
            ub.updateColumnValue("profile_pic_url", user.profile_pic_url);
            ub.update();
            // Returns 1 whenever the UPDATE runs without an exception, even if no row has that id.
            return 1;
        } catch (SQLException e) {
            UoloLogger.logException("UserRepository","SQLException",e);
        }
        return 0;
    }

    /**
     * For each user, idExists decides between update and create. An SQLException for one user is
     * logged and the loop moves on, so earlier writes stay in place.
     */
    public void insertOrUpdateUsers(List<User> users) {
        for(int i=0;i<users.size();i++) {
            try {
                if (userDao.idExists(users.get(i).id)) {
                    userDao.update(users.get(i));
                } else {
                    userDao.create(users.get(i));
                }
                // Logged only when the write did not throw.
                UoloLogger.info("UserRepository", "added user: " + users.get(i).username + " " + users.get(i).id);
            }catch (SQLException e) {
                UoloLogger.logException("UserRepository", "SQLException", e);
            }
        }
    }

    public boolean clearTable() {
        boolean cleared = databaseHelper.clearTable(User.class);
        if (cleared) {
            databaseManager.clearDatabase();
        }

        return cleared;
    }

    public boolean userExists(String id) {
        QueryBuilder<User,String> qb = userDao.queryBuilder();
        Where<User,String> w = qb.where();
        try {
            w.eq("id",id);

            long count = qb.countOf();

            if(count>0)
                return true;

        } catch(SQLException e) {
            UoloLogger.logException("UserRepository","SQLException",e);
        }
        return false;
    }

    /**
     * Skips null or empty ids and ids with no stored row, so the result can be shorter than the
     * input. It follows the input order, and a repeated id gives a repeated entry.
     */
    public List<User> getUsersByIds(List<String> ids) {
        List<User> users = new ArrayList<>();
        for(String id : ids) {
            if (id == null || id.isEmpty()) continue; // handle the case where id is null or empty string
            try {
                User user = userDao.queryForId(id);
                if(user != null) {
                    users.add(user);
                }
            } catch (SQLException e) {
                UoloLogger.logException("UserRepository", "SQLException", e);
            }
        }
        return users;
    }

    /**
     * Every stored user; an empty list when the query fails.
     */
    public List<User> getAllUsers() {
        try {
            return userDao.queryForAll();
        } catch (SQLException e) {
            UoloLogger.logException("UserRepository", "SQLException", e);
        }
        return new ArrayList<>();
    }

    /**
     * Deletes by the object's id field and returns the number of rows removed, or 0 on error.
     */
    public int deleteUser(User user) {
        int result = 0;
        try {
            result = userDao.delete(user);
        } catch (SQLException e) {
            UoloLogger.logException("UserRepository", "SQLException", e);
        }
        return result;
    }
}
